/*
 * Reader contract used by the Parcelable creators: a reads one object from a Parcel, and newArray
 * allocates a typed array.
 */
package android.support.v4.b;

import android.os.Parcel;

public interface b<T> {
    T a(Parcel parcel);

    T[] newArray(int i);
}

/*
 * Adapts a b reader to Parcelable.ClassLoaderCreator. Both createFromParcel overloads call the
 * same reader method, so the supplied ClassLoader is ignored and either overload yields the same
 * result.
 */
package android.support.v4.b;

import android.os.Parcel;
import android.os.Parcelable;

public final class c<T> implements Parcelable.ClassLoaderCreator<T> {
    private final b<T> mReader;

    public c(b<T> parcelReader) {
        this.mReader = parcelReader;
    }

    @Override
    public final T createFromParcel(Parcel parcel, ClassLoader loader) {
        return this.mReader.a(parcel);
    }

    @Override
    public final T createFromParcel(Parcel parcel) {
        return this.mReader.a(parcel);
    }

    @Override
    public final T[] newArray(int size) {
        return this.mReader.newArray(size);
    }
}

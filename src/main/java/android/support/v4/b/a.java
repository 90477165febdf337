/*
 * Adapts a b reader to Parcelable.Creator. The nested a_2 forwards createFromParcel to the
 * reader's a method and newArray to its newArray, so one reader supplies both operations.
 */
package android.support.v4.b;

import android.os.Parcel;
import android.os.Parcelable;

public final class a {
    public static final class a_2<T> implements Parcelable.Creator<T> {
        final b<T> mReader;

        public a_2(b<T> reader) {
            this.mReader = reader;
        }

        @Override
        public final T createFromParcel(Parcel in) {
            return this.mReader.a(in);
        }

        @Override
        public final T[] newArray(int size) {
            return this.mReader.newArray(size);
        }
    }
}

/*
 * Stand-in for the Google Play services base runtime (not served under this name here): a
 * Parcelable that writes itself in the safe-parcel format of m2.f0_2; it has no file descriptors.
 */
package d2;

import android.os.Parcelable;

public abstract class a_2 implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}

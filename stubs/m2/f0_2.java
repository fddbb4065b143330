/*
 * Stand-in for the Google Play services base runtime (not served under this name here): writes
 * safe-parcel fields. A field starts with an int header, id in the low 16 bits and size in the
 * high ones, or id | 0xFFFF0000 followed by an int size. d opens a field of unknown size and
 * returns where its data starts; e writes that size in once the data is written.
 */
package m2;

import android.os.Parcel;
import android.os.Parcelable;

public final class f0_2 {
    private f0_2() {
    }

    public static int d(Parcel dest, int id) {
        dest.writeInt(id | 0xFFFF0000);
        dest.writeInt(0);
        return dest.dataPosition();
    }

    public static void e(Parcel dest, int start) {
        int end = dest.dataPosition();
        dest.setDataPosition(start - 4);
        dest.writeInt(end - start);
        dest.setDataPosition(end);
    }

    /** Writes the header of a field of known size. */
    public static void f(Parcel dest, int id, int size) {
        if (size >= 0xFFFF) {
            dest.writeInt(id | 0xFFFF0000);
            dest.writeInt(size);
        } else {
            dest.writeInt(size << 16 | id);
        }
    }

    /** Writes an array as its length and each item with its size (0 for a null item); nothing when null. */
    public static void c(Parcel dest, int id, Parcelable[] items, int flags) {
        if (items == null) {
            return;
        }
        int start = d(dest, id);
        dest.writeInt(items.length);
        for (Parcelable item : items) {
            if (item == null) {
                dest.writeInt(0);
                continue;
            }
            int sizeAt = dest.dataPosition();
            dest.writeInt(1);
            int itemStart = dest.dataPosition();
            item.writeToParcel(dest, flags);
            int end = dest.dataPosition();
            dest.setDataPosition(sizeAt);
            dest.writeInt(end - itemStart);
            dest.setDataPosition(end);
        }
        e(dest, start);
    }

    /** Writes one Parcelable; nothing when null. */
    public static void a(Parcel dest, int id, Parcelable item, int flags) {
        if (item == null) {
            return;
        }
        int start = d(dest, id);
        item.writeToParcel(dest, flags);
        e(dest, start);
    }
}

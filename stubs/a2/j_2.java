/*
 * Stand-in for the Google Play services base runtime (not served under this name here): the
 * Parcelable.Creator of several safe-parcel types, chosen by kind; kind 6 rebuilds a
 * BundleResponse from what its writeToParcel wrote. Its features and connection details are
 * types only named here, so those two fields are skipped and stay null.
 */
package a2;

import android.os.Parcel;
import android.os.Parcelable;

import app.compat.BundleResponse;

public final class j_2 implements Parcelable.Creator {
    private final int kind;

    public j_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel source) {
        if (kind != 6) {
            throw new UnsupportedOperationException("kind " + kind);
        }
        int header = source.readInt();
        if ((header & 0xFFFF) != 20293) {
            throw new IllegalArgumentException("Expected object header, got " + Integer.toHexString(header));
        }
        int end = size(source, header);
        end += source.dataPosition();
        BundleResponse response = new BundleResponse();
        while (source.dataPosition() < end) {
            header = source.readInt();
            int size = size(source, header);
            int start = source.dataPosition();
            switch (header & 0xFFFF) {
                case 1: response.extras = source.readBundle(); break;
                case 3: response.version = source.readInt(); break;
                default: break;
            }
            source.setDataPosition(start + size);
        }
        if (source.dataPosition() != end) {
            throw new IllegalArgumentException("Overread allowed size end=" + end);
        }
        return response;
    }

    private static int size(Parcel source, int header) {
        return (header & 0xFFFF0000) == 0xFFFF0000 ? source.readInt() : header >>> 16;
    }

    @Override
    public Object[] newArray(int size) {
        return kind == 6 ? new BundleResponse[size] : new Object[size];
    }
}

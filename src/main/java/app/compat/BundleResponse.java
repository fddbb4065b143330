/*
 * Writes the response into a Parcel under field ids 1 to 4, in the order extras, features, version
 * and connectionResult. All of these writes sit between f0_2.d(dest, 20293) and a closing f0_2.e
 * on the position it returned.
 */
package app.compat;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import m2.f0_2;

public final class BundleResponse extends d2.a_2 {
	
	public static final Parcelable.Creator<BundleResponse> CREATOR = new a2.j_2(6);
	
	public z1.c_2[] features;
    public Bundle extras;
    public int version;
  
    public c2.c_2 connectionResult;
    
	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		int size = f0_2.d(dest, 20293);
		
		Bundle extras = this.extras;
        
		// Field 1 is written only when extras is non-null, and nothing is written in its place
		// otherwise.
		if (extras != null) {
			int i = f0_2.d(dest, 1);
			dest.writeBundle(extras);
			f0_2.e(dest, i);
		}
		f0_2.c(dest, 2, this.features, flags);
		
		int version = this.version;
		
		f0_2.f(dest, 3, 4);
		dest.writeInt(version);
		f0_2.a(dest, 4, this.connectionResult, flags);

		f0_2.e(dest, size);
	}
	
}

/*
 * Reads a document URI into a byte array, then passes the bytes, or null on any failure, to a
 * ResultCallbackRunner run on the activity's UI thread. kind 0 returns raw content of up to 64 KiB
 * and delivers it with mode 1. Any other kind decodes an image, downsamples it and delivers a
 * re-encoded JPEG with mode 0.
 */
package app.diagnostics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.zennetra.player.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Loads bounded or downsampled bytes from a caller-supplied document URI. */
public final class UriLoadTask implements Runnable{
	public final LogExporter holder;public final Uri uri;public final int kind;
	public UriLoadTask(LogExporter a,Uri u,int p){holder=a;uri=u;kind=p;}
	@Override public final void run(){switch(kind){case 0:MainActivity a=
	    holder.activity;byte[]b=null;try(InputStream i=a.getContentResolver()
        .openInputStream(uri)){if(i!=null){ByteArrayOutputStream o=
        new ByteArrayOutputStream();byte[]c=new byte[4096];int n;
        // The loop stops at end of stream or when the next chunk would pass 65536 bytes, and only
        // a stream that reached its end yields bytes. A 65536-byte document is returned whole, but
        // 65537 bytes give null.
        for(;(n=i.read(c))!=-1&&o.size()+n<=65536;)o.write(c,0,n);
        // Content larger than the limit yields no bytes.
        if(n==-1)b=o.toByteArray();}}catch(Exception ignored){}
        a.runOnUiThread(new ResultCallbackRunner(holder,b,1));return;default:a=
		    holder.activity;b=null;load:try{BitmapFactory.Options o=
		    new BitmapFactory.Options();o.inJustDecodeBounds=true;
		    try(InputStream i=a.getContentResolver().openInputStream(uri)){
		    BitmapFactory.decodeStream(i,null,o);}
		    // The bounds-only pass rejects unreadable images and those over 64,000,000 pixels; the
		    // long multiply keeps a case such as 50000×50000 from overflowing int.
		    if(o.outWidth<=0||o.outHeight<=0||o.outWidth*(long)o.outHeight>64_000_000L)
		    break load;BitmapFactory.Options d=new BitmapFactory.Options();
		    // Doubles the sample size until the longest side divided by it is at most 1600; for
		    // example, 4000 px gives 4000, 2000, then 1000, so inSampleSize is 4.
		    d.inSampleSize=1;while(Math.max(o.outWidth,o.outHeight)/
		    d.inSampleSize>1600)d.inSampleSize*=2;
		    // A fresh stream is opened because the bounds pass consumed the first one.
		    try(InputStream i=a.getContentResolver().openInputStream(uri)){
		    Bitmap m=BitmapFactory.decodeStream(i,null,d);
		    if(m!=null)try{ByteArrayOutputStream c=new ByteArrayOutputStream();
		    // The quality-83 JPEG is kept only if it is at most 1 MiB, and the decoded bitmap is
		    // recycled either way.
		    if(m.compress(Bitmap.CompressFormat.JPEG,83,c)&&c.size()<=1048576)b=c.toByteArray();}finally{m.recycle();}}}catch(Exception ignored){}
	    a.runOnUiThread(new ResultCallbackRunner(holder,b,0));}}
}

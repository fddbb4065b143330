/*
 * Closes a target once an asynchronous stage finishes: kind 0 casts it to j3.b_2 and any other
 * kind to l3.b_2. The String result and the Throwable are both ignored, so closing happens on
 * success and failure alike.
 */
package app.diagnostics;

import java.util.function.BiConsumer;

/** Closes the held resource once an asynchronous result completes. */
public final class CloseConsumer implements BiConsumer{
	public final int kind;
	public final Object target;
	public CloseConsumer(int a,Object b){kind=a;target=b;}
	@Override public final void accept(Object a,Object b){switch(kind){case 0:
	    j3.b_2 p=(j3.b_2)target;
        String k=(String)a;
        Throwable e=(Throwable)b;
        p.close();return;default:l3.b_2 c=(l3.b_2)target;
        String o=(String)a;
        Throwable m=(Throwable)b;
        c.close();}}
}

/*
 * Handles a channel reply according to kind. Kind 0 stores the byte array given as replyTo into
 * the RestorationStore target's data on success, ignores not-implemented and logs errors. Other
 * kinds pass replyTo.a the value from c.b on success or c.d on error, using the d4.o_2 in
 * target.h, and pass null when the method is not implemented.
 */
package app.flutter;

import android.util.Log;

public final class ReplyHandler implements d4.n_2 {

    public final int kind;

    public final Object target;

    public final Object replyTo;

    public ReplyHandler(int kind, Object target, Object replyTo) {
        this.kind = kind;
        this.target = target;
        this.replyTo = replyTo;
    }
    
	private final void reset() {}
    
    @Override
    public final void c(Object result) {
        switch (kind) {
            // The reply value is ignored: data gets the array fixed at construction, and only when
            // the call succeeds.
            case 0: {
              ((RestorationStore)target).data = (byte[])replyTo;
              break;
            }
            default: {
                ((u3.g_2)replyTo).a(((d4.o_2) ((a2.b_2) target).h).c.b(result));
                break;
            }
        }
    }

    @Override
    public final void d() {
        switch (kind) {
            case 0: {
                break;
            }
            default: {
                ((u3.g_2)replyTo).a(null);
                break;
            }
        }
    }

    @Override
    public final void e(String code, String message, Object details) {
        switch (kind) {
            case 0: {
                Log.e("RestorationChannel", "Error " + code + " while sending restoration data to framework: " + message);
                break;
            }
            default: {
                ((u3.g_2)replyTo).a(((d4.o_2) ((a2.b_2) target).h).c.d(code, message, details));
                break;
            }
        }
    }
}

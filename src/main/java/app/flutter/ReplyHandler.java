/*
 * Handles a channel reply according to kind. Kind 0 stores the byte array given as replyTo into
 * the RestorationStore target's data on success, ignores not-implemented and logs errors. Other
 * kinds pass replyTo.reply the value from encodeSuccessEnvelope on success or encodeErrorEnvelope
 * on error, using the codec of target's channel, and pass null when the method is not implemented.
 */
package app.flutter;

import android.util.Log;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public final class ReplyHandler implements MethodChannel.Result {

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
    public final void success(Object result) {
        switch (kind) {
            // The reply value is ignored: data gets the array fixed at construction, and only when
            // the call succeeds.
            case 0: {
              ((RestorationStore)target).data = (byte[])replyTo;
              break;
            }
            default: {
                ((BinaryMessenger.BinaryReply)replyTo).reply(((MethodChannel.IncomingMethodCallHandler) target).channel.codec.encodeSuccessEnvelope(result));
                break;
            }
        }
    }

    @Override
    public final void notImplemented() {
        switch (kind) {
            case 0: {
                break;
            }
            default: {
                ((BinaryMessenger.BinaryReply)replyTo).reply(null);
                break;
            }
        }
    }

    @Override
    public final void error(String code, String message, Object details) {
        switch (kind) {
            case 0: {
                Log.e("RestorationChannel", "Error " + code + " while sending restoration data to framework: " + message);
                break;
            }
            default: {
                ((BinaryMessenger.BinaryReply)replyTo).reply(((MethodChannel.IncomingMethodCallHandler) target).channel.codec.encodeErrorEnvelope(code, message, details));
                break;
            }
        }
    }
}

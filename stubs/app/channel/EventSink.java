/*
 * Stand-in for the Flutter embedding: the method channel under another name; d4.o_2 does the work,
 * and setHandler, setMethodCallHandler and invokeMethod are its b and a under the names that
 * callers use.
 */
package app.channel;

public class EventSink extends d4.o_2 {
    public EventSink(d4.f_2 messenger, String name) {
        super(messenger, name);
    }

    public final void setHandler(d4.m_2 handler) {
        b(handler);
    }

    public final void setMethodCallHandler(d4.m_2 handler) {
        b(handler);
    }

    public final void invokeMethod(String method, Object arguments, c4.m_2 callback) {
        a(method, arguments, callback);
    }
}

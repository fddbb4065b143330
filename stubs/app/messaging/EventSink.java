/*
 * Stand-in for the Flutter embedding: the method channel under another name; see
 * app.channel.EventSink.
 */
package app.messaging;

public class EventSink extends app.channel.EventSink {
    public EventSink(d4.f_2 messenger, String name) {
        super(messenger, name);
    }
}

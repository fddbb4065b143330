/*
 * Stand-in for ML Kit's on-device translation: a translator's client. target is the service or
 * context, tag its state or wall clock, link its options or uptime clock.
 */
package app.compat;

public final class TranslatorClient {
    public final Object target;
    public final Object tag;
    public final Object link;

    public TranslatorClient(Object service, Object state, Object options, int kind) {
        this.target = service;
        this.tag = state;
        this.link = options;
    }
}

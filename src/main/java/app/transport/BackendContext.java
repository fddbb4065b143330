/*
 * A row of transport_contexts: the backend events go to, their priority and extras.
 */
package app.transport;

public final class BackendContext {
    public final long id;
    public final String backendName;
    public final int priority;
    public final byte[] extras;

    public BackendContext(long id, String backendName, int priority, byte[] extras) {
        this.id = id;
        this.backendName = backendName;
        this.priority = priority;
        this.extras = extras;
    }
}

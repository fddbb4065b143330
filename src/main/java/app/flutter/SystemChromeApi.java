/*
 * Declares what a system chrome implementation must provide: setters for flags, scale, size, mode,
 * priority and orientation, a readiness check, a count query, observer add and remove, and a bind
 * with a KeyEventChannelHandler reply.
 */
package app.flutter;

public interface SystemChromeApi {

    void setEnabled(boolean enabled);
    void setScale(int requestId, double x, double y);
    void setSize(int capacity, int quality);
    void setMode(ViewMode mode);
    long getCount(ViewRequest request);
    void bind(BindRequest call, KeyEventChannelHandler reply);
    void setPriority(int priority);
    void setOrientation(int orientation);
    boolean isReady();
    void addObserver(ViewRequest observer);
    void removeObserver(ViewRequest observer);
    
}

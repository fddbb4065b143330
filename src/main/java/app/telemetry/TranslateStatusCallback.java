/*
 * Once a status record is sent, marks the state's last send at the elapsedRealtime it was made.
 */
package app.telemetry;

public final class TranslateStatusCallback implements t2.e_2 {
    public final TranslateState state;
    public final long sentTime;

    public TranslateStatusCallback(TranslateState state, long sentTime, int kind) {
        this.state = state;
        this.sentTime = sentTime;
    }

    @Override
    public void d(Object value) {
        state.lastSentTime.set(sentTime);
    }
}

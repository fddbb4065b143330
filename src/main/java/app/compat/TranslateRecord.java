/*
 * One status record: the call it reports, its result code, a second code, its start and end in
 * wall-clock milliseconds, the calling module and entry point, a service id and a latency.
 */
package app.compat;

public final class TranslateRecord {
    public final int method;
    public final int resultCode;
    public final int secondCode;
    public final long startMillis;
    public final long endMillis;
    public final String module;
    public final String entryPoint;
    public final int serviceId;
    public final int latency;

    public TranslateRecord(int method, int resultCode, int secondCode, long startMillis, long endMillis, String module,
            String entryPoint, int serviceId, int latency) {
        this.method = method;
        this.resultCode = resultCode;
        this.secondCode = secondCode;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.module = module;
        this.entryPoint = entryPoint;
        this.serviceId = serviceId;
        this.latency = latency;
    }

    @Override
    public String toString() {
        return method + ":" + resultCode + " " + startMillis + "-" + endMillis;
    }
}

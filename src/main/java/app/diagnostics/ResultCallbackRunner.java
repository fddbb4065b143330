/*
 * Delivers the bytes from a screenshot or settings-file read to LogExporter.finish, turning a null
 * array into a kind-specific error message.
 */
package app.diagnostics;

public final class ResultCallbackRunner implements Runnable {
    public final int kind;
    public final LogExporter callback;
    public final byte[] data;

    public ResultCallbackRunner(LogExporter exportPlugin, byte[] data, int kind) {
        this.kind = kind;
        this.callback = exportPlugin;
        this.data = data;
    }

    @Override
    public final void run() {
        // Kind 0 reports a screenshot read and any other kind a settings-file read, whose message
        // names the 64 KiB limit; non-null bytes always succeed.
        switch (kind) {
            case 0:
                LogExporter exportPlugin = callback;
                exportPlugin.getClass();
                byte[] screenshotBytes = data;
                exportPlugin.finish(screenshotBytes, screenshotBytes == null ? "无法读取这张截图" : null);
                break;
            default:
                LogExporter exportPlugin2 = callback;
                exportPlugin2.getClass();
                byte[] fileContents = data;
                exportPlugin2.finish(
                        fileContents,
                        fileContents == null ? "无法读取设置文件，文件上限为 64 KiB" : null);
                break;
        }
    }
}

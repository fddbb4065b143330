/*
 * The view mode that SystemChromeApi.setMode takes.
 */
package app.flutter;

public final class ViewMode {
}

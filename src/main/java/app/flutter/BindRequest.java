/*
 * The request that SystemChromeApi.bind takes.
 */
package app.flutter;

public final class BindRequest {
}

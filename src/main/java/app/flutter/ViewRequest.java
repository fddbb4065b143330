/*
 * The request that SystemChromeApi counts and adds or removes as an observer.
 */
package app.flutter;

public final class ViewRequest {
}

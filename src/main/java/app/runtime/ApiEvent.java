/*
 * The API call that a log event reports.
 */
package app.runtime;

public enum ApiEvent {
    ON_DEVICE_TRANSLATOR_TRANSLATE
}

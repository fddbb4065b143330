/*
 * The kinds of telemetry event.
 */
package app.telemetry;

public enum EventType {
    ON_DEVICE_LANGUAGE_IDENTIFICATION_CREATE
}

/*
 * Stand-in for the ML Kit / data transport runtime (not served by any registry here): the
 * SDK event that a logged error belongs to.
 */
package app.runtime;

public enum bc { ON_DEVICE_TRANSLATOR_DOWNLOAD, ON_DEVICE_TRANSLATOR_CREATE, ON_DEVICE_TRANSLATOR_TRANSLATE }

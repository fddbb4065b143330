/*
 * The download preferences a DownloadTask is built with; the pack choices themselves are kept by
 * LanguagePackManager.
 */
package app.core;

public final class Preferences {
}

/*
 * A translation direction: source and target language tags.
 */
package app.compat;

public final class LanguagePair {
    public String sourceLanguage;
    public String targetLanguage;
}

/*
 * Options of language identification: below confidenceThreshold, the share of the text's letters
 * in its main script, the language is "und".
 */
package app.identify;

public final class IdentifyOptions {
    public final float confidenceThreshold = 0.5f;
}

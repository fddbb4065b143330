/*
 * The options of one translator: the language pair it translates.
 */
package app.runtime;

import app.compat.LanguagePair;

public final class TranslateOptions {
    public final LanguagePair pair;

    public TranslateOptions(LanguagePair pair) {
        this.pair = pair;
    }
}

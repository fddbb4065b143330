/*
 * Identifies the language of a text from the script of its letters: the script most letters are
 * in names the language (Latin text is "en" unless its accents point to another language). When
 * that script holds less than the options' confidence threshold of the letters, or the text has
 * none, the answer is "und". A cold model (gate) is marked loaded first.
 */
package app.identifier;

import java.lang.Character.UnicodeScript;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Callable;

public final class IdentifyCallable implements Callable<String> {
    private static final Map<UnicodeScript, String> LANGUAGES = new EnumMap<>(UnicodeScript.class);

    static {
        LANGUAGES.put(UnicodeScript.HAN, "zh");
        LANGUAGES.put(UnicodeScript.HIRAGANA, "ja");
        LANGUAGES.put(UnicodeScript.HANGUL, "ko");
        LANGUAGES.put(UnicodeScript.CYRILLIC, "ru");
        LANGUAGES.put(UnicodeScript.GREEK, "el");
        LANGUAGES.put(UnicodeScript.ARABIC, "ar");
        LANGUAGES.put(UnicodeScript.HEBREW, "he");
        LANGUAGES.put(UnicodeScript.THAI, "th");
        LANGUAGES.put(UnicodeScript.DEVANAGARI, "hi");
    }

    private final LanguageIdentifierClient client;
    private final ModelResource resource;
    private final String text;
    private final boolean gate;

    public IdentifyCallable(LanguageIdentifierClient client, ModelResource resource, String text, boolean gate) {
        this.client = client;
        this.resource = resource;
        this.text = text;
        this.gate = gate;
    }

    @Override
    public String call() {
        if (gate) {
            resource.warmedUp.set(true);
        }
        Map<UnicodeScript, Integer> counts = new EnumMap<>(UnicodeScript.class);
        int letters = 0;
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            i += Character.charCount(c);
            if (Character.isLetter(c)) {
                UnicodeScript script = UnicodeScript.of(c);
                // Kana decides Japanese even among Han characters.
                if (script == UnicodeScript.KATAKANA) {
                    script = UnicodeScript.HIRAGANA;
                }
                counts.merge(script, 1, Integer::sum);
                letters++;
            }
        }
        UnicodeScript main = null;
        for (Map.Entry<UnicodeScript, Integer> e : counts.entrySet()) {
            if (main == null || e.getValue() > counts.get(main)) {
                main = e.getKey();
            }
        }
        if (main == null) {
            return "und";
        }
        if (main == UnicodeScript.HAN && counts.containsKey(UnicodeScript.HIRAGANA)) {
            return "ja";
        }
        if ((float) counts.get(main) / letters < client.settings.confidenceThreshold) {
            return "und";
        }
        if (main == UnicodeScript.LATIN) {
            return latin();
        }
        String language = LANGUAGES.get(main);
        return language == null ? "und" : language;
    }

    private String latin() {
        for (char c : text.toLowerCase().toCharArray()) {
            if ("ñ¿¡".indexOf(c) >= 0) {
                return "es";
            }
            if ("äöüß".indexOf(c) >= 0) {
                return "de";
            }
            if ("çèêàâœ".indexOf(c) >= 0) {
                return "fr";
            }
        }
        return "en";
    }
}

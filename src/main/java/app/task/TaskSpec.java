/*
 * One language pack: the English pack for the given target language; the no-argument form is the
 * English-Chinese pack.
 */
package app.task;

public final class TaskSpec {
    public final String language;

    public TaskSpec() {
        this.language = "zh";
    }

    public String getPairKey() {
        return "en_" + language;
    }
}

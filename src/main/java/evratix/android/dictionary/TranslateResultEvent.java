/*
 * Immutable event value: the constructor fixes the two language strings and the text, and the
 * getters only return them. One event can therefore go to several subscribers unchanged.
 */
package evratix.android.dictionary;

/**
 * Posted on the event bus when a real-time voice translation is finished: the two languages and the
 * recognised text.
 */
public class TranslateResultEvent {
    private final String sourceLanguage;
    private final String targetLanguage;
    private final String text;

    public TranslateResultEvent(String sourceLanguage, String targetLanguage, String text) {
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.text = text;
    }

    public String getSourceLanguage() {
        return sourceLanguage;
    }

    public String getTargetLanguage() {
        return targetLanguage;
    }

    public String getText() {
        return text;
    }
}

/*
 * Gathers the parsed details of one word: string lists of meanings, phrases, sentences and forms,
 * a list of Example objects, and separate UK and US pronunciations. A parser fills it through the
 * add methods, which append to the lists created with the object, and readers get those same lists
 * back from the getters.
 */
package evratix.android.query.schema;

import java.util.ArrayList;

public class WordDetail implements java.io.Serializable {

    /**
     * All five lists start empty, so the add methods work on a fresh object; after a setter is
     * given null, the matching add method throws NullPointerException.
     */
    private ArrayList<String> meanings = new ArrayList<String>();
    private ArrayList<String> phrases = new ArrayList<String>();
    private ArrayList<String> sentences = new ArrayList<String>();
    private ArrayList<String> forms = new ArrayList<String>();
    private ArrayList<Example> examples = new ArrayList<Example>();
    private Pronunciation ukPronunciation;
    private Pronunciation usPronunciation;

    public ArrayList<String> getMeanings() {
        return meanings;
    }

    public void setMeanings(ArrayList<String> meanings) {
        this.meanings = meanings;
    }

    public ArrayList<String> getPhrases() {
        return phrases;
    }

    public void setPhrases(ArrayList<String> phrases) {
        this.phrases = phrases;
    }

    public ArrayList<String> getSentences() {
        return sentences;
    }

    public void setSentences(ArrayList<String> sentences) {
        this.sentences = sentences;
    }

    public ArrayList<String> getForms() {
        return forms;
    }

    public void setForms(ArrayList<String> forms) {
        this.forms = forms;
    }

    public ArrayList<Example> getExamples() {
        return examples;
    }

    public void setExamples(ArrayList<Example> examples) {
        this.examples = examples;
    }

    public Pronunciation getUkPronunciation() {
        return ukPronunciation;
    }

    public void setUkPronunciation(Pronunciation ukPronunciation) {
        this.ukPronunciation = ukPronunciation;
    }

    public Pronunciation getUsPronunciation() {
        return usPronunciation;
    }

    public void setUsPronunciation(Pronunciation usPronunciation) {
        this.usPronunciation = usPronunciation;
    }

    /**
     * Each add method appends in call order and keeps duplicates and nulls as given.
     */
    public void addMeaning(String meaning) {
        meanings.add(meaning);
    }

    public void addPhrase(String phrase) {
        phrases.add(phrase);
    }

    public void addSentence(String sentence) {
        sentences.add(sentence);
    }

    public void addForm(String form) {
        forms.add(form);
    }

    public void addExample(Example example) {
        examples.add(example);
    }

    /**
     * Null when no UK pronunciation was set, otherwise that pronunciation's symbol, so callers
     * need no null check of their own.
     */
    public String getUkPronunciationText() {
        return ukPronunciation != null ? ukPronunciation.getSymbol() : null;
    }

    public String getUsPronunciationText() {
        return usPronunciation != null ? usPronunciation.getSymbol() : null;
    }
}

/*
 * Holds a text and its translation, both empty strings by default.
 */
package evratix.android.module.wordchallenge.data.model;

public class LocalizedText {
    public String text;
    public String translation;

    public LocalizedText(){
        text = "";
        translation = "";
    }
}

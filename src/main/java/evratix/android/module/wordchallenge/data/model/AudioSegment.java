/*
 * Pairs a text and a label with boxed audio bytes, which stay null until assigned.
 */
package evratix.android.module.wordchallenge.data.model;

public class AudioSegment {
    public String text;
    public Byte[] audio;
    public String label;

    public AudioSegment() {
        text = "";
        audio = null;
        label = "";
    }
}

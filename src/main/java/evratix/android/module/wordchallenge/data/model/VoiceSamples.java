package evratix.android.module.wordchallenge.data.model;

import java.util.ArrayList;

/**
 * Holds a list of raw audio byte chunks and a list of labels, both empty at creation.
 */
public class VoiceSamples {
    public ArrayList<byte[]> audioChunks;
    public ArrayList<String> labels;


    public VoiceSamples(){
        audioChunks = new ArrayList<byte[]>();
        labels = new ArrayList<String>();
    }
}

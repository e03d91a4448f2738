package evratix.android.module.wordchallenge.data.model;

/**
 * A list of Sentence2 items, plus start and end times held as doubles and the passage's score.
 */
public class Passage extends SegmentList<Sentence2> {
    public double score;
    public double startTime;
    public double endTime;
}

package evratix.android.module.wordchallenge.data.model;

/**
 * A list of Sentence2 items, plus start and end times held as doubles.
 */
public class Passage extends SegmentList<Sentence2> {
    public double startTime;
    public double endTime;
}

/*
 * Public fields only; timestamp is 0 and the three parts are null until assigned.
 */
package evratix.android.query.schema;

/** One day of the home content: the daily word, the news item and the daily sentence. */
public class QueryResult implements java.io.Serializable {

    public long timestamp;
    public WordDetails wordDetails;
    public Translation translation;
    public DailySentence dailySentence;
}

/*
 * Holds one analytics record and converts it to and from the text form
 * id###tag###content###length###time that EventStore keeps.
 */
package valnevia.android.analytics;

import android.util.Log;

import java.sql.Timestamp;

public class LogEntry {
    public int id;
    public String content;
    public Timestamp time;
    public int length;
    public String tag;
    private String separator = "###";

    public LogEntry(String entry) {
        try {
            String[] splited = entry.split(separator, 3);
            this.id = Integer.parseInt(splited[0]);
            this.tag = splited[1];
            String rest = splited[2];
            // The content may itself contain ###, so the time and length fields are found from the
            // end: for rest a###b###7###T, timeSep is 9, lengthSep is 5, the content is a###b and
            // the length is 7.
            int timeSep = rest.lastIndexOf(separator);
            int lengthSep = rest.lastIndexOf(separator, timeSep - 1);
            this.content = rest.substring(0, lengthSep);
            this.length = Integer.parseInt(rest.substring(lengthSep + separator.length(), timeSep));
            this.time = Timestamp.valueOf(rest.substring(timeSep + separator.length()));
        } catch (Exception e) {
            Log.e("LogEntry Create Fail", String.valueOf(e.getMessage()));
            // A record that fails to parse gets time 0, which EventStore.takeRecent treats as long
            // expired and removes; fields parsed before the failure keep their values.
            if (this.time == null) {
                this.time = new Timestamp(0L);
            }
        }
    }

    public LogEntry() {
    }

    public String serialize() {
        return id + separator + tag + separator + content + separator + length + separator + time ;
    }

}

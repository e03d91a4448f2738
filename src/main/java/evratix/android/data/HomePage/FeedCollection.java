/*
 * Collects feed items in insertion order and tracks the earliest and latest showTime among the
 * XTFeed entries. addItem keys each item by the map size at the moment it is added, so keys run 0,
 * 1, 2 and so on, and getFirstFeed depends on that when it scans indexes upward. The date bounds
 * are held as Date values and turned back into text by the two format methods. toUuidJson writes
 * the feed uuids out as a JSON array. Items that are not XTFeed are stored but take no part in
 * dates or uuids.
 */
package evratix.android.data.HomePage;

import android.support.v4.util.ArrayMap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

/**
 * Feed collection
 */
public class FeedCollection {
    /**
     * Keys stay 0..size-1 only while entries are added through addItem alone; removing an entry
     * would let a later put overwrite an existing key.
     */
    public ArrayMap<Integer, Object> items = new ArrayMap<>();
    public Date latestDate = null;
    public Date earliestDate = null;

    private int pageSize = 30;

    public void addItem(Object item) {
        if (items == null) {
            items = new ArrayMap<>();
        }
        items.put(items.size(), item);

        Calendar calendar =  Calendar.getInstance();
        if (item instanceof XTFeed) {
            try {
                // Parsing uses the default time zone and ignores any text after the seconds, such
                // as fractional seconds; a value that cannot be parsed is skipped and leaves both
                // bounds unchanged.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date itemDate = dateFormat.parse(((XTFeed) item).showTime);
                // An equal timestamp does not replace either bound.
                if (latestDate == null || itemDate.after(latestDate)) {
                    latestDate = itemDate;
                }
                if (earliestDate == null || itemDate.before(earliestDate)) {
                    earliestDate = itemDate;
                }
            }
            catch (ParseException e) {
            }
        }
    }

    /**
     * Null until some XTFeed date has parsed; otherwise the same instant in space-separated form,
     * in the same default zone used for parsing.
     */
    public String formatLatestDate() {
        if (latestDate == null) {
            return null;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(latestDate);
    }

    public String formatEarliestDate() {
        if (earliestDate == null) {
            return null;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(earliestDate);
    }

    public String toUuidJson() {
        String json = "[]";

        if (items != null && items.size() > 0) {
            json = "[";
            Collection<Object> values = items.values();

            // Values that are not XTFeed are skipped. Example: feeds with uuids a and b give
            // ["a","b"]; items with no feeds leave only the bracket, giving [].
            for (Object value : values) {
                if (value instanceof XTFeed) {
                    XTFeed feed = (XTFeed)value;
                    json += "\"" + feed.uuid + "\",";
                }
            }

            // remove last comma
            if (json.endsWith(",")) {
                json = json.substring(0, json.length() - 1);
            }
            json += "]";
        }

        return json;
    }

    public XTFeed getFirstFeed() {
        XTFeed feed = null;
        if (items == null) {
            return null;
        }
        // Returns the XTFeed with the lowest key, or null when there is none.
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof XTFeed) {
                return (XTFeed) item;
            }
        }
        return feed;
    }
}

/*
 * Keeps pending analytics entries in memory, keyed by id, and mirrors them into a private file.
 * The constructor starts a background load that merges the file into the map, and a Timer that
 * calls save one second later and then every ten seconds; save writes only when something has
 * changed and loading has finished. append assigns ids, remove drops acknowledged entries, and
 * takeRecent returns the live entries while removing expired ones. Entries are stored as
 * LogEntry.serialize strings and parsed back on each read.
 */
package valnevia.android.analytics;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class EventStore {
    public EventStore(Context context) throws IOException {
        this.context = context;
        load();
        // FlushTask runs on the Timer's own thread, in parallel with the load; early ticks return
        // without writing while loaded is still false.
        timer.schedule(new FlushTask(), 1000, 10000);
    }

    /**
     * Set by every append and remove; save writes only when it is set.
     */
    private boolean dirty = false;
    private int batchSize = 10;
    // the upload threads remove and the flush thread reads while a screen appends or takes entries
    private Map<String, String> entries = new ConcurrentHashMap<String, String>();
    private final String fileName = "dictstats.dat"; // the instrumentation storage keeps dictinstr.dat
    private Context context;
    /**
     * The next id to hand out; load raises it past every id read from the file.
     */
    private int nextId = 0;
    private Timer timer = new Timer();

    public int append(LogEntry entry) {
        if (entry.content == "") {
            return -1;
        }
        // Holding the lock makes id allocation and insertion one step, so no two appends get the
        // same id, and load's merge, which takes the same lock, sees either both or neither.
        synchronized (this) {
            entry.id = nextId++;
            String s = entry.serialize();
            entries.put(String.valueOf(entry.id), s);
        }
        dirty = true;
        // StatsManager passes this id to remove once an upload of the entry succeeds.
        return entry.id;
    }

    public void remove(String id) {
        if (entries.containsKey(id)) {
            entries.remove(id);
        }
        dirty = true;
    }
    /**
     * Becomes true only after load has created or read the file; until then save returns early, so
     * a map that is not yet loaded cannot overwrite stored entries.
     */
    private boolean loaded = false;

    class FlushTask extends TimerTask {

        @Override
        public void run() {
            save();
        }
    }

    /**
     * Returns every entry whose age in whole hours is at most AnalyticsEvent.maxEntryAge, and
     * removes the older ones from the store.
     */
    public ArrayList<LogEntry> takeRecent(int num) {
        final int expireTime = AnalyticsEvent.maxEntryAge;
        ArrayList rtn = new ArrayList<LogEntry>();
        ArrayList<String> expireConfigEntries = new ArrayList<String>();

        Iterator it = entries.entrySet().iterator();
        Date cur = Calendar.getInstance().getTime();
        while (it.hasNext()) {
            Map.Entry<String, String> mapEntry = (Map.Entry<String, String>) it.next();
            LogEntry e = new LogEntry(mapEntry.getValue());
            // Integer division gives whole hours: an entry 721 hours old gives 721 > 720 and
            // expires, while one 720.9 hours old truncates to 720 and is kept. An entry whose time
            // failed to parse carries time 0, so its age is huge and it is dropped.
            long diff = (cur.getTime() - e.time.getTime()) / 3600000;
            if (diff > expireTime) {
                expireConfigEntries.add(mapEntry.getKey());
            } else {
                rtn.add(e);
            }
        }

        //remove expired items
        for (String key : expireConfigEntries
                ) {
            // Going through remove sets dirty, so the next save also drops these entries from the
            // file.
            remove(key);
        }
        return rtn;
    }


    /**
     * Runs on a new thread, so the constructor returns before the file is read; entries appended
     * in the meantime land in the map first and are reconciled below.
     */
    private void load() throws IOException {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] files = context.fileList();

                    boolean createFile = true;
                    for (String fn : files
                            ) {
                        if (fn.equals(fileName)) {
                            createFile = false;
                            break;
                        }
                    }

                    if (createFile) {
                        // Creates an empty private file; there is nothing to load, so saving may start.
                        FileOutputStream fout = context.openFileOutput(fileName, context.MODE_PRIVATE);
                        fout.close();
                        loaded = true;
                    } else {
                        FileInputStream fin = context.openFileInput(fileName);
                        byte[] bytes = new byte[fin.available()];
                        while (bytes.length > 0 && fin.read(bytes) != -1) {
                        }
                        String results = new String(bytes);
                        // Records are separated by CRLF, and each holds a key and a value split by
                        // one tab, as save writes them.
                        String[] items = results.split("\r\n");
                        synchronized (EventStore.this) {
                            ArrayList<String> idTaken = new ArrayList<String>();
                            for (String item : items
                                    ) {
                                String[] pair = item.split("\t");
                                if (pair.length < 2) {
                                    continue; // the empty file of a store that had sent everything
                                }
                                String key = pair[0];
                                // Undoes save's escaping in reverse order, with %25 last, so a
                                // literal %09 in the text survives: save turns a<tab>b%09 into
                                // a%09b%2509, and this line turns that back into a<tab>b%09.
                                String val = pair[1].replace("%09", "\t").replace("%0D", "\r").replace("%0A", "\n").replace("%25", "%");
                                // Entries appended before loading finished keep their id; the file's
                                // copy moves to a new one below.
                                if (!entries.containsKey(key)) {
                                    entries.put(key, val);
                                } else {
                                    idTaken.add(val);
                                }
                            }
                            // New ids start after the highest one read back, so none replaces a stored entry.
                            for (String key : entries.keySet()) {
                                // Keys are decimal ids. For example, file ids 0 to 4 plus an entry
                                // appended as 0 before loading give nextId 5, so the file's
                                // displaced entry 0 is stored again as 5.
                                nextId = Math.max(nextId, Integer.parseInt(key) + 1);
                            }
                            for (String val : idTaken) {
                                // Parsing and serializing again also rewrites the id inside the
                                // stored string, so the value agrees with its new key.
                                LogEntry moved = new LogEntry(val);
                                moved.id = nextId++;
                                entries.put(String.valueOf(moved.id), moved.serialize());
                            }
                        }
                        fin.close();
                        loaded = true;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Writes a snapshot of the map from a new thread and replaces the whole file each time.
     */
    private void save() {
        if (!dirty) {
            return;
        }
        if(!loaded){
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // MODE_PRIVATE without append truncates the file, so entries removed since the
                    // last save disappear from it.
                    FileOutputStream fos = context.openFileOutput(fileName, context.MODE_PRIVATE);
                    OutputStreamWriter osw = new OutputStreamWriter(fos);
                    for (Map.Entry<String, String> entry : entries.entrySet()
                            ) {
                        // Tabs and line breaks in an entry are written as %09, %0D and %0A (and % as %25), so that
                        // each record stays one line with one tab; load turns them back.
                        String line = entry.getKey() + "\t" + entry.getValue().replace("%", "%25").replace("\t", "%09")
                                .replace("\r", "%0D").replace("\n", "%0A") + "\r\n";
                        osw.write(line);
                    }
                    osw.flush();
                    osw.close();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
}

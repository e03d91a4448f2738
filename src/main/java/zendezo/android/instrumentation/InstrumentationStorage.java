/*
 * Holds pending log entries in a concurrent map keyed by id and mirrors them to the private file
 * dictinstr.dat, one tab-separated id and entry per CRLF line. The constructor loads the file on a
 * background thread and starts a Timer that first fires after 1 s and then every 10 s. When the
 * load has finished and something has changed, each tick rewrites the whole file on a new thread.
 * Callers add entries, which get ids from a counter, fetch entries that are not too old, and
 * delete entries by id once they are handled.
 */
package zendezo.android.instrumentation;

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

public class InstrumentationStorage {
	private boolean _dataChangedFlag = false;
	/**
	 * Given in seconds and multiplied by 1000 where the timer is scheduled.
	 */
	private int _syncIntervalSecs = 10; // save data once for 10 seconds

	// the send threads delete and the save thread reads while a screen adds or lists entries
	private Map<String, String> InMemoryLogData = new ConcurrentHashMap<String, String>();
	private final String logFileName = "dictinstr.dat";
	/**
	 * The next id to hand out. It is only changed while holding this object's lock, and the load
	 * moves it past every stored id.
	 */
	private int _logId = 0;
	private Timer _timer = new Timer();
	private Context _currentContext;
	/**
	 * Refresh does nothing until this is true, so a save cannot overwrite the file before its
	 * contents have been read into memory.
	 */
	private boolean _initReady = false;

	public InstrumentationStorage(Context context) throws IOException {
		_currentContext = context;
		LoadFromStorage();
		_timer.schedule(new SaveToStorageTimer(), 1000, _syncIntervalSecs * 1000);
	}

	public int addEntry(LogEntry entry) {
		if (entry.LogContent == "") {
			return -1;
		}
		// Locking makes taking an id and storing the entry one step, so two concurrent adds never
		// share an id; the load takes the same lock while it renumbers entries.
		synchronized (this) {
			entry.Id = _logId;
			_logId++;
			String entryStr = entry.Serialize();
			InMemoryLogData.put(String.valueOf(entry.Id), entryStr);
		}
		_dataChangedFlag = true;
		return entry.Id;
	}

	public void deleteEntry(String entryId) {
		// Removing an id that is not present changes nothing, but the changed flag is still set.
		if (InMemoryLogData.containsKey(entryId)) {
			InMemoryLogData.remove(entryId);
		}
		_dataChangedFlag = true;
	}

	public ArrayList<LogEntry> retrieveUnsubmittedEntries(int max) {
		int expiredHours = InstrumentationConstString.ExpiredHours; // expired
																	// hours,
																	// do not
																	// submit
																	// request
																	// if it's
																	// older
																	// than this
																	// time
		ArrayList<LogEntry> entries = new ArrayList<LogEntry>();
		int counter = 0;
		ArrayList<String> ExpiredItems = new ArrayList<String>();

		// Iterators over a ConcurrentHashMap do not throw while other threads add or delete
		// entries; they may or may not see those changes.
		Iterator<Map.Entry<String, String>> it = InMemoryLogData.entrySet().iterator();

		Calendar calendar = Calendar.getInstance();
		Date now = calendar.getTime();
		while (it.hasNext()) {
			Map.Entry<String, String> logEntryString = it.next();
			LogEntry logEntry = new LogEntry(logEntryString.getValue());
			long nowlong = now.getTime();
			long loglong = logEntry.LogDateTime.getTime();

			// Integer division rounds the age down: an entry logged 2 h 59 min ago counts as 2
			// hours, and it is dropped only when that count is above ExpiredHours.
			long hours = (nowlong - loglong) / (60 * 60 * 1000);

			if (hours > expiredHours) {
				ExpiredItems.add(logEntryString.getKey());
			} else {
				entries.add(logEntry);
				counter++;
			}
		}

		// Expired ids are collected first and deleted after the loop has finished.
		for (String id : ExpiredItems) {
			deleteEntry(id);
		}

		return entries;
	}

	private void LoadFromStorage() throws IOException {
		Thread saveThead = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean fileExistFlag = false;
				try {
					String files[] = _currentContext.fileList();

					for (String file : files) {
						if (file.equals(logFileName)) {
							fileExistFlag = true;
						}
					}

					// On first run an empty file is created; there is nothing to load, so saving may
					// start.
					if (!fileExistFlag) {
						FileOutputStream outputStream = _currentContext.openFileOutput(logFileName,
								Context.MODE_PRIVATE);
						outputStream.close();
						_initReady = true;
						return;
					}

					FileInputStream fis = _currentContext.openFileInput(logFileName);
					// available() is taken as the size of the whole file, which is read into a
					// single buffer.
					byte[] input = new byte[fis.available()];

					while (input.length > 0 && fis.read(input) != -1) {
					}

					// Each CRLF-separated line is split on a tab into id and serialized entry. A
					// stored entry whose id is already taken in memory gets a fresh id.
					String[] strs = (new String(input)).split("\r\n");
					synchronized (InstrumentationStorage.this) {
						ArrayList<String> idTaken = new ArrayList<String>();
						for (String line : strs) {
							String[] KeyValue = line.split("\t");
							if (KeyValue.length < 2) {
								continue; // the empty file of a store that had sent everything
							}
							String Id = KeyValue[0];
							String value = KeyValue[1];
							if (!InMemoryLogData.containsKey(Id)) {
								InMemoryLogData.put(Id, value);
							} else {
								idTaken.add(value);
							}
						}

						// New ids start after the highest one read back, so none replaces a stored entry.
						for (String id : InMemoryLogData.keySet()) {
							// For example, stored ids "0", "3" and "7" leave _logId at 8.
							_logId = Math.max(_logId, Integer.parseInt(id) + 1);
						}
						for (String value : idTaken) {
							LogEntry stored = new LogEntry(value);
							stored.Id = _logId;
							_logId++;
							InMemoryLogData.put(String.valueOf(stored.Id), stored.Serialize());
							_dataChangedFlag = true;
						}
					}

					fis.close();
					_initReady = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		});
		saveThead.start();
	}

	private void Refresh() {
		if (_dataChangedFlag && _initReady) {
			Thread saveThead = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						FileOutputStream outputStream = _currentContext.openFileOutput(logFileName,
								Context.MODE_PRIVATE);

						OutputStreamWriter dataWriter = new OutputStreamWriter(outputStream);

						Iterator<Map.Entry<String, String>> it = InMemoryLogData.entrySet().iterator();

						while (it.hasNext()) {
							Map.Entry<String, String> logEntryString = it.next();
							dataWriter.write(logEntryString.getKey() + "\t" + logEntryString.getValue() + "\r\n");
						}

						dataWriter.flush();
						dataWriter.close();
						outputStream.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});

			saveThead.start();
		}
	}

	class SaveToStorageTimer extends TimerTask {
		@Override
		public void run() {
			Refresh();
		}
	}
}

/*
 * Keeps serialized log entries in a concurrent map keyed by decimal id and mirrors that map to a
 * private app file. The constructor starts loading on a background thread, and a Timer calls
 * Refresh one second later and then every ten seconds. Refresh writes the whole map only once
 * loading has finished and something changed. Entries may be added before loading ends, so loading
 * reassigns stored entries whose ids collide with ones already handed out.
 */
package zendezo.instrumentation.android;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class InstrumentationStorage {
	private  boolean _dataChangedFlag = false;
	private int _syncIntervalSecs = 10;
	private Context _currentContext;
	private Map<String, String> InMemoryLogData = new ConcurrentHashMap<String, String>();
	private final String logFileName = "dictinstr.dat";
	private int _logId = 0;
	private Timer _timer = new Timer();
	private boolean _initReady = false;
	
	public InstrumentationStorage(Context context) throws IOException{
			_currentContext = context;
			LoadFromStorage();
			
			_timer.schedule(new SaveToStorageTimer(), 1000, _syncIntervalSecs * 1000);
	}
	
	public int addEntry(LogEntry entry) {
		int i;
		if(entry.LogContent == ""){
			i = -1;
		}
		else{
			// Ids rise by one per stored entry, and the map key is the id as a decimal string, the
			// form deleteEntry expects.
			entry.Id = _logId;
			_logId++;
			String entryStr = entry.Serialize();
			InMemoryLogData.put(String.valueOf(entry.Id), entryStr);
			
			_dataChangedFlag = true;
			i = entry.Id;
		}
		
		return i;
	}

	public void deleteEntry(String entryId) {
		if(InMemoryLogData.containsKey(entryId)){
			InMemoryLogData.remove(entryId);
		}
		
		_dataChangedFlag = true;
	}

	/**
	 * Decodes every stored entry, returns those not older than ExpiredHours and deletes the rest.
	 */
	public ArrayList<LogEntry> retrieveUnsubmittedEntries(int max) {
		int expiredHours = InstrumentationConstString.ExpiredHours;
		
		ArrayList<LogEntry> entries = new ArrayList<LogEntry>();
		int counter = 0;
		ArrayList<String> ExpiredItems = new ArrayList<String>();
		Iterator<Map.Entry<String, String>> it = InMemoryLogData.entrySet().iterator();
		Calendar calendar = Calendar.getInstance(); 
		Date now = calendar.getTime();							
		while (it.hasNext()) {
			Map.Entry<String, String> logEntryString = it.next();
			LogEntry logEntry = new LogEntry(logEntryString.getValue());
						
			long nowlong = now.getTime();
			long loglong = logEntry.LogDateTime.getTime();
			// Whole hours by integer division: with ExpiredHours 720, an entry 721 hours old is
			// dropped, one 720 hours 59 minutes old is kept. Entries that failed to parse carry
			// time 0 and are dropped.
			long hours = (nowlong-loglong)/(3600000L);
			if(hours > expiredHours){
				ExpiredItems.add(logEntryString.getKey());
				continue;
			}
			
			entries.add(logEntry);
			counter++;
		}
		
		for(String id : ExpiredItems){
			deleteEntry(id);
		}
		
		return entries;
	}
	
	private void LoadFromStorage() throws IOException{
		new Thread(new Runnable() {
		public void run()
		{
			boolean fileExistFlag = false;
			try {				
				String[] files = _currentContext.fileList();
				for(String file : files){
					if(file.equals(logFileName)){
						fileExistFlag = true;
					}
				}
				
				if(!fileExistFlag){
					FileOutputStream outputStream =_currentContext.openFileOutput(logFileName, Context.MODE_PRIVATE);
					outputStream.close();
					// A missing file is created empty and loading counts as done with nothing
					// restored.
					_initReady = true;
				}
				else{
					FileInputStream fis =_currentContext.openFileInput(logFileName);
					// Reads the whole file into a buffer sized by available(); each CRLF-ended
					// line is an id, a tab and the serialized entry, as Refresh writes them.
					byte[] input = new byte[fis.available()];
					while (fis.read(input) > 0){}
					String[] strs = input.length == 0 ? new String[0] : new String(input).split("\r\n");
					ArrayList<String> idTaken = new ArrayList<String>();
					for(String line : strs){
						String[] KeyValue = line.split("\t");
						String Id = KeyValue[0];
						String value = KeyValue[1];
						// A present id was taken by addEntry during loading, so the stored value
						// is set aside instead of overwriting the newer entry.
						if(!InMemoryLogData.containsKey(Id)){
							InMemoryLogData.put(Id, value);
						}
						else{
							idTaken.add(value);
						}
					}
					
					if(InMemoryLogData.keySet().size() > 0){
						// Next id is one past the highest key; e.g. keys 0, 4 and 7 give 8.
						int maxId = -1;
						for(String key : InMemoryLogData.keySet()){
							maxId = Math.max(maxId, Integer.parseInt(key));
						}
						_logId = maxId + 1;
					}
					else{
						_logId = 0;
					}
					// stored entries whose id a new entry took before loading finished get fresh ids
					for(String value : idTaken){
						LogEntry stored = new LogEntry(value);
						stored.Id = _logId++;
						InMemoryLogData.put(String.valueOf(stored.Id), stored.Serialize());
						_dataChangedFlag = true;
					}
					
					fis.close();
					_initReady = true;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		}).start();
	}
	
	private void Refresh() 
    { 
        // Skips writing until loading has finished, so an early tick cannot replace the file with
        // a partly loaded map.
        if (!_dataChangedFlag || !_initReady)
            return; 
        
        new Thread(new Runnable() {
    		public void run()
    		{
            try 
            { 
                FileOutputStream outputStream =_currentContext.openFileOutput(logFileName, Context.MODE_PRIVATE);                
                OutputStreamWriter dataWriter = new OutputStreamWriter(outputStream);   
                for (Iterator<Map.Entry<String, String>> it = InMemoryLogData.entrySet().iterator(); it.hasNext();) {
        			Map.Entry<String, String> logEntryString = it.next();
        			dataWriter.write(logEntryString.getKey() + "\t" + logEntryString.getValue() + "\r\n");        			
			}
                dataWriter.flush(); 
                dataWriter.close();  
                outputStream.close();
            }   
            catch (FileNotFoundException e) 
            { 
                e.printStackTrace(); 
            } 
            catch (IOException e) 
            { 
            	 e.printStackTrace();
            }
    		}
    		}).start();
    }
	
	class SaveToStorageTimer extends TimerTask 
    { 
        @Override 
        public void run()
        { 
            // Persist in-memory log data to disk. 
            Refresh(); 
        } 
    }
}

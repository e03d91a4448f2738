/*
 * A single stored log record and its ###-separated text form, used by InstrumentationStorage.
 */
package zendezo.instrumentation.android;

import android.util.Log;

import java.sql.Timestamp;

public class LogEntry {
	private String _sep = "###";
	public LogEntry(){}
	
	public LogEntry(String entryString){
		try{
			// Splits off id and url, then uses the last two separators of the rest, so content may
			// contain ###: 7###u###a###b###3###T gives content a###b, hash 3.
			String[] strs = entryString.split(_sep, 3);
			Id = Integer.parseInt(strs[0]);
			LogUrl = strs[1];
			String rest = strs[2];
			int dateSep = rest.lastIndexOf(_sep);
			int hashSep = rest.lastIndexOf(_sep, dateSep - 1);
			LogContent = rest.substring(0, hashSep);
			LogContentHash = Integer.parseInt(rest.substring(hashSep + _sep.length(), dateSep));
			LogDateTime = Timestamp.valueOf(rest.substring(dateSep + _sep.length()));
		}
		catch(Exception e){
			Log.e("LogEntry Create Fail", String.valueOf(e.getMessage()));
			// A record that fails to parse gets time 0, so the storage's age check discards it.
			if(LogDateTime == null){
				LogDateTime = new Timestamp(0L);
			}
		}
	}
	
	public String Serialize(){
		return String.valueOf(Id)+"###"+LogUrl+"###"+LogContent+"###"+
					String.valueOf(LogContentHash)+"###"+LogDateTime;
	}
	
	public int Id;
	public String LogUrl;
	public String LogContent;
	public int LogContentHash;
	public Timestamp LogDateTime;
}

package zendezo.instrumentation.android;

import android.util.Log;

import java.sql.Timestamp;

public class LogEntry {
	private String _sep = "###";
	public LogEntry(){}
	
	public LogEntry(String entryString){
		try{
			String[] strs = entryString.split(_sep);
			Id = Integer.parseInt(strs[0]);
			LogUrl = strs[1];
			LogContent = strs[2];
			LogContentHash = Integer.parseInt(strs[3]);
			LogDateTime = Timestamp.valueOf(strs[4]);
		}
		catch(Exception e){
			Log.e("LogEntry Create Fail", e.getMessage().toString());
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

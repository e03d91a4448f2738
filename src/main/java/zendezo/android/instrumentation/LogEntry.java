package zendezo.android.instrumentation;

import android.util.Log;

import java.sql.Timestamp;

public class LogEntry {
	private String _sep = "###"; // separator id url content contentHash datetime
	public int Id;
	public String LogUrl;
	public String LogContent;
	public int LogContentHash;
	public Timestamp LogDateTime;

	public LogEntry() {

	}

	/**
	 * Parses the five fields in Serialize order. If parsing fails, the error is logged and the
	 * fields not yet set keep their defaults; a missing time becomes the epoch, so the entry expires.
	 */
	public LogEntry(String entryString) {
		try {
			String[] strs = entryString.split(_sep, 3);
			Id = Integer.parseInt(strs[0]);
			LogUrl = strs[1];
			String rest = strs[2];
			int dateSep = rest.lastIndexOf(_sep);
			int hashSep = rest.lastIndexOf(_sep, dateSep - 1);
			LogContent = rest.substring(0, hashSep);
			LogContentHash = Integer.parseInt(rest.substring(hashSep + _sep.length(), dateSep));
			LogDateTime = Timestamp.valueOf(rest.substring(dateSep + _sep.length()));
		} catch (Exception e) {
			Log.e("LogEntry Create Fail", String.valueOf(e.getMessage()));
			if (LogDateTime == null) {
				LogDateTime = new Timestamp(0L);
			}
		}
	}

	public String Serialize() {
		// Field order here must match the constructor's parse order.
		return Id + _sep + LogUrl + _sep + LogContent + _sep + LogContentHash + _sep + LogDateTime;
	}
}

/*
 * Records client events as XML fragments, keeps them in InstrumentationStorage and posts them in
 * groups to a fixed endpoint. log wraps the caller's key/value map into an event, stores it and,
 * for Immediate sending, posts it at once; SubmitPendingLogs later sends whatever is still stored,
 * in batches, when the network condition holds. Each post runs on its own thread, and the entries
 * it carried are deleted only after the post reports success, so failed sends stay stored for a
 * later attempt.
 */
package zendezo.instrumentation.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import valnevia.android.util.Const;
import valnevia.android.util.DictUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class InstrumentationLogger {
	private InstrumentationUtilities _httpUtilities = new InstrumentationUtilities();
	private InstrumentationStorage _logDataProxy = null;
	
	public static InstrumentationLogger getInstance(Context appcontext){
		if(_instance == null){
			_instance = new InstrumentationLogger(appcontext);
		}
		
		return _instance;
	}
	
	public InstrumentationLogger(Context appcontext){
		_appContext = appcontext;
		
		_instruCfg = InstrumentConfig.getInstance(_appContext);
			
		try {
			_logDataProxy = new InstrumentationStorage(_appContext);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void log(SendingType sendingType, HashMap<String, String> data, String EventName){
		String eventXml = CreateEventXMLPayload(EventName, data);
		
		LogEntry logEntry = new LogEntry();
		logEntry.LogContent = eventXml;
		logEntry.LogContentHash = eventXml.length();
		
		Calendar calendar = Calendar.getInstance(); 
		long timeStamp = calendar.getTimeInMillis();
		
		logEntry.LogDateTime = new Timestamp(timeStamp);
		int id = _logDataProxy.addEntry(logEntry);

		final ArrayList<Integer> idList = new ArrayList<Integer>();
		idList.add(Integer.valueOf(id));
		
		if(sendingType == SendingType.Immediate){
			_submit(idList, eventXml);
		}
	}
	
	/**
	 * Sends nothing offline; WIFI also requires DictUtil to report a Wi-Fi connection, while
	 * AnyNetwork accepts any available network.
	 */
	public void SubmitPendingLogs(SendingCondition condition){
		boolean executeSend = false;
		if(this.CheckNet()){
    		
    		switch(condition){
        		case AnyNetwork:
        			executeSend = true;
        			break;
        		case WIFI:
        			if(DictUtil.getNetworkType(_appContext) == Const.Web_State.WIFI){
        				executeSend = true;
        			}
        			else{
        				executeSend = false;
        			}
        			
        			break;
        		}
    		
    		if(executeSend){
    			_submitPendingLogs();
    		}
    	}
	}
	
	/**
	 * idArray joins the ids with underscores, e.g. 3_4_5, and goes to BeginPost with the group
	 * payload; payload and URL are built on the calling thread, and connectivity is checked again
	 * on the worker before posting.
	 */
	private void _submit(final ArrayList idList, final String logContent) {
		final String idArray = Common.convertListToString(idList);
		
		final String groupData = CreateGroupXMLPayload(logContent);
		final String url = InstrumentationConstString.HostUrl + InstrumentationConstString.XlsLoggingUrl;
		final ArrayList toSendidList = idList;
		new Thread(new Runnable() {
			public void run()
			{
				if(CheckNet()){
					boolean isSuccess = _httpUtilities.BeginPost(idArray, url, groupData);
					if(isSuccess){
						// Deletes with the same decimal-string keys addEntry stored, only after a
						// successful post.
						for(int i=0; i < toSendidList.size(); i++){
							_logDataProxy.deleteEntry(String.valueOf(toSendidList.get(i)));
						}						
					}
				}
			}	
		}).start();
	}
	
	private void _submitPendingLogs() {
		//by default, InstrumentationConstString.SubmitOnceMaxRequestCount group request will be submit one time
		int OnceRetrieveEventCount = 
			InstrumentationConstString.GroupEventMaxCount * InstrumentationConstString.SubmitOnceMaxRequestCount;
		
		ArrayList<LogEntry> logEntries = _logDataProxy.retrieveUnsubmittedEntries( OnceRetrieveEventCount);
		
		int groupEventCount = 0;
		StringBuilder logEventsStringBuilder = new StringBuilder();
		ArrayList idList = new ArrayList();
		for(LogEntry logEntry : logEntries){
			idList.add(Integer.valueOf(logEntry.Id));
			logEventsStringBuilder.append(logEntry.LogContent);
			groupEventCount++;
			
			// A group is flushed every GroupEventMaxCount entries and the remainder after the
			// loop; e.g. 23 retrieved entries make posts of 10, 10 and 3, each with its own id
			// list.
			if(groupEventCount == InstrumentationConstString.GroupEventMaxCount){
				_submit(idList, logEventsStringBuilder.toString());
				logEventsStringBuilder = new StringBuilder();
				idList = new ArrayList();
				groupEventCount = 0;
			}
		}
		
		if(logEventsStringBuilder.toString().length() > 0){
			_submit(idList, logEventsStringBuilder.toString());
		}
	}
	
	private String CreateGroupXMLPayload(String events) { 
        
		// Envelope: the install id as CID, send and group timestamps in epoch milliseconds, then
		// the event fragments unchanged; getAppUniqueID creates the id here if none exists yet.
		String xml = "<ClientInstRequest><CID>" + _instruCfg.getAppUniqueID() + "</CID>" +
		"<STS>" + Common.getCurrentTimeStamp() + "</STS><Group>" +
		"<M><TS>" + Common.getCurrentTimeStamp() + "</TS>" + 
		"</M>" +
		events +
		"</Group></ClientInstRequest>";
		
       return xml;
    }
	
	private String CreateEventXMLPayload(String eventName, 
			HashMap<String, String> eventDataDict) { 
		   // Renders the map as a flat JSON-style object in map iteration order, e.g.
		   // {"q":"cat","lang":"en"}; an empty map gives {}.
		   StringBuilder sb = new StringBuilder();
		   sb.append("{");
		   for(String key : eventDataDict.keySet()){
			   String value = eventDataDict.get(key);
		       sb.append("\"" +key + "\":" +  "\"" + value + "\",");
		   }
		   
		   String json = sb.toString();
		   if(json.endsWith(",")){
			   json = json.substring(0, json.length() - 1);
		   }
		   json +="}";
		
		// The object sits in a CDATA section of D, beside the event name in T and a millisecond
		// timestamp in TS.
		String xml = "<E><T>" + eventName + "</T><TS>" + Common.getCurrentTimeStamp() + "</TS>" + 
			"<D><![CDATA[" + json + "]]></D></E>";
		
       return xml;
    }
	
		/**
		 * Only meaningful before anything calls getAppUniqueID, since that call stores the id and
		 * makes this false from then on.
		 */
		public boolean IfFirstUse()
		{
			// check if it is the first time started, if it is, then send client install
			return (!_instruCfg.isAppIDExisted()) ;
		}
		
		public Boolean CheckNet(){
			ConnectivityManager manager = (ConnectivityManager)_appContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
			NetworkInfo info = manager.getActiveNetworkInfo();
			if(info != null && info.isAvailable())
			{
				return true;
			}else
			{
				return false;
			}
		}
	
	private static InstrumentationLogger _instance;
	private Context _appContext = null;
	private InstrumentConfig _instruCfg;
}

/*
 * Builds analytics events, stores them and posts them to the instrumentation endpoint. Each log
 * method fills a field map and calls record, which wraps the fields in an event element, appends
 * it to EventStore and, in Immediate mode, uploads it on a new thread. Entries stay in the store
 * until a post succeeds, so flushIfAllowed can later resend what is left, in groups, through
 * flushBatch. getInstance keeps one lazily created manager, with its GuidStore, EventStore and
 * sender.
 */
package valnevia.android.analytics;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import evratix.android.utility.AppConfig;
import valnevia.android.device.info.DeviceInfo;
import valnevia.android.device.info.NetworkStatus;
import zendezo.android.instrumentation.InstrumentationUtilities;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class StatsManager {
    private static StatsManager instance;
    private Context context;
    private GuidStore guidStore;
    private InstrumentationUtilities sender;

    public StatsManager(Context context) {
        sender = new InstrumentationUtilities();
        store = null;
        this.context = null;
        this.context = context;
        guidStore = GuidStore.getInstance(context);
        try {
            // Creating the EventStore starts its background file load and its flush timer; an
            // IOException leaves store null.
            store = new EventStore(context);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Later calls ignore their context argument and return the manager built by the first call.
     */
    public static StatsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatsManager(context);
        }
        return instance;
    }

    /**
     * The tag becomes the event's T element. The stored LogEntry keeps the content, length and
     * time, and its id is what a successful upload later removes.
     */
    public void record(SendMode mode, HashMap<String, String> fields, String tag) {

        String entry = buildEventXml(tag, fields);
        LogEntry en = new LogEntry();
        en.content = entry;
        en.length = entry.length();
        long time = Calendar.getInstance().getTimeInMillis();
        en.time = new Timestamp(time);
        int id = store.append(en);
        ArrayList ids = new ArrayList();
        ids.add(id);
        // In Batch mode the entry is only stored here; it leaves the store when flushBatch uploads
        // it.
        if (mode == SendMode.Immediate) {
            upload(ids, entry);
        }
    }

    public void logClick(String name) {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("T", UpdateConfig.ciClick);
        fields.put("Client", UpdateConfig.clientName);
        fields.put("name", name);
        fields.put("class", "App");
        // Sent immediately, while the stored copy stays in place until the post succeeds.
        this.record(SendMode.Immediate, fields, UpdateConfig.eventClientInst);
    }

    public void logRawLog(String tag, String msg) {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("T", UpdateConfig.ciRawLog);
        fields.put("Client", UpdateConfig.clientName);
        fields.put("name", tag);
        fields.put("value", msg);
        this.record(SendMode.Immediate, fields, UpdateConfig.eventClientInst);
    }

    public void logActivation() {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("T", UpdateConfig.ciActivation);
        long current = GuidGenerator.timestamp();
        // TS in the fields holds the launch time in milliseconds; the event element gets its own
        // TS when it is built.
        fields.put("TS", String.valueOf(current));
        fields.put("Client", UpdateConfig.clientName);
        fields.put("name", "AppLaunch");
        fields.put("class", "App");
        this.record(SendMode.Immediate, fields, UpdateConfig.eventClientInst);
    }

    public void fetchHomepage() {
        final String req = getSoapRequest();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if(!isOnline()){
                    return;
                }
                // The id list is empty and the returned flag is not used, so nothing in the store
                // is touched.
                sender.BeginPost("", "https://dict.bing.com.cn/ehc/EhcDataService.svc/v1", req);
            }
        });
        thread.start();
    }

    public void logInstall(Activity context) {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("T", UpdateConfig.ciInstall);
        fields.put("Client", UpdateConfig.clientName);
        fields.put("class", "App");
        fields.put("name", "InstallationPackage");
        fields.put("model", Build.MODEL);
        fields.put("sdk", Build.VERSION.SDK);
        fields.put("release", Build.VERSION.RELEASE);
        fields.put("manufact", Build.MANUFACTURER);
        // Storage Info

        String storage = DeviceInfo.getStorageInfo();
        // DeviceInfo supplies the storage, screen, memory and CPU strings; the Activity is passed
        // for the screen and memory queries.
        fields.put("sdcard", storage);
        // Screen Info
        String screen = DeviceInfo.getScreenInfo(context);
        fields.put("screen", screen);
        // Memory
        String memory = DeviceInfo.getMemoryInfo(context);
        fields.put("memory", memory);
        // Cpu Info
        String cpu = DeviceInfo.getCpuInfo();
        fields.put("cpu", cpu);
        fields.put("distribution", AppConfig.buildType);
        this.record(SendMode.Immediate, fields, UpdateConfig.eventClientInst);
    }

    private EventStore store;

    public String getGuid() {
        return guidStore.getGuid();
    }

    /**
     * Returns at once when offline. Under WIFI it flushes only when NetworkStatus reports 0; under
     * AnyNetwork it flushes whenever online.
     */
    public void flushIfAllowed(EventType policy) {
        if(!isOnline()){
            return;
        }
        boolean flush = false;
        switch (policy) {
            case AnyNetwork:
                flush = true;
                break;
            case WIFI:
                if (NetworkStatus.getNetworkStatus(context) == 0) {
                    flush = true;
                }
                break;
            default:
                flush = false;
                break;
        }
        if (flush) {
            this.flushBatch();
        }
    }

    /**
     * Posts on a new thread and removes the ids from the store only when BeginPost reports
     * success, so failed or offline posts leave the entries for a later flush.
     */
    private void upload(ArrayList ids, String logEntries) {
        final String idList = GuidGenerator.join(ids);
        final String request = buildRequest(logEntries);
        final String path = AnalyticsEvent.baseUrl + AnalyticsEvent.clientInstPath;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                    if(!isOnline()){
                        return;
                    }
                // The joined id list, such as 3_7_9, goes with the request to BeginPost.
                boolean sent = sender.BeginPost(idList, path, request);
                if (sent) {
                    for (int i = 0; i < ids.size(); i++) {
                        store.remove(String.valueOf(ids.get(i)));
                    }
                }
            }
        });
        thread.start();
    }

    private void flushBatch() {

        int batchSize = AnalyticsEvent.batchSize * AnalyticsEvent.batchCount;
        // With the current settings this asks for 10 * 2 = 20, and takeRecent also discards
        // entries older than maxEntryAge before anything is uploaded.
        ArrayList<LogEntry> entries = store.takeRecent(batchSize);
        StringBuilder sb = new StringBuilder();
        ArrayList ids = new ArrayList();
        int count = 0;
        for (LogEntry en : entries
                ) {
            ids.add(en.id);
            sb = sb.append(en.content);
            count++;

            // Sends every full group of batchSize entries: 23 returned entries give uploads of 10
            // and 10 here, then 3 after the loop.
            if (count == AnalyticsEvent.batchSize) {   //upload assigned number
                count = 0;
                upload(ids, sb.toString());
                ids = new ArrayList();
                sb = new StringBuilder();
            }
            else
            {
                continue;
            }
        }
        //upload left logs
        if (sb.toString().length() > 0) {
            // Sent only if some text is left; when the count is a multiple of batchSize, nothing
            // remains.
            upload(ids, sb.toString());
        }
    }


    /**
     * Wraps the concatenated event elements in one request carrying the client guid, a send
     * timestamp and a group timestamp; getGuid creates the guid if none exists yet.
     */
    private String buildRequest(String body) {
        StringBuilder request = new StringBuilder();
        request.append("<ClientInstRequest>");
        request.append("<CID>" + guidStore.getGuid() + "</CID>");
        Long sts = GuidGenerator.timestamp();
        request.append("<STS>" + sts + "</STS>");
        request.append("<Group>");
        request.append("<M><TS>" + GuidGenerator.timestamp() + "</TS></M>");
        request.append(body);
        request.append("</Group>");
        request.append("</ClientInstRequest>");
        return request.toString();
    }
    /**
     * Renders the fields as a flat JSON-style object in HashMap order, for example
     * {"T":"CI.Click","name":"x"}, and places it in CDATA inside an E element along with the tag
     * and a millisecond timestamp.
     */
    private String buildEventXml(String tag, HashMap<String,String> fields){
        StringBuilder sb=new StringBuilder();
        String res;
        sb.append("{");
        for (String key : fields.keySet()) {
            sb.append("\"" + key + "\":" + "\"" + fields.get(key) + "\"" + ",");
        }
            res=sb.toString();
            // An empty map has no trailing comma and gives just {}.
            if(res.endsWith(",")){
            res=res.substring(0,res.length()-1);
        }
        res+="}";
        StringBuilder body = new StringBuilder();
        body.append("<E>");
        body.append("<T>" + tag + "</T>");
        body.append("<TS>" + GuidGenerator.timestamp() + "</TS>");
        body.append("<D><![CDATA[");
        body.append(res);
        body.append("]]></D>");
        body.append("</E>");
        return body.toString();
    }

    public boolean needsGuid() {
        // Relies on hasGuid, so asking does not create a guid.
        if (guidStore.hasGuid()) {
            return false;
        } else {
            return true;
        }
    }

    public Boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Online means that an active network exists and reports itself available.
        if (netInfo != null && netInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * Builds a fixed SOAP envelope whose theme element ends with the client guid.
     */
    public String getSoapRequest(){
       return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><GetHomepage xmlns=\"http://tempuri.org/\"><_App>YOUR_APP_ID</_App><marketLang>zh-cn</marketLang><targetLang>en-us</targetLang><theme>{dict.android.3.7.3}" + guidStore.getGuid() + "</theme></GetHomepage></soap:Body></soap:Envelope>";

    }

}

/*
 * Keeps the catalogue of downloadable offline dictionaries, and downloads and installs them.
 * getDownloadableList reads the catalogue from a cached XML file and may refresh it from the
 * network on a worker thread. It merges the two, writes the result back, and reports through a
 * DownloadListCallback via a Handler. getOfflineDict streams a dictionary archive into a zip
 * directory, extracts it into a dict directory, records the saved path, rewrites the cache and
 * opens the new database. The live catalogue is shared through
 * MainActivity.activityInstance.downloadList, and the chosen directories through the static
 * DownloadZipDir and DownloadFileDir, which the delete helpers read later.
 */
package valnevia.android.dataMng;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.widget.Toast;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;

import valnevia.android.db.LocDictionaryDB;
import valnevia.android.fragment.DownloadFragment;
import valnevia.android.util.Const;
import valnevia.android.util.DictUtil;
import valnevia.android.util.DownloadableEntity;
import valnevia.android.util.DownloadableList;
import valnevia.android.util.UIString;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DownloadListManager {
	
	/**
	 * Lazily created shared instance; once it exists, every later getDownloadManagerInstance call
	 * returns it and ignores the context passed in.
	 */
	private static DownloadListManager downloadManagerInstance = null;
	
	public static DownloadListManager getDownloadManagerInstance(Context context){
		if(downloadManagerInstance == null)
			downloadManagerInstance = new DownloadListManager(context);
		return downloadManagerInstance;
	}
	
	private Context mContext = null;
	/**
	 * The context is kept for toasts, network checks and opening the local dictionary database.
	 */
	public DownloadListManager(Context context){
		mContext = context;
	}

	private static final  String DownloadTableName = "download.xml";
	private static final String DownloadListDir = "/data/data/evratix.android.activity";
	private static final String DownloadTableURL = "https://downloads.example/dict/downloadable_v3.xml";

	/**
	 * Full path of the cached catalogue; it is read by getLocalDownloadList, rewritten by
	 * updateDownloadListXML and deleted when DownloadFragment.isDbFileStale is set.
	 */
	private static final String DownloadTablePath = DownloadListDir + File.separator + DownloadTableName;
	/**
	 * Both directories stay null until the first getOfflineDict worker assigns them from
	 * storageType, so deleteDownloadedFile(DownloadZipDir) is a no-op before any download has
	 * started.
	 */
	public static  String DownloadFileDir = null;
	public static  String DownloadZipDir = null;
	
	/*
	 * add interface to callback
	 */
	public  interface DownloadListCallback
	{
	       /**
	        * Receives the current catalogue, or null when the network is unavailable or no
	        * catalogue could be loaded.
	        */
	       public void getDownloadableListCompleted( DownloadableList _downloadableList);
	}
	
	/*
	 * add interface to callback
	 */
	public  interface DownloadOfflineDictCallback
	{
	       /**
	        * Receives the entity once it is saved and its PhysicalPath points at the extracted .db
	        * file, or null when the network check fails.
	        */
	       public void downloadOfflineDictCompleted(DownloadableEntity _downloadableEntity);
	}
	
	/**
	 * Return values of hasEnoughSDCard; getOfflineDict treats a storageType of 0 (EXTERNAL_OK) as
	 * external storage and any other value as the app's internal data directory.
	 */
	public final static int NO_MEMORY = -1;
	public final static int EXTERNAL_OK = 0;
	public final static int INTERNAL_OK = 1;
	
	private int storageType = NO_MEMORY ; // -1 no enough memory in SDCard and device; 0 enough memory in SDCard; 1:enough memory in device.

	/*
	 * function to get online downloadable list
	 */
	@SuppressLint("HandlerLeak")
	public void getDownloadableList(boolean isRefresh, final DownloadListCallback downloadListCallback) 
	{
		// A stale flag removes the cached XML before it can be read, and is cleared so the cache
		// written later in this run survives the next call.
		if(DownloadFragment.isDbFileStale)
		{
			File downloadFile=new File(DownloadTablePath);
			if(downloadFile.exists())
				downloadFile.delete();
			DownloadFragment.isDbFileStale=false; // only delete once
		}
		
        // The no-argument Handler binds to the calling thread's Looper, so the worker's completion
        // message runs the callback back on that thread.
        final Handler downloadHandler = 
        		new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				// Sent only by the refresh worker below; the callback then gets whatever list is
				// current, merged or unchanged, possibly null.
				case 4659:
					downloadListCallback.getDownloadableListCompleted(MainActivity.activityInstance.downloadList);
					break;
			default:break;
			}
		}
        	
        };
		
        // While a download is in progress the existing in-memory list is returned untouched, so
        // the entity objects being updated by the download stay the ones shown.
        if(MainActivity.activityInstance.downloadList == null || MainActivity.activityInstance.downloadList.isNullOrEmpty() || (!MainActivity.activityInstance.downloadList.isDownloading())){
        	if(MainActivity.activityInstance.downloadList == null || MainActivity.activityInstance.downloadList.isNullOrEmpty())
        		MainActivity.activityInstance.downloadList = getLocalDownloadList(DownloadTablePath);
        	
        	// The network is consulted only on an explicit refresh or when neither memory nor the
        	// cache yielded entries; otherwise the callback runs synchronously with the local
        	// list.
        	if(isRefresh==true || MainActivity.activityInstance.downloadList == null || MainActivity.activityInstance.downloadList.isNullOrEmpty())
        	{
        		// checkNetwork has already shown a toast in this case, and the callback gets null.
        		if(!checkNetwork(mContext))
        			downloadListCallback.getDownloadableListCompleted(null);
        		else {
        			new Thread(new Runnable() {						
								@Override
								public void run() {
									DownloadableList downloadableList = getOnlineDownloadList(DownloadTableURL);
        							// The online list replaces nothing unless it has entries, and
        							// either no local list exists or its LatestDate differs from
        							// the online one, e.g. local "A" versus online "B".
        							if((downloadableList != null)&&(!downloadableList.isNullOrEmpty())&&((MainActivity.activityInstance.downloadList == null )||(MainActivity.activityInstance.downloadList.isNullOrEmpty() ||(MainActivity.activityInstance.downloadList != null && !MainActivity.activityInstance.downloadList.isNullOrEmpty() && !MainActivity.activityInstance.downloadList.getUpdateDate().equals(downloadableList.getUpdateDate()))))){
        								MainActivity.activityInstance.downloadList = merge(MainActivity.activityInstance.downloadList, downloadableList);
        								updateDownloadListXML(DownloadListDir, DownloadTableName, MainActivity.activityInstance.downloadList);
        							}						
									// The message is sent even when the fetch failed, so the
									// callback always fires once per refresh.
									Message msg = new Message();
				    				msg.what = 4659;
				    				downloadHandler.sendMessage(msg);
								}
        					}).start();
        		}
        	}
        	else
        		downloadListCallback.getDownloadableListCompleted(MainActivity.activityInstance.downloadList);
        }
        else
        	downloadListCallback.getDownloadableListCompleted(MainActivity.activityInstance.downloadList);
	}
	
	/**
	 * Returns false and shows a toast only when DictUtil reports NO_NET; every other network type
	 * counts as usable.
	 */
	public boolean checkNetwork(Context context){
		int networkType = DictUtil.getNetworkType(context);
		boolean isNetworkOK = true;
		if(networkType == Const.Web_State.NO_NET){
			Toast.makeText(context, UIString.getUIString(UIString.StrIndex.Web_Err), Toast.LENGTH_SHORT).show();
			isNetworkOK = false;
		}
		return isNetworkOK;
	}
	
	
	/**
	 * Parses the cached catalogue: the root's LatestDate child becomes the list date, and each
	 * DownloadableItem child becomes one entity. Returns null for a missing path or file, or on
	 * parse and IO errors.
	 */
	private DownloadableList getLocalDownloadList(String downloadListPath) {
		if(downloadListPath == null || downloadListPath.isEmpty())
			return null;
		File downloadXML = new File(downloadListPath);
		if (!downloadXML.exists())
			return null; 
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		InputStream inPutStream;
		try {
			inPutStream = new FileInputStream(downloadListPath);
			db = dbf.newDocumentBuilder();
			Document dom = db.parse(inPutStream);
			Element docElement = dom.getDocumentElement();
			NodeList nlst = docElement.getChildNodes();
			List<DownloadableEntity> downloadableList = new ArrayList<DownloadableEntity>();
			String latestDate = new String();
			// Text and whitespace children also appear in this list; their names match neither
			// tag, so they are skipped.
			for (int i =0; i <nlst.getLength(); i++) {
				Node node = nlst.item(i);
				if (node.getNodeName().equals("LatestDate")) {
					latestDate = node.getTextContent();
				} else if (node.getNodeName().equals("DownloadableItem")) {
					NodeList downloadableNodeList = node.getChildNodes();							
					String GUID = null, DisplayName = null, URLPictrue = null, actualSize = null, URLDownload = null, Description = null;
					float CompressSizeM = 0, SizeM = 0;
					int VersionName = 0;
					boolean IsSaved = false;
					int WordCount = 0;
					String PhysicalPath = "";
					for (int j = 0; j < downloadableNodeList.getLength(); j++) {
						String subNodeName = downloadableNodeList.item(j).getNodeName();
						String subNodeValue = downloadableNodeList.item(j).getTextContent();
						if (subNodeName.equals("GUID")) {
							GUID = subNodeValue;
						} else if (subNodeName.equals("VersionName")) {
							// Integer.parseInt and Float.parseFloat throw NumberFormatException on
							// non-numeric text, which none of the catch clauses below handle, so
							// it reaches the caller.
							VersionName = Integer.parseInt(subNodeValue);
						} else if (subNodeName.equals("DisplayName")) {
							DisplayName = subNodeValue;
						} else if (subNodeName.equals("URLPictrue")) {
							URLPictrue = subNodeValue;
						}  else if(subNodeName.equalsIgnoreCase("actualSize")){
							actualSize = subNodeValue;
						}else if (subNodeName.equals("URLDownload")) {
							URLDownload = subNodeValue;
						} else if (subNodeName.equals("CompressSizeM")) {
							CompressSizeM = Float.parseFloat(subNodeValue);
						} else if (subNodeName.equals("SizeM")) {
							SizeM = Float.parseFloat(subNodeValue);
						} else if (subNodeName.equals("WordCount")) {
							WordCount = Integer.parseInt(subNodeValue);
						} else if (subNodeName.equals("Description")) {
							Description = subNodeValue;
						} else if (subNodeName.equals("IsSaved")) {
							IsSaved = Boolean.valueOf(subNodeValue);
						} else if (subNodeName.equalsIgnoreCase("PhysicalPath")) {
							PhysicalPath = subNodeValue;
						} 
						
					}
					
					// Tags missing from an item leave their defaults: null strings, zero numbers,
					// IsSaved false and an empty PhysicalPath.
					DownloadableEntity downloadItem = new DownloadableEntity(GUID, DisplayName, URLPictrue, URLDownload, CompressSizeM, SizeM, Description, VersionName, IsSaved, WordCount, PhysicalPath,actualSize);
					downloadableList.add(downloadItem);
				
					
				}
			}
			// latestDate starts as an empty string, so a file without LatestDate yields "" rather
			// than null, and merge can still call equals on it.
			DownloadableList downloadedList = new DownloadableList(downloadableList, latestDate);
			inPutStream.close();
			return downloadedList;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same parsing as the local reader, but IsSaved and PhysicalPath are not read. Every entity
	 * starts unsaved with an empty path, and local install state survives only through merge.
	 * Returns null when the response is not HTTP 200 or on any parse or IO error.
	 */
	private DownloadableList getOnlineDownloadList(String downloadURL) {
		// Create a url connection object to get the url
		if(downloadURL == null || downloadURL.isEmpty())
			return null;
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		HttpURLConnection urlConn;
		try {
			URL url = new URL(downloadURL);	
			urlConn = (HttpURLConnection) url.openConnection();
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inPutStream = urlConn.getInputStream();
				db = dbf.newDocumentBuilder();
				// external entities and DTDs named by the list are read as empty, never fetched
				db.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				Document dom = db.parse(inPutStream);
				Element docElement = dom.getDocumentElement();
				NodeList nlst = docElement.getChildNodes();
				List<DownloadableEntity> downloadableList = new ArrayList<DownloadableEntity>();
				String latestDate = new String();
				for (int i =0; i <nlst.getLength(); i++) {
					Node node = nlst.item(i);
					if (node.getNodeName().equals("LatestDate")) {
						latestDate = node.getTextContent();
					} else if (node.getNodeName().equals("DownloadableItem")) {
						NodeList downloadableNodeList = node.getChildNodes();							
						String GUID = null, DisplayName = null, URLPictrue = null, URLDownload = null, Description = null;
						float CompressSizeM = 0, SizeM = 0;
						int VersionName = 0;							
						int WordCount = 0;
						String actualSize = null;
						for (int j = 0; j < downloadableNodeList.getLength(); j++) {
							String subNodeName = downloadableNodeList.item(j).getNodeName();
							String subNodeValue = downloadableNodeList.item(j).getTextContent();
							if (subNodeName.equals("GUID")) {
								GUID = subNodeValue;
							} else if (subNodeName.equals("VersionName")) {
								VersionName = Integer.parseInt(subNodeValue);
							} else if (subNodeName.equals("DisplayName")) {
								DisplayName = subNodeValue;
							} else if (subNodeName.equals("URLPictrue")) {
								URLPictrue = subNodeValue;
							} else if (subNodeName.equals("URLDownload")) {
								URLDownload = subNodeValue;
							} else if (subNodeName.equals("CompressSizeM")) {
								CompressSizeM = Float.parseFloat(subNodeValue);
							} else if (subNodeName.equals("SizeM")) {
								SizeM = Float.parseFloat(subNodeValue);
							} else if (subNodeName.equals("WordCount")) {
								WordCount = Integer.parseInt(subNodeValue);
							} else if (subNodeName.equals("Description")) {
								Description = subNodeValue;
							} else if(subNodeName.equalsIgnoreCase("actualSize")){
								actualSize = subNodeValue;
							}
							
						}
						// false and "" mark the entry as not yet downloaded.
						DownloadableEntity downloadItem = new DownloadableEntity(GUID, DisplayName, URLPictrue, URLDownload, CompressSizeM, SizeM, Description, VersionName, false, WordCount, "",actualSize);
						downloadableList.add(downloadItem);
					} 
				}
				DownloadableList downloadedList = new DownloadableList(downloadableList, latestDate);
				return downloadedList;
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Combines the cached and online catalogues by GUID. Online order comes first and local-only
	 * entries are appended. For a GUID in both lists the online entity wins only when its
	 * VersionName is strictly higher; otherwise the local one, with its saved path, is kept.
	 */
	public DownloadableList merge(DownloadableList downloadedList, DownloadableList onlineDownloadList){
		if((downloadedList==null || downloadedList.isNullOrEmpty()) && ((onlineDownloadList==null || onlineDownloadList.isNullOrEmpty())))
			return null;
		if(downloadedList == null || downloadedList.isNullOrEmpty())
			return onlineDownloadList;
		if(onlineDownloadList == null || onlineDownloadList.isNullOrEmpty())
			return downloadedList;
		// Equal LatestDate values mean nothing changed online, so the local list, including its
		// install state, is returned as is.
		if(downloadedList.getUpdateDate().equals(onlineDownloadList.getUpdateDate()))
			return downloadedList;
		// The result starts as a copy of the online list so matched local entries can overwrite by
		// the same index j.
		DownloadableList downloadList = new DownloadableList();
		for(int n= 0; n<onlineDownloadList.size(); n++){
			downloadList.add(onlineDownloadList.get(n));
		}
		for(int i = 0; i<downloadedList.size(); i++){
			int j = 0;
			for(j=0; j<onlineDownloadList.size(); j++){
				if(downloadedList.get(i).getGUID().equals(onlineDownloadList.get(j).getGUID())){
					// Example: local A v1 (saved) and C v3, online A v2 and B v1. Slot 0 keeps
					// online A v2 because 1 < 2, and C is appended, giving [A v2, B v1, C v3].
					// With equal versions, local A would stay in slot 0.
					boolean isDownloadOlder = (downloadedList.get(i).getVersionName()<onlineDownloadList.get(j).getVersionName()); 
					DownloadableEntity tempDownloadable = isDownloadOlder? onlineDownloadList.get(j):downloadedList.get(i);
					downloadList.set(j, tempDownloadable);
					break;
				}
			}
			// j reaches size only when the inner loop found no matching GUID, i.e. the local entry
			// is no longer offered online.
			if(j>=onlineDownloadList.size()){
				downloadList.add(downloadedList.get(i));
			}
		}
		
		return downloadList;
	}
	
	/**
	 * Rewrites the whole catalogue file in the tag layout that getLocalDownloadList parses, so the
	 * two must change together. Nothing is written when any argument is empty, which keeps an
	 * existing cache from being overwritten with an empty list.
	 */
	public void updateDownloadListXML(String downloadListDir, String downloadListFileName, DownloadableList downloadedList) {
				
		if((downloadListDir == null || downloadListFileName == null || downloadListDir.isEmpty() || downloadListFileName.isEmpty()) || (downloadedList == null || downloadedList.isNullOrEmpty()))
			return;
		File dir = new File(downloadListDir);
		// mkdir creates only the last path segment.
		if (!dir.exists())
			dir.mkdir();
		String downloadedListPath = downloadListDir + File.separator + downloadListFileName;
		File downloadedListFile = new File(downloadedListPath);
		// The document is built fully in memory and written in one call; the FileWriter has
		// already truncated the file, so an IOException mid-write leaves it partial.
		StringBuilder downloadListInfo = new StringBuilder();
		try {
			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(downloadedListFile));
			downloadListInfo.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			downloadListInfo.append("<DownloadableList>\n");
			// Numeric and boolean fields are appended raw, since their text can't contain markup,
			// and string fields go through escapeXml.
			downloadListInfo.append("<LatestDate>" + escapeXml(downloadedList.getUpdateDate()) + "</LatestDate>\n");
					
			for (DownloadableEntity downloadItem : downloadedList.getDownloadableList()) {
				downloadListInfo.append("<DownloadableItem>\n");
				downloadListInfo.append("<GUID>" + escapeXml(downloadItem.getGUID()) + "</GUID>\n");
				downloadListInfo.append("<VersionName>" + downloadItem.getVersionName() + "</VersionName>\n");
				downloadListInfo.append("<DisplayName>" + escapeXml(downloadItem.getDisplayName()) + "</DisplayName>\n");
				downloadListInfo.append("<URLPictrue>" + escapeXml(downloadItem.getUrlPicture()) + "</URLPictrue>\n");
				downloadListInfo.append("<URLDownload>" + escapeXml(downloadItem.getUrlDownload()) + "</URLDownload>\n");
				downloadListInfo.append("<CompressSizeM>" + downloadItem.getCompressSizeM() + "</CompressSizeM>\n");
				downloadListInfo.append("<SizeM>" + downloadItem.getSizeM() + "</SizeM>\n");
				downloadListInfo.append("<WordCount>" + downloadItem.getWordCount() + "</WordCount>\n");
				downloadListInfo.append("<Description>" + escapeXml(downloadItem.getDescription()) + "</Description>\n");
				downloadListInfo.append("<IsSaved>" + downloadItem.isSaved() + "</IsSaved>\n");
				downloadListInfo.append("<PhysicalPath>" + escapeXml(downloadItem.getPhysicalPath()) + "</PhysicalPath>\n");
				downloadListInfo.append("<ActualSize>" + escapeXml(downloadItem.getActualSize()) + "</ActualSize>\n");
				downloadListInfo.append("</DownloadableItem>\n");
			}
			downloadListInfo.append("</DownloadableList>");
			bufferedWriter.write(downloadListInfo.toString());
			bufferedWriter.flush();
			bufferedWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// escape markup characters so that text values keep the written file well-formed
	private static String escapeXml(Object value) {
		// String.valueOf turns a null field into the text "null", which is written out and read
		// back as that literal string; e.g. "a<b & c" becomes "a&lt;b &amp; c".
		String text = String.valueOf(value);
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/*
	 * function to download offline dictionary
	 */
	@SuppressLint("HandlerLeak")
	public boolean getOfflineDict(final DownloadableEntity entity, final Context context, final DownloadOfflineDictCallback downloadOfflineDictCallback) 
	{
        // Every message clears isDownloading. 288 does nothing else. 289 marks the entity failed
        // (complete length -1) and toasts the text in msg.obj. 290 only shows the long extracting
        // notice.
        final Handler downloadHandler = 
        		new Handler(){
        		@Override
				public void handleMessage(Message msg) {
					MainActivity.activityInstance.isDownloading = false;
					switch(msg.what)
					{
						case 288:
							break;
						case 289:
							// -1 is the failure marker left on the entity; isCompleteDownload
							// compares completeLength against downloadLength.
							entity.setCompleteLength(-1);
							if(msg.obj != null)
								Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
							break;
						case 290:
							Toast.makeText(context, "必应词典正在解压文件，请耐心等待。。。", Toast.LENGTH_LONG).show();
							
							break;
					}
				}

				};
			
			// Returns false after reporting null through the callback; otherwise the work runs on
			// a new thread and true only means it was started.
			if(!checkNetwork(mContext)){
					MainActivity.activityInstance.isDownloading = false;
					entity.setCompleteLength(-1);
					downloadOfflineDictCallback.downloadOfflineDictCompleted(null);
			}else {
							new Thread(new Runnable() {						
								@Override
								public void run() {
									// Clearing saved state first makes downloadOfflineDict's
									// already-downloaded check pass, and leaves the entity unsaved
									// if anything below fails.
									entity.setSaved(false);
									entity.setPhysicalPath("");
									Message msg = new Message();
				    				msg.what = 289;														
									// sb collects error text for the failure toast. On success it
									// ends up holding only the extracted file path that unZip
									// appends, because the download step writes to it only on
									// failure.
									StringBuffer sb = new StringBuffer();
									//check download memory
									if(storageType==0)
										DownloadZipDir=Environment.getExternalStorageDirectory().getAbsolutePath()+"/data/evratix.android.activity/zip";
									else
										DownloadZipDir="/data/data/evratix.android.activity/zip";
									// Example: with storageType 1 and file name "en.zip", the
									// archive is written to /data/data/…/zip/en.zip.
									String zipPath = DownloadZipDir + File.separator + entity.getFileName();
									boolean result = downloadOfflineDict(entity, zipPath, sb);
		
									// Sent before extraction starts, so isDownloading is already
									// cleared on the UI thread while unZip is still running.
									if(result){
										if(storageType==0)
											DownloadFileDir=Environment.getExternalStorageDirectory().getAbsolutePath()+"/data/evratix.android.activity/dict";
										else
											DownloadFileDir="/data/data/evratix.android.activity/dict";
         								//start decompress
           								downloadHandler.sendEmptyMessage(290);
           								entity.setPhysicalPath("");
           								// unZip deletes the archive itself after a successful
           								// extraction.
           								if (unZip(zipPath, DownloadFileDir, sb)) {
           									entity.setSaved(true);
           									// The database path is derived from the archive name,
           									// e.g. "en.zip" becomes DownloadFileDir/en.db. This
           									// assumes the archive's entry carries that name, while
           									// unZip writes the entry under its own name.
           									entity.setPhysicalPath(DownloadFileDir+ File.separator + entity.getFileName().replace(".zip", ".db"));
           									// The callback runs on this worker thread, not through
           									// the Handler.
           									downloadOfflineDictCallback.downloadOfflineDictCompleted(entity);
           									updateDownloadListXML(DownloadListDir, DownloadTableName, MainActivity.activityInstance.downloadList);
           									// Opens the file unZip actually wrote, taken from sb,
           									// under the entity's GUID.
           									openNewOfflineDict(sb.toString(),entity.getGUID());
        								} else {
           									entity.setSaved(false);
           									// Both failure branches remove the archive and send
           									// 289 with the collected message; an empty sb makes
           									// the toast show an empty string, since msg.obj is
           									// never null here.
           									File file = new File(zipPath);
           									file.delete();
           									msg.obj = sb.toString();
           									downloadHandler.sendMessage(msg);
           								}
           							} else {
           								/*add file clean*/
           								File file = new File(zipPath);
           								if(file.exists())
           									file.delete();
           								msg.obj = sb.toString();
           								downloadHandler.sendMessage(msg);
           								
           							}
								}
							}).start();
				
			return true;
		
		}
			return false;
	}
	
	/**
	 * Downloads the entity's URL into zipPath and updates the entity's completeLength as bytes
	 * arrive. Returns false with a message in sb for a null entity, an already-saved entity or an
	 * empty URL. Returns false with no message on any connection or write error.
	 */
	private boolean downloadOfflineDict(DownloadableEntity entity, String zipPath, StringBuffer sb) {
		try {
			if(entity == null){
				sb.append("木有要下载的内容！");
				return false;
			}
			if(entity.isSaved()){
				sb.append("该文件已经下载！");
				return false;
			}
			if((entity.getUrlDownload() == null) || (entity.getUrlDownload().isEmpty())){
				sb.append("URL有误！");
				return false;
			}
			// mkdirs creates the whole zip directory chain, including parents under external
			// storage.
			File dir = new File(DownloadZipDir);
			if(!dir.exists())
				dir.mkdirs();
		
		} catch (Exception e) {
			return false;
		}			
  
		try {
			URL url = new URL(entity.getUrlDownload());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect phase has a 5-second timeout; reads have none set here.
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept-Language", "zh-cn");
			conn.setRequestProperty("Charset", "UTF-8");
			InputStream inStream = conn.getInputStream();
			File file = new File(zipPath);
			// Any earlier partial file is removed so the new download starts from an empty file.
			file.delete();
			if(!file.exists())
				file.createNewFile();
			FileOutputStream fos = new FileOutputStream(zipPath);
			byte[] buffer = new byte[1024*2];
			int hasRead = 0;
			int length = 0;
			// completeLength is cumulative, e.g. three full 2048-byte reads leave it at 6144, so a
			// progress view can compare it to the expected length.
			while ((hasRead = inStream.read(buffer)) != -1) {
				fos.write(buffer, 0, hasRead);
				length += hasRead;
				entity.setCompleteLength(length);
			}
			fos.close();
			inStream.close();
			return true;
		}catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			return false;
		}
				
	}

	/**
	 * The only setter of storageType, which getOfflineDict reads to choose external or internal
	 * directories.
	 */
	public void setStorageType(int storageType){
		this.storageType = storageType;
	}
	/**
	 * Checks external storage first, then the app's internal data directory, and returns
	 * EXTERNAL_OK, INTERNAL_OK or NO_MEMORY, showing a toast when neither has room. offlineSize is
	 * compared in megabytes.
	 */
	public int hasEnoughSDCard(float offlineSize){
		int result = NO_MEMORY;
		long blockSize = 0;
        long availableBlocks = 0;
        StatFs statFs;
        float memory;
		String sdStatus = Environment.getExternalStorageState();//判断SDCard是否已经插入
		
		if(sdStatus.equals(Environment.MEDIA_MOUNTED)) {//检测sd是否可用
			String sdCard = Environment.getExternalStorageDirectory().getPath();
			statFs = new StatFs(sdCard);
			blockSize = statFs.getBlockSize();
            availableBlocks = statFs.getAvailableBlocks();
            if(availableBlocks > 0) {             
                // The long division truncates to whole megabytes, e.g. 10000 blocks × 4096 bytes =
                // 40,960,000 bytes gives 39, not 39.06.
                memory = availableBlocks * blockSize / (1024 * 1024);
                if(memory > offlineSize)
                	result = EXTERNAL_OK;
            }
		}
		// -1 is NO_MEMORY; internal storage is tried only when external storage is unmounted or
		// too small.
		if(result == -1){
			statFs = new StatFs("/data/data/evratix.android.activity");
			blockSize = statFs.getBlockSize();
            availableBlocks = statFs.getAvailableBlocks();
            if(availableBlocks > 0) {             
                memory = availableBlocks * blockSize / (1024 * 1024);
                if(memory > offlineSize)
                	result = INTERNAL_OK;
            }
		}
		if(result == -1)
			Toast.makeText(mContext, "空间不够！", Toast.LENGTH_SHORT).show();
		 return result;   
	}
	
	/**
	 * Extracts only the first entry of the archive into dirPath, appends the written file's
	 * absolute path to sb, and deletes the archive on success. An archive with no entries still
	 * returns true and is deleted, with nothing appended.
	 */
	private boolean unZip(String zipFilePath, String dirPath, StringBuffer sb){
		if(zipFilePath == null || dirPath == null || zipFilePath.trim().isEmpty() || dirPath.trim().isEmpty()){
			sb.append("解压路径有误！");
			return false;
		}
		File zipFile = new File(zipFilePath);
		if(!zipFile.exists())
			return false;
		if(!zipFile.isFile())
			return false;
		String outputPath = "";
		try {
			// The entry name comes from the ZipInputStream, while its bytes are read through
			// ZipFile.getInputStream.
			ZipFile zip = new ZipFile(zipFile);
			ZipInputStream zipInput  = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry tempEntry = null;
			tempEntry = zipInput.getNextEntry();
			if(tempEntry != null) {
				String entryName = tempEntry.getName();
				File dir = new File(dirPath);
				if(!dir.exists())
					dir.mkdirs();
				File file = new File(dirPath + File.separator + entryName);
				String dirCanonicalPath = dir.getCanonicalPath();
				// Canonical paths resolve ".." segments, so an entry such as "../x.db" resolves
				// outside dirPath and is refused through the IOException branch.
				if (!file.getCanonicalPath().startsWith(dirCanonicalPath + File.separator))
					throw new IOException("Zip entry is outside of the target directory: " + entryName);
				// The caller later reads this path out of sb to open the database.
				sb.append(file.getAbsolutePath());
				outputPath = file.getAbsolutePath();
				if(file.exists()){
					file.delete();
					file.createNewFile();
				}
				OutputStream os = new FileOutputStream(file);
				byte[] buffer = new byte[1024*2];
				int length = 0;
				InputStream tempInput = zip.getInputStream(tempEntry);
			
				// The loop stops at -1 at end of entry; a zero-length read would also end it.
				while((length = tempInput.read(buffer))> 0) {
					os.write(buffer, 0, length);				
				}
				
				tempInput.close();
				os.close();
			}

			zipInput.close();
			
			if(zipFile.exists())
				zipFile.delete();
			
			return true;
		}catch(OutOfMemoryError e){
			sb.append("解压缩失败， 请确保存储卡空间足够");
			new File(outputPath).delete();
			e.printStackTrace();
			return false;
		}catch (IOException e) {
			new File(outputPath).delete();
			sb.append("解压缩失败");
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * delete download file
	 * @param FilePath
	 */
	public static void deleteDownloadedFile(String FilePath) {  
		// Deletes a file, or a directory tree depth-first; null, blank or missing paths are
		// ignored.
		if(FilePath == null || FilePath.trim().isEmpty()) 
			return;
	    File file = new File(FilePath);  
	    if(!file.exists())
	    	return;
	    if(file.isFile()) {
	    	file.delete();
	    }  
	    else if (file.isDirectory()){  
	        // Children are removed first because File.delete only succeeds on an empty directory.
	        File[] files = file.listFiles();  
	        for(int i = 0; i < files.length; i++) {  
	        	deleteDownloadedFile(files[i].getPath());  
	        }  
	    }
	    // For a directory this removes it once emptied; for a plain file it repeats the earlier
	    // delete with no further effect.
	    file.delete(); 
	}
	
	/**
	 * Returns false as soon as one entity has received fewer bytes than its expected length.
	 */
	public static boolean isCompleteDownload() {//if == null return true
		if(MainActivity.activityInstance.downloadList == null || MainActivity.activityInstance.downloadList.isNullOrEmpty())
			return true;
		
		for(DownloadableEntity entity : MainActivity.activityInstance.downloadList.getDownloadableList())
			if(entity.getCompleteLength() < entity.getDownloadLength())
				return false;
		return true;
	}
	
	/**
	 * While a download runs, the user must confirm before the partial archives are deleted and the
	 * activity finishes; otherwise the zip directory is cleared at once.
	 */
	public static void showdDeleteDownloadDlg() {
		if (MainActivity.activityInstance.isDownloading) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MainActivity.activityInstance);
			builder.setIcon(R.drawable.icon);
			builder.setTitle("还有工作没完成哦！退出将删除已下载内容！");

			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
			// Cancel only closes the dialog, leaving files and the activity as they are.
			builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
							deleteDownloadedFile(DownloadListManager.DownloadZipDir);
							MainActivity.activityInstance.finish();
					}
				});
			builder.show();
		} else {
			deleteDownloadedFile(DownloadListManager.DownloadZipDir);
		}	
	}
	
	
	/**
	 * Creates the local dictionary database holder on first use, then opens the newly extracted
	 * file under the dictionary's GUID.
	 */
	private void openNewOfflineDict(String newPhysicalPath, String databaseGuid){
		if(MainActivity.activityInstance.locDictDB == null)
			MainActivity.activityInstance.locDictDB = LocDictionaryDB.getLocDictionaryDB(mContext);
		MainActivity.activityInstance.locDictDB.openDB(newPhysicalPath, databaseGuid,mContext);
	}
	
	
}

/*
 * Pushes notebook and word changes for the signed-in user to a remote notebook service, and pulls
 * notebooks back from it. Every call is a form-encoded POST to the same endpoint, and a method
 * parameter selects the action. syncWordsToCloud and deleteWordsFromCloud send word lists in the
 * background and ignore the reply. syncNotebooksFromCloud first fetches the server's notebook list
 * on a worker thread. On that same thread it merges each notebook whose GUID or last-modified time
 * doesn't match local storage, uploads local notebooks the server lacks, and then reloads
 * NotebookManager's lists.
 */
package evratix.android.widget;

import android.content.Context;

import evratix.android.module.login.model.LoginManager;
import evratix.android.utility.DateUtil;
import evratix.android.utility.HttpUtil;
import evratix.android.utility.NotebookStorage;
import evratix.android.utility.NotebookXmlCodec;
import evratix.android.utility.TextUtil;

import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.WordUnit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudSync {

	/**
	 * Every request is posted to BASE_URL + UPDATE_PATH; the action comes from the method field in
	 * the body (updateWord, mergeDict or requestDictInfo), not from the URL.
	 */
	private static String BASE_URL = "https://notebook-sync.example/";
	private static String UPDATE_PATH = "FreshWords/Update";
	
	/**
	 * Called on the worker thread that made the request, so implementations must not touch views
	 * directly.
	 */
	public interface ResponseCallback {
		void onResponse(String response, Context context);
	}

	/**
	 * syncNotebooksFromCloud calls onStatus(1, ...) and then onSuccess after a response that
	 * parses as JSON, or onFailure when parsing throws a JSONException.
	 */
	public interface SyncListener {
		void onFailure();
		void onStatus(int code, String info);
		void onSuccess(Context context);
		void onStart();
	}

	/**
	 * A user counts as signed in only when LoginManager returns a non-null, non-empty user id.
	 */
	private static boolean isLoggedIn(Context context)
	{
		String userid = LoginManager.getInstance(context).getUserId();
		
		return userid != null && !userid.isEmpty();
	}
	
	/**
	 * Does nothing for null arguments or a signed-out user; otherwise serializes the words and
	 * posts them with method=updateWord under the notebook's GUID.
	 */
	public static void syncWordsToCloud(final List<WordUnit> words, final NotebookUnit nb, Context context) {
		if (words == null || nb == null) return;
		
		if (!isLoggedIn(context))
			return;
		
		String userid = LoginManager.getInstance(context).getUserId();
		
		final String postParam = "userID=" + userid + "&method=updateWord&dictTableID=" + nb.getGUID() + "&Data=";
		
		// A fresh NotebookUnit with the same GUID, name and flags carries only the given words, so
		// the XML holds just this batch rather than the whole notebook.
		NotebookUnit targetNB = new NotebookUnit(nb.getGUID(), nb.getDisplayName(), nb.isDeletedFlag(), nb.isIsReadOnly(), nb.isIsDefault(),0);
		targetNB.setWords(words);
		
		String payload = NotebookXmlCodec.toXml(targetNB);
		
		if (payload == null) return;
		
		// The XML is URL-encoded because it travels as the value of the Data form field.
		final String body = postParam  + TextUtil.urlEncode(payload);
		
		if (body != null) {
			// Fire-and-forget: the post runs on its own thread, and the returned text is
			// discarded.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					HttpUtil.securePostForText(BASE_URL + UPDATE_PATH, body, null);
				}
			}).start();
		}
		
	}
	
	/**
	 * Deletion is sent as an update: each word's deleted flag is set in place on the caller's
	 * objects, then the same updateWord post carries them.
	 */
	public static void deleteWordsFromCloud(List<WordUnit> words, NotebookUnit nb, Context context) {
		if (words == null || nb == null) return;
		
		for (WordUnit word : words) {
			word.setDeletedFlag(true);
		}
		
		syncWordsToCloud(words, nb, context);
	}
	
	/**
	 * Blocks on the network, so it must run off the main thread; syncNotebooksFromCloud calls it
	 * from the fetch worker. The server's merged notebook, parsed from the response stream,
	 * overwrites the local file for that GUID.
	 */
	private static void mergeNotebookToCloud(String guid, NotebookUnit nb, Context context) {	
		
		String userid = LoginManager.getInstance(context).getUserId();
		
		final String param = "userID=" + userid + "&method=mergeDict&dictTableID=" + guid;
		
		String data = NotebookXmlCodec.toXml(nb);
				
		if (guid == null) return;
		
		String postParam0 = param;

		// With a null notebook no Data field is sent, so the request names only the GUID to merge.
		if (nb != null)
			postParam0 = postParam0 + "&Data=" + TextUtil.urlEncode(data);
		
		final String postParam = postParam0;
				
		if (postParam != null) {
			InputStream in = HttpUtil.openSecurePostStream(BASE_URL + UPDATE_PATH, postParam, null);
			
			if (in != null)
			{
				NotebookStorage.save(guid, NotebookXmlCodec.parseNotebook(in), context);
			}
		}
	}
	
	/**
	 * Asks the server for its notebook list as JSON, then hands the raw text to the callback on
	 * the worker thread; the text may be null if the post fails.
	 */
	public static void fetchNotebookInfo(final ResponseCallback callback, final Context context) {
	
		String userid = LoginManager.getInstance(context).getUserId();
		
		String param = "userID=" + userid + "&method=requestDictInfo&format=json";

		final String postParam = param;
		
		if (postParam != null) {

			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String info = HttpUtil.securePostForText(BASE_URL + UPDATE_PATH, postParam, null);	
										
					if (callback != null) {
						callback.onResponse(info, context);
					}
				}
			}).start();
		}		
		
	}
		
	/**
	 * Reconciles local notebooks with the server's list. For example, a local notebook whose
	 * stored time equals the server's time is skipped, one whose time differs is merged, and a
	 * local GUID the server never lists is uploaded afterwards.
	 */
	public static void syncNotebooksFromCloud(final Context context, final SyncListener listener) {
		fetchNotebookInfo(new ResponseCallback() {		
			@Override
			public void onResponse(String response, Context context) {
				try {
					/*
						NotebookUnit -> 
						NotebookInfoList -> NotebookInfo [] ?
					*/
										
					JSONObject jo = new JSONObject(response);
								
					List<NotebookUnit> units = NotebookManager.getInstance(context).getNotebooks();
					List<NotebookUnit> cmpUnits = new ArrayList<NotebookUnit>();
								
					if (jo != null) {
						
						// Expected shape: NotebookUnit holds NotebookCount and NotebookInfoList,
						// and NotebookInfoList.NotebookInfo is either one object or an array of
						// objects, each with NotebookID and LastModifiedTime.
						JSONObject nbUnit = jo.optJSONObject("NotebookUnit");
						
						if (nbUnit != null) {
							JSONObject nbInfos = nbUnit.optJSONObject("NotebookInfoList");
												
							if (nbInfos != null && nbUnit.getInt("NotebookCount") > 0)
							{
								JSONArray nbInfosJSON  = new JSONArray();
								
								// a single entry arrives as an object instead of an array
								Object nbInfoObject = nbInfos.opt("NotebookInfo" );

								if (nbInfoObject != null)
								{
									if (nbInfoObject instanceof JSONArray)
									{
										nbInfosJSON =  (JSONArray) nbInfoObject;
									} else if (nbInfoObject instanceof JSONObject)
									{
										nbInfosJSON.put((JSONObject) nbInfoObject);
									}
								}
								
								if (nbInfosJSON != null && nbInfosJSON.length() > 0) {
									for (int i = 0; i < nbInfosJSON.length(); i ++) {
										
										JSONObject nbInfo = null;
										
										// A one-element array, including the wrapped single
										// object, is read by index 0; longer arrays are read by i.
										if (nbInfosJSON.length() == 1)
											nbInfo = (JSONObject) nbInfosJSON.get(0);
										else
											nbInfo = nbInfosJSON.getJSONObject(i);
										
										if (nbInfo != null) {
											String guid = nbInfo.optString("NotebookID");
											long lastModifiedTime = DateUtil.parseUtcTimestamp(nbInfo.optString("LastModifiedTime"));	
											
											// The local stored copy is what gets uploaded when a
											// merge is needed, and it may be null when this GUID
											// has no local file.
											NotebookUnit clientUnit = NotebookStorage.load(guid, context);
											
											if (units != null)
											{
												boolean find = false;
												NotebookUnit unit = null;
												
												for (int j = 0; j < units.size(); j++)
												{												
													unit = units.get(j);
													
													
													if (unit.getGUID().equals(guid))
													{
														cmpUnits.add(unit);
														find = true;
														break;
													} 
												}
												
												// exists

												if (find && unit.getLastModifiedTime().equals(lastModifiedTime))
												{
				
												} else {
													// After the scan, unit holds the last list element
													// when nothing matched, so find must be checked
													// before comparing times.
													mergeNotebookToCloud(guid, clientUnit, context);
												}
												
												
											} else {
												
												mergeNotebookToCloud(guid, clientUnit, context);
											}																							
																						
										}
									}
								}
								
							}
						}
						
						if (listener != null) {
							listener.onStatus(1, "synced from cloud");
						}
					}
					
					// upload local notebooks the cloud does not know yet
					if (units != null &&  units.size() > 0)
					{
						for (int i = 0; i < units.size(); i++)
						{
							NotebookUnit unit = units.get(i);
							// Local notebooks matched to a server GUID were collected in cmpUnits;
							// any others are unknown to the server and get merged up.
							if (!cmpUnits.contains(unit))
							{
								mergeNotebookToCloud(unit.getGUID(), unit, context);
							}
						}
					}
					
					// Rebuilds the manager's lists from storage so they show the merged files;
					// units is the same list object and is refilled in place.
					NotebookManager.getInstance(context).reload();
					
					if (listener != null)
						listener.onSuccess(context);					
					
				} catch (JSONException e) {							
					if (listener != null)
						listener.onFailure();
					e.printStackTrace();
				}
			}
			
		}, context);
		
	}
	
	
}

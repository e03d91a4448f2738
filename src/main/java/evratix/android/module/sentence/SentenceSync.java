/*
 * Moves sentence books between local storage and a remote service. Every request is a form-encoded
 * POST to one URL, with a method parameter choosing the operation and a book serialized as
 * URL-encoded XML in the data field. uploadSentences and deleteSentences push a subset of a book's
 * sentences on a background thread and ignore the reply. syncBooks drives a full sync:
 * fetchBookInfo starts one thread per book type, and each reply runs a callback. That callback
 * pulls changed server books through mergeBook, which saves the server's answer via
 * SentenceBookStore, then pushes local books the server did not list and reloads
 * SentenceBookManager.
 */
package evratix.android.module.sentence;

import android.content.Context;

import evratix.android.module.login.model.LoginManager;
import evratix.android.utility.DateUtil;
import evratix.android.utility.HttpUtil;
import evratix.android.utility.TextUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SentenceSync
{
    private static String serverBase = "https://api.example/";
    /**
     * Every call posts to serverBase plus this endpoint; the method parameter, not the path,
     * selects the operation.
     */
    private static String updateEndpoint = "Sentence/Update";
    
    private static boolean isLoggedIn(Context context)
    {
        // Check login status
        String uid = LoginManager.getInstance(context).getUserId();
        // Logged in means LoginManager reports a non-empty user id.
        if (uid == null || uid.isEmpty()) {
            return false;
        }
        
        return true;
    }

    /**
     * 上传生词本中的例句
     * @param sentences
     * @param book
     * @param context
     */                                     
    public static void uploadSentences(List<Sentence> sentences, SentenceBook book, Context context)
    {
    	// Null inputs and logged-out users return quietly with nothing sent.
    	if(sentences == null || book == null) return;
    	
        if (!isLoggedIn(context)) {
            return;
        }
        
        String uid = LoginManager.getInstance(context).getUserId();
        
        String senType = sentenceTypeParam(book.getType());
        final String method = "updateDict";

        // parameters of http post
        String pListName = "data";
        // Only the data value is URL-encoded below; the other values are concatenated as they
        // stand. The string ends with "data=" so the encoded XML can be appended directly.
        String dataQueryString = "userID=" + uid + 
        			"&sentenceType=" + senType +
        			"&method=" + method + 
        			"&dictTableID=" + book.getGUID() + 
        			"&" + pListName + "=";

        // A new book copies the original's identity fields with a trailing 0 and then holds only
        // the given sentences, so the XML carries just these sentences rather than the whole book.
        final SentenceBook out = new SentenceBook(book.getGUID(), 
								book.getDisplayName(),
								book.isDeletedFlag(),
								book.getType(), 
					        	book.isIsDefault(),
					        	0);
        
        out.setSentences(sentences);
        final String xml = SentenceBookXml.toXml(out);
        if (null == xml) {
            return;
        }
        
        final String payload = dataQueryString + TextUtil.urlEncode(xml);
        if (null == payload) {
            return;
        }
        
        // The post runs on a new thread so the caller is not blocked; the response is discarded
        // and no completion is reported.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                String url = serverBase + updateEndpoint;

                HttpUtil.securePostForText(url, payload, null);
            }
        }).start();
    }

    private static String sentenceTypeParam(String type)
    {
        String senType;

        // SampleSentenceBook maps to "samplesentences". DailySentenceBook and any other value
        // parse returns fall into the shared default branch and give "dailysentences".
        switch (SentenceBook.SentenceBookType.parse(type)) {
        case DailySentenceBook:
        default:
            senType = "dailysentences";
            break;
        case SampleSentenceBook:
            senType = "samplesentences";
            break;
        }

        return senType;
    }

    public static void deleteSentences(List<Sentence> sentences, SentenceBook book, Context context)
    {
        if (sentences == null || book == null) {
            return;
        }

        // Mark each sentence as deleted
        for (Sentence s:sentences) {
            // The flags are set on the caller's own Sentence objects, so they stay marked after
            // the call; a deletion reaches the server as an upload of flagged sentences.
            s.setDeletedFlag(true);
        }

        uploadSentences(sentences, book, context);
    }

    /**
     * 下载并合并生词本或者例句生词本
     * @param id
     * @param book
     * @param type
     * @param context
     */
    private static void mergeBook(String id, SentenceBook book, 
							String type, Context context)
    {
        String senType, queryStr = "", dataQueryString = "";

        // A null id aborts. Unlike uploadSentences, this method does no login check.
        if(id == null) return;
        
        String uid = LoginManager.getInstance(context).getUserId();
        senType = sentenceTypeParam(type);

        final String method = "mergeDict";
        dataQueryString = "userID=" + uid + 
                "&sentenceType=" + senType + 
                "&method=" + method + 
                "&dictTableID=" + id; 

        // parameters of http post
        String pListName = "data";
        // book may be null, for example when no local file exists for the id; if toXml gives null,
        // the data field is left out and only the identifying fields are posted.
        String dictXml = SentenceBookXml.toXml(book);
        
        queryStr = dataQueryString;
        if (null != dictXml) {
            queryStr = dataQueryString + "&" + pListName + "=" + TextUtil.urlEncode(dictXml);
        }
        
        if (queryStr != null) {
            // This post runs synchronously on the calling thread, which in syncBooks is a
            // fetchBookInfo worker thread.
            InputStream response = HttpUtil.openSecurePostStream
            			(serverBase + updateEndpoint, queryStr, null);
            
            if (null != response) {
                SentenceBook serverBook = SentenceBookXml.readBook(response);
                // The server's reply is saved under the requested id, replacing the local file
                // with the merged book.
                SentenceBookStore.saveBook(id, serverBook, context);
            }
        }
    }

    public interface BookInfoCallback
    {
        public void onBookInfoReceived(String bookInfo, String type, Context context);
    }

    /**
     * Two independent threads each send one request, one for daily and one for sample books. The
     * callback therefore runs twice, on background threads, in no fixed order, and each call
     * carries the type string it belongs to.
     */
    public static void fetchBookInfo(final BookInfoCallback callback, Context context)
    {
        String uid, senType, queryStr = null;
        uid = LoginManager.getInstance(context).getUserId();

        final String method = "requestDictInfo";
        
        /* 
         * fetch info for user defined sentence boot.
         */
        String dataQueryString; 
        senType = sentenceTypeParam("DailySentenceBook");
        dataQueryString = "userID=" + uid + 
                "&sentenceType=" + senType + 
                "&method=" + method + "&format=json"; 
        queryStr = dataQueryString;
        if (null != queryStr) {
            final String payload = queryStr;
            new Thread(new Runnable() {
                public void run()
                {	
                    String result = HttpUtil.securePostForText(
		                			serverBase + updateEndpoint, payload, null);
                    
                    // The callback gets the raw reply text from securePostForText; format=json
                    // asks the server for JSON.
                    if (callback != null) {
                        callback.onBookInfoReceived(result,
                            "DailySentenceBook", context);
                    }
                }
            }).start();
        }

        /*
         * fetch info for samples sentence boot.
         */
        senType = sentenceTypeParam("SampleSentenceBook");
        dataQueryString = "userID=" + uid + 
                        "&sentenceType=" + senType + 
                        "&method=" + method + "&format=json"; 
        queryStr = dataQueryString;
        if (null != queryStr) {
            final String payload = queryStr;
            new Thread(new Runnable() {
                public void run()
                {
                    String result = HttpUtil.securePostForText(
                			serverBase + updateEndpoint, payload, null);
                    if (callback != null) {
                        callback.onBookInfoReceived(result,
                            "SampleSentenceBook", context);
                    }
                }
            }).start();
        }

    }

    /**
     * Within syncBooks, onResult and onSynced are each called once per book type, so twice per
     * sync, from background threads. onFailure is called when a reply cannot be parsed as JSON.
     */
    public static interface SyncCallback
    {
        public void onStart();

        /**
         * Called when syncing of the books has finished.
         * @param context 
         */
        public void onSynced(Context context);

        /**
         * Called when syncing process fails.
         */
        public void onFailure();

        /**
         * Called after the books from the server have been merged.
         */
        public void onResult(int totalSynced, String msg);
    }
    
    /**
     * 服务器数据向本地数据合并，并上传本地生词本，同步到服务器
     * 
     * @param context
     * @param callback
     */
    public static void syncBooks(final Context context, final SyncCallback callback)
    {
        // All sync work happens inside this callback, once for each type's reply.
        fetchBookInfo(new BookInfoCallback() {
            @Override
            public void onBookInfoReceived(String bookInfo, String type, Context context)
            {
                try {
                    // A reply that is not valid JSON throws JSONException and goes to onFailure,
                    // skipping both steps and the reload.
                    JSONObject bookInfoJson = new JSONObject(bookInfo);
                    
                    List<SentenceBook> localBooks  = null;
                    List<SentenceBook> matchBooks  = new ArrayList<SentenceBook>();
                    
                    // Copies of the manager's lists: the other type's thread reloads them while
                    // this one runs.
                    switch (SentenceBook.SentenceBookType.parse(type)) {
                    case SampleSentenceBook:
                    	localBooks = new ArrayList<SentenceBook>(SentenceBookManager.getInstance().getSampleBooks());
                    	break;
                    case DailySentenceBook:
                    default:
                    	localBooks = new ArrayList<SentenceBook>(SentenceBookManager.getInstance().getDailyBooks());
                    	break;
                    }
                    
                    /**
                     * Step1:
                     * 用服务器上的生词本更新本地生词本
                     */
                    if(bookInfoJson != null) {
                    	// Expected shape: SentenceBook holds SentenceBookCount and
                    	// SentenceBookInfoList, whose SentenceBookInfo is one object or an array.
                    	// A missing or non-numeric SentenceBookCount makes getInt throw, which
                    	// ends in onFailure.
                    	JSONObject sentenceBookListJson = bookInfoJson.optJSONObject("SentenceBook");
                    	
                    	if(sentenceBookListJson != null) {
                    		JSONObject sentenceBookInfoListJson = sentenceBookListJson.optJSONObject("SentenceBookInfoList");
                    		if(sentenceBookInfoListJson != null) {
                    			int sentenceBookCount = sentenceBookListJson.getInt("SentenceBookCount");
                    			if(sentenceBookCount > 0) {
                    				JSONArray sentenceBookInfoPrototypeList;
                    				    				
                    				/* 避免空指针异常 */
                    				sentenceBookInfoPrototypeList = new JSONArray();
                    				
                    				// possible values: JSONArray or JSONObject
                    				Object bookInfoValue = sentenceBookInfoListJson.opt("SentenceBookInfo");
                    				// A single object is put into the empty array, so the loop
                    				// below treats one entry and many entries the same way.
                    				if (bookInfoValue != null) {
                    					if (bookInfoValue instanceof JSONArray)
                    							sentenceBookInfoPrototypeList = (JSONArray)bookInfoValue;
                    					else if (bookInfoValue instanceof JSONObject)
                    							sentenceBookInfoPrototypeList.put(bookInfoValue);
                    				}
 
                    				if (sentenceBookInfoPrototypeList != null &&
										sentenceBookInfoPrototypeList.length() > 0) {
		                				JSONObject sentenceBookInfoPrototype= null;
		                				
		                				for (int i = 0; i < sentenceBookInfoPrototypeList.length(); i++) {
		                					if (sentenceBookInfoPrototypeList.length()==1)
		                						sentenceBookInfoPrototype = (JSONObject) sentenceBookInfoPrototypeList.get(0);
		                					else
		                						sentenceBookInfoPrototype = sentenceBookInfoPrototypeList.getJSONObject(i);
		                					
		                					if(sentenceBookInfoPrototype != null) {
		                						// Each entry supplies the book id and its
		                						// server-side last-modified time, parsed by
		                						// DateUtil.
		                						String id = sentenceBookInfoPrototype.optString("SentenceBookID");
		                						SentenceBook book;
		                						
		                						long cloudLastModifiedTime = DateUtil.parseUtcTimestamp
		                								(sentenceBookInfoPrototype.optString("LastModifiedTime"));
		                						
		                						boolean isBookNew = false;
		                						
		                						// This stored copy, not the manager's in-memory
		                						// entry, is what mergeBook sends.
		                						book = SentenceBookStore.loadBook(id, context);
		                						
		                						/* 本地有云端同步过来的生词本 */
		                						if(localBooks != null) {
		                							SentenceBook localBook = null; 
		                							// A local book with the same GUID is recorded in
		                							// matchBooks, so step 2 does not send it again.
		                							for(int j = 0; j < localBooks.size(); j ++) {
		                								localBook = localBooks.get(j);
		                								
		                								if(localBook.getGUID().equals(id)) {
		                									isBookNew = true ;
		                									matchBooks.add(localBook);
		                									break;
		                								}
		                							}
		                							
		                							// When the local and server modified times are equal
		                							// the book is skipped; otherwise it is merged. Ids
		                							// with no local match are merged too, which brings
		                							// new server books down.
		                							if(isBookNew && 
		                									localBook.getLastModifiedTime().equals(cloudLastModifiedTime)) {
		                									//book already synchronized.
                          									continue;
		                							}
		                							
		                							mergeBook(id, book, type, context);
		                						} else { /* 本地没有生词本 */ 
		                							mergeBook(id, book, type, context);
		                						}
		                					}
		                				}
                    				}
                        		}
                    		}
                    	}
                    		                		                    		
                    	if (callback != null) {
                    		// onResult gets 1 and a fixed message whenever the JSON object exists,
                    		// whether or not any book was merged.
                    		callback.onResult(1, "synced from cloud");
                    	}
                    }
                    
                    /**
                     * Step2:
                     * 用本地生词本更新服务器上的生词本
                     */
                    
                    if(localBooks != null && localBooks.size() > 0) {
                    	for(SentenceBook book : localBooks) {
                    		
                    		// Local books the server did not list are sent through mergeBook under
                    		// their own GUID and type, so the server learns of them and its reply
                    		// overwrites the local file.
                    		if(!matchBooks.contains(book)) {
                    			mergeBook(book.getGUID(), book, book.getType(), context);
                    		}
                    	}
                    }
                                        
                    // Reloading lets the manager's lists pick up the files mergeBook saved; it
                    // runs after each type's callback, before onSynced.
                    SentenceBookManager.getInstance().reload();
                                    
                    if(callback != null) {
                    	callback.onSynced(context);
                    }              	
                    
                } catch (JSONException e) {
                	if(callback != null)
                		callback.onFailure();
                    e.printStackTrace();
                }
            }
        }, context);
    }
}

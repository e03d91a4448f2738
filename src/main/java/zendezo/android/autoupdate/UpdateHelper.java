/*
 * Checks a remote XML feed for a newer build of this app, offers it to the user, downloads the
 * package and opens the system installer on it. checkUpdate fetches and parses the feed on a
 * background thread into updateMap, keyed by channel, then compares the entry for
 * InstrumentEvents.CurrentClient with Const.VersionNumber. Results come back through the Handler
 * as codes 9, 10 and 11, so toasts, dialogs and the install launch run on the thread that created
 * this helper. Accepting the dialog downloads the file on another thread with a progress bar, and
 * a successful download sends code 11 to start the install.
 */
package zendezo.android.autoupdate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import zendezo.android.instrumentation.InstrumentEvents;

import evratix.android.activity.R;

import valnevia.android.util.Const;
import valnevia.android.util.ExtraSettingUtil;
import valnevia.android.util.HttpUtil;
import valnevia.android.util.UIString;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateHelper {

	private final String XMLConfigUrl="http://updates.example/android-dict-autoupdate/androidupdate.xml";
	private final String savePath=Environment.getExternalStorageDirectory().getPath()+"/download";
	/**
	 * Rebuilt by each ParseXML call, with one entry per closed distribution element keyed by the
	 * channel text; null until the first parse.
	 */
	public Map<String,UpdateInfo> updateMap=null;
	public UpdateInfo UpdateInfo=null;
	ProgressDialog pBar = null;
	/**
	 * Set by downloadFile and read by InstallAPK, so installing depends on a download having run
	 * in this same instance.
	 */
	private File mDownloadedFile=null;
	private final String defaultPackageName="valnevia.apk";
	
	private Context mContext=null;
	private ExtraSettingUtil extraSettings=null;
	private boolean mShowToast=false;
	
	public UpdateHelper(Context context,boolean showToast)
	{
		mContext=context;
		extraSettings=new ExtraSettingUtil(mContext);
		mShowToast = showToast;
	}
	
	// 9: no update available, 10: update available, 11: download finished
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(final Message msg)
		{
			// The no-argument Handler binds to the looper of the thread that ran the field
			// initializer, so these cases run there and need it to be the UI thread.
			switch (msg.what) {
				case 9:
					// Code 9 is only sent when reportResult is true, and the toast also needs
					// mShowToast.
					if(mShowToast == true){
						Toast.makeText(mContext, UIString.getUIString(UIString.StrIndex.NOUPDATE), Toast.LENGTH_LONG).show();
					}
					break;
				case 10:
					showUpdateDialog();
					break;
				case 11:
					installUpdate();
					break;
				default:
					break;
			}
		}
	};
	
	public void checkUpdate(final boolean reportResult)
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean isNewVersionAvailable=false;
				if(getServerVersionInfo())
				{
					// getServerVersionInfo returned true only after finding this entry non-null
					// and marked available, so tempInfo is set here.
					UpdateInfo tempInfo=updateMap.get(InstrumentEvents.CurrentClient);
					// The server build counts as newer only if strictly greater: 2.1 against 2.0
					// qualifies, 2.0 against 2.0 does not.
					if(tempInfo.Version>Const.VersionNumber && tempInfo.Url!="")
					{
						isNewVersionAvailable=true;
					}		
				}
				// An available update always posts code 10, while a failed or empty check stays
				// silent unless reportResult asks for code 9.
				if(isNewVersionAvailable)
				{
					Message msg=new Message();
					msg.what=10;
					handler.sendMessage(msg);
				}
				else if (reportResult)
				{
					Message msg=new Message();
					msg.what=9;
					handler.sendMessage(msg);
					
				}
			}
		}).start();
	}
	
	public boolean getServerVersionInfo()
	{
		boolean result = false;
		
		InputStream inputStream=HttpUtil.getStreamFromURL(XMLConfigUrl);
		// A null stream returns false without touching updateMap.
		if(inputStream!=null)
		{
			ParseXML(inputStream);
			if(!updateMap.isEmpty())
			{
				UpdateInfo tempInfo=updateMap.get(InstrumentEvents.CurrentClient);
				if(tempInfo != null && tempInfo.isUpdateInfoAvailable)
				{
					result = true;
				}		
			}
		}
		return result;
	}
	
	private void ParseXML(InputStream in)
	{
		// Both are reset so each parse starts from an empty map and a blank entry.
		updateMap=new HashMap<String, UpdateInfo>();
		UpdateInfo=new UpdateInfo();
		XmlPullParser parser;
		try {
			// The key carries over between distributions, so one without its own channel is stored
			// under the previous key, or "" if first, and a repeated key replaces the earlier
			// entry.
			String updateKey="";
	        
			parser=Xml.newPullParser();
	        parser.setInput(in, "UTF-8");
	        int eventType=parser.getEventType();
	        while(eventType !=XmlPullParser.END_DOCUMENT){
	            String nodeName=parser.getName();
	            
	            switch(eventType)
	            {
	            case XmlPullParser.START_TAG:
	                if ("channel".equalsIgnoreCase(nodeName))
	                {
	                	// nextText consumes the element text and leaves the parser on its end tag,
	                	// so the next() at the bottom moves past it.
	                	updateKey=parser.nextText();
	                }
	                if ("version".equalsIgnoreCase(nodeName))
	                {
	                	// A non-numeric version throws NumberFormatException, which neither catch
	                	// clause handles.
	                	UpdateInfo.Version=Double.parseDouble(parser.nextText());
	                }
	                if ("zh-description".equalsIgnoreCase(nodeName))
	                {
	                	UpdateInfo.ZhDescription=parser.nextText();
	                	Log.v("description", UpdateInfo.ZhDescription);
	                }
	                if ("en-description".equalsIgnoreCase(nodeName))
	                {
	                	UpdateInfo.EnDescription=parser.nextText();
	                	Log.v("description", UpdateInfo.EnDescription);
	                }
	                if ("url".equalsIgnoreCase(nodeName))
	                {
	                	String url=parser.nextText();
	                	// Percent escapes are decoded with the platform default charset, so
	                	// "a%20b.apk" becomes "a b.apk".
	                	UpdateInfo.Url=URLDecoder.decode(url);
	                }
	                if ("size".equalsIgnoreCase(nodeName))
	                {
	                	UpdateInfo.Size=parser.nextText();
	                }
	                break;
	                
	            case XmlPullParser.END_TAG:
	                if("distribution".equalsIgnoreCase(nodeName))          
	                {  
	                  // Fields missing from this distribution keep the defaults of the fresh
	                  // UpdateInfo created for it.
	                  UpdateInfo.isUpdateInfoAvailable=true;
	                  updateMap.put(updateKey, UpdateInfo);
	                  UpdateInfo=new UpdateInfo();
	                }    
	                
	                break;
	                
	            default:
	                break;
	            }
	            eventType=parser.next();
	        }
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}catch (IOException e){}
	}
	
	public boolean downloadFile(ProgressDialog pd)
	{
		// Relies on updateMap from an earlier successful check.
		UpdateInfo tempInfo=updateMap.get(InstrumentEvents.CurrentClient);
		try {
			
			URL url=new URL(tempInfo.Url);
			HttpURLConnection conn=(HttpURLConnection)url.openConnection();
	        conn.setConnectTimeout(5000);
	        // The bar's maximum is the byte length, matching the byte count passed to setProgress.
	        pd.setMax(conn.getContentLength());
	        InputStream is=conn.getInputStream();
	        // The substring keeps the leading slash, so ".../app.apk" yields "/app.apk", joined
	        // under savePath; a URL not ending in "apk" falls back to defaultPackageName.
	        String packageName=tempInfo.Url.substring(tempInfo.Url.lastIndexOf("/"));
	        if(!packageName.endsWith("apk"))
	        	packageName=defaultPackageName;
	        
	        mDownloadedFile=new File(savePath,packageName);
	        // An existing file of the same name is overwritten.
	        FileOutputStream fos=new FileOutputStream(mDownloadedFile);
	        BufferedInputStream bis=new BufferedInputStream(is);
	        byte[] buffer=new byte[1024];
	        int len;
	        int total=0;
	        while( (len=bis.read(buffer))!= -1)
	        {
	        	fos.write(buffer, 0, len);
	        	total+=len;
	        	pd.setProgress(total);
	        }
	        fos.close();
	        bis.close();
	        is.close();
	        return true;
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// Reached on URL or IO failure, which makes the caller show its failure toast.
		return false;
	}
	
	/**
	 * use Intent to install apk
	 * @param context
	 */
	public void InstallAPK(Context context)
	{
		Intent intent=new Intent(Intent.ACTION_VIEW);
		// This MIME type asks the system to open the file with its package installer.
		intent.setDataAndType(Uri.fromFile(mDownloadedFile),"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	private void showUpdateDialog()
	{
		final UpdateInfo tempInfo=updateMap.get(InstrumentEvents.CurrentClient);
		
		AlertDialog.Builder downloadDialog=new AlertDialog.Builder(mContext);
        downloadDialog.setIcon(R.drawable.icon);
        downloadDialog.setTitle(UIString.getUIString(UIString.StrIndex.NEWVERSION));
        // Only the size and the Chinese description are shown.
        downloadDialog.setMessage(UIString.getUIString(UIString.StrIndex.SIZE)+tempInfo.Size+"\n"+tempInfo.ZhDescription);
        downloadDialog.setPositiveButton(UIString.getUIString(UIString.StrIndex.OKUPDATE),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final ProgressDialog pd=new ProgressDialog(mContext);
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.setMessage(UIString.getUIString(UIString.StrIndex.NOWDOWNLOADING));
				pd.show();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						final boolean isSuccess=downloadFile(pd);
						// The dismissal is posted before code 11 is sent, and the handler's queue
						// runs them in that order, so the progress dialog closes before the
						// installer opens.
						handler.post(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								if(!isSuccess)
									Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
							}
						});
						if(isSuccess==true)
						{
							Message msg=new Message();
							msg.what=11;
							handler.sendMessage(msg);
						}
					}
				}).start();
			}
		});
		downloadDialog.setNegativeButton(UIString.getUIString(UIString.StrIndex.CANCELUPDATE),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining only stores UserPostpone as "true"; nothing in this class reads it
				// back.
				extraSettings.putSettingValue("UserPostpone", "true");
			}
		});
        
        AlertDialog dialog=downloadDialog.create();
        dialog.show();
	}
	
	/**
	 * Reached only through code 11, after a successful download has set mDownloadedFile.
	 */
	private void installUpdate()
	{
		InstallAPK(mContext);
	}
	
}

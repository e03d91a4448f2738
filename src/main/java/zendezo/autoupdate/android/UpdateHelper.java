/*
 * Checks a remote XML manifest for a newer app version, offers the update in a dialog, downloads
 * the APK with a progress bar and hands it to the system installer. Network work runs on
 * background threads, and results come back to the UI thread as handler messages: 9 means no
 * update, 10 opens the dialog and 11 starts the install. The parsed manifest is kept in the
 * UpdateInfo field, which the check, the dialog and the download all read.
 */
package zendezo.autoupdate.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import valnevia.android.util.Const;
import valnevia.android.util.ExtraSettingUtil;
import valnevia.android.util.HttpUtil;
import evratix.android.util.UIString;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateHelper {
	
	private final String XMLConfigUrl ="https://www.bing.com/fd/s/live/androidupdate.xml";
	private final String savePath = "/mnt/sdcard/valnevia";
	/**
	 * Replaced with a fresh object on every parse, so it always reflects the most recent manifest
	 * fetch.
	 */
	public UpdateInfo UpdateInfo = null;
	ProgressDialog pBar = null;
	/**
	 * Set only by downloadFile and read by InstallAPK, so an install must follow a download that
	 * succeeded.
	 */
	private File mDownloadedFile = null;
	private final String defaultPackageName = "valnevia.apk";
	private Context mContext = null;
	
	private ExtraSettingUtil extraSettings = null;
	
	/**
	 * When false, the "no update" case (message 9) stays silent, which suits background checks.
	 */
	private boolean mShowToast = false;
	public UpdateHelper(Context context, boolean showToast)
	{
		mContext = context;
		extraSettings = new ExtraSettingUtil(mContext);
		mShowToast = showToast;
	}

	/**
	 * An update is offered only if the manifest parsed, its version is higher than the local one
	 * and its url is non-empty; any other outcome sends message 9.
	 */
	public void checkUpdate() {		
		new Thread(new Runnable() {	
			public void run() {		
				boolean GetVersionSuccess = false;
				if (getServerVersionInfo())
				{
					// Example: a server version of 1.3 against a local 1.2 with a url present
					// gives message 10, while 1.2 against 1.2 gives message 9.
					if(UpdateHelper.this.UpdateInfo.Version>Const.VersionNumber&&
							(!"".equals(UpdateHelper.this.UpdateInfo.Url))){
						
						GetVersionSuccess= true;
					}
				}							
				if(GetVersionSuccess){
					Message msg = new Message();
					msg.what = 10;
					handler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = 9;
					handler.sendMessage(msg);
				}
			}
		}).start();		
	}

	/**
	 * Does blocking network I/O on the calling thread, which is why checkUpdate wraps it in a
	 * worker thread.
	 */
	public boolean getServerVersionInfo() {
		
		boolean result=false;
		
		InputStream is = HttpUtil.getStreamFromURL(XMLConfigUrl);	
		if(is != null){		    
            ParseXML(is);    
            
            if ((UpdateInfo != null)&&(UpdateInfo.isUpdateInfoAvailable == true)) {	
            	result=true;
            }
		}
		
		return result;
	}
	
	 /**
	  * Walks the pull-parser events and fills a field for each matching start tag, compared
	  * case-insensitively. nextText consumes the element's text, and unknown tags are ignored.
	  */
	 private void ParseXML(InputStream in) {
		 
		 UpdateInfo = new UpdateInfo();
		 XmlPullParser xpp;
		 String name;
		 
		try {
			xpp=Xml.newPullParser();
			xpp.setInput(in,"UTF-8");
			
			int event=xpp.getEventType();
		    while (event!=XmlPullParser.END_DOCUMENT) {
		                name=xpp.getName();
		                switch(event) {
		                    case XmlPullParser.START_TAG:	
		                    	if("version".equalsIgnoreCase(name)){	
		                    	 UpdateInfo.Version = Double.parseDouble(xpp.nextText());
		                    	}	
		                    	if("zh-description".equalsIgnoreCase(name))
		                    	{		                    		                    	
		                    		 UpdateInfo.ZhDescription = xpp.nextText();
		                    		 Log.v("description", UpdateInfo.ZhDescription);                    	
		                    	}
		                    	
		                    	if("en-description".equalsIgnoreCase(name))
		                    	{		                    		                    	
		                    		 UpdateInfo.EnDescription = xpp.nextText();
		                    		 Log.v("description", UpdateInfo.EnDescription);                    	
		                    	}
		                    	
		                    	if("url".equalsIgnoreCase(name))		                    	
		                    		UpdateInfo.Url = URLDecoder.decode(xpp.nextText());
		                    	
		                    	if("size".equalsIgnoreCase(name))
		                    		UpdateInfo.Size = xpp.nextText();
		                    	
		                        break;
		                }
		                event=xpp.next();
		     }
		     // Reached only when the loop gets to END_DOCUMENT. A caught XML or I/O error skips
		     // this line and leaves the flag unset, so getServerVersionInfo reports failure.
		     UpdateInfo.isUpdateInfoAvailable = true;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
			}
	}
	
	/**
	 * Streams the url into savePath in 1 KB chunks and advances the progress dialog by the running
	 * byte total. Returns true only if the whole stream was written.
	 */
	public boolean downloadFile(ProgressDialog pd){
		boolean result=false;
		
		try {
			URL url = new URL(UpdateInfo.Url);		
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();		
			conn.setConnectTimeout(5 * 1000);			
			// getContentLength returns -1 when the server sends no length, which leaves the bar
			// without a usable maximum.
			pd.setMax(conn.getContentLength());			
			
			InputStream is = conn.getInputStream();			
			
			// For a url ending in "/app-1.3.apk" the name is "/app-1.3.apk", including its slash.
			// A url ending in "/get?id=5" does not end with "apk", so it falls back to
			// defaultPackageName.
			String packageName = this.UpdateInfo.Url.substring(this.UpdateInfo.Url.lastIndexOf("/"));
			if(!packageName.endsWith("apk")) packageName = defaultPackageName;
			
			new File(savePath).mkdirs();
			mDownloadedFile = new File(savePath, 
					packageName);			
			FileOutputStream fos = new FileOutputStream(mDownloadedFile);					
			BufferedInputStream bis = new BufferedInputStream(is);			
			byte[] buffer = new byte[1024];			
			int len;			
			int total = 0;			
			while ((len = bis.read(buffer)) != -1) {				
				fos.write(buffer, 0, len);				
				total += len;				
				pd.setProgress(total);				
			}			
			
			fos.close();			
			bis.close();			
			is.close();		
			result = true;	
		} catch (MalformedURLException e) {			
			e.printStackTrace();			
		} catch (IOException e) {			
			e.printStackTrace();		
		}
		
		return result;
		
	}
	
	/**
	 * Asks the system to open the downloaded file with the APK MIME type, which brings up the
	 * package installer.
	 */
	public void InstallAPK(Context context) {		   
        Intent i = new Intent(Intent.ACTION_VIEW);		   
        i.setDataAndType(Uri.fromFile(mDownloadedFile), "application/vnd.android.package-archive");
        context.startActivity(i);	
    }	
	
	/**
	 * Builds the prompt from the size and Chinese description. Confirming starts the download on a
	 * worker thread.
	 */
	private void showUpdateDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);		
		
		builder.setTitle(UIString.getUIString(UIString.StrIndex.NEWVERSION));		
		
		builder.setMessage(UIString.getUIString(UIString.StrIndex.SIZE)
				+this.UpdateInfo.Size+"\n"
				+this.UpdateInfo.ZhDescription);
		
		builder.setPositiveButton(UIString.getUIString(UIString.StrIndex.OKUPDATE), new OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {		
				
				final ProgressDialog pd = new ProgressDialog(mContext);
				
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				
				pd.setMessage(UIString.getUIString(UIString.StrIndex.NOWDOWNLOADING));
				
				pd.show();
				
				new Thread(new Runnable(){
					public void run() {
						
						final boolean isSuccess=downloadFile(pd);
						
						// Dismissing on the handler keeps UI calls on its thread. This is posted
						// before message 11 is sent, so the dialog closes before the install
						// starts.
						handler.post(new Runnable() {
							public void run() {
								pd.dismiss();
								if(!isSuccess)
									Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
							}
						});
						
						if(isSuccess)
						{
							Message msg = new Message();
							msg.what = 11;
							handler.sendMessage(msg);
						}
					};
				}).start();
			}
		});		
		
		builder.setNegativeButton(UIString.getUIString(UIString.StrIndex.CANCELUPDATE), new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {				
				// Cancelling only records the postponement in extra settings and downloads
				// nothing.
				extraSettings.putSettingValue("UserPostpone", "true");
			}
		});		
		
		AlertDialog dialog = builder.create();
		
		dialog.show();
	}
	
	 private void installUpdate(){
		 InstallAPK(mContext);
	 }
	 
	 /**
	  * Created with the no-argument constructor, so it binds to the Looper of the thread that
	  * constructs UpdateHelper. That thread must therefore be a looper thread, normally the UI
	  * thread.
	  */
	 private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 10:
					showUpdateDialog();
					
					break;

				case 11:				
					installUpdate();
					break;
				
				case 9:
					if(mShowToast){
						Toast.makeText(mContext, UIString.getUIString(UIString.StrIndex.NOUPDATE), Toast.LENGTH_LONG).show();}
					break;
				}
			}
		};
}

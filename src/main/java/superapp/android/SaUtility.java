/*
 * Starts companion apps or a web search from BingDictionaryApplication's current activity. Each
 * launcher first asks appInstalledOrNot, which reads that activity's PackageManager, then either
 * starts the installed app's main activity by explicit component name or opens a store or web URI
 * through ACTION_VIEW. The two launch methods refresh the shared DefaultContext field before using
 * it and record a click event through InstrumentationLogger.
 */
package superapp.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import zendezo.android.instrumentation.InstrumentationLogger;

import evratix.android.activity.BingDictionaryApplication;

public class SaUtility {
	/**
	 * Reassigned from BingDictionaryApplication.currentActivity at the start of each launch method.
	 */
	public static Activity DefaultContext = null;
	
	
	public static void launchBingSearch() {
		DefaultContext = BingDictionaryApplication.currentActivity;
		if (appInstalledOrNot(SaConstants.BingSearchPackageName)) {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // An explicit component skips intent resolution; if that activity is absent,
                // startActivity throws and the catch opens the mobile web search in a browser
                // instead.
                intent.setComponent(new ComponentName(
                        "com.microsoft.bing", "com.microsoft.clients.bing.app.MainActivity"));                
                DefaultContext.startActivity(intent);

            } catch (Exception e) {
				
                Uri uri= Uri.parse("http://m.cn.bing.com/search?mkt=zh-CN&form=BDCN23");
                Intent it=new Intent(Intent.ACTION_VIEW,uri);
                BingDictionaryApplication.currentActivity.startActivity(it);
            }
		} else {
			// Without the app, the user is sent to its store listing through the market: URI.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(SaConstants.AdlinkBingSearch));
			DefaultContext.startActivity(browserIntent);
		}
		// Runs after either branch, so the click is logged whether the app, the web fallback or
		// the store page opened.
		InstrumentationLogger.getInstance(DefaultContext).addClickEvent("sa_bing");
	}

	public static void launchMindReader() {
		DefaultContext = BingDictionaryApplication.currentActivity;
		
		if (appInstalledOrNot(SaConstants.MindReaderPackageName)) {

	       
	           Intent intent = new Intent(Intent.ACTION_MAIN); 
	           // The class name is the package name plus .MainActivity; there is no catch here, so
	           // a failed start throws before the click is logged.
	           intent.setComponent(new ComponentName(SaConstants.MindReaderPackageName,
	                    SaConstants.MindReaderPackageName + ".MainActivity")); 

			DefaultContext.startActivity(intent);

		}
		else
		{

			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(SaConstants.AdLinkBingMindReader));
			DefaultContext.startActivity(browserIntent);
		}
		
		InstrumentationLogger.getInstance(DefaultContext).addClickEvent("sa_mindreader");
	
	}
	
	public static void DoSearch(String keyword, Context context) {
		boolean installed = appInstalledOrNot(SaConstants.BingSearchPackageName);
		if (installed) {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName(
                        "com.microsoft.bing", "com.microsoft.clients.bing.app.MainActivity"));
                // The keyword travels as the query extra for the app to read.
                intent.putExtra("query",keyword);
                context.startActivity(intent);

            } catch (Exception e) {
                // Uri.encode escapes the keyword for the q parameter, so hello world becomes
                // hello%20world.
                Uri uri= Uri.parse("http://m.cn.bing.com/search?mkt=zh-CN&form=BDCN23&q="+Uri.encode(keyword));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it);
				InstrumentationLogger.getInstance(DefaultContext).addClickEvent("sa_bing");
            }
			
		} else {
			// Without the app, the search goes straight to the web instead of a store page, and no
			// click event is logged on this path.
			Uri uri= Uri.parse("http://m.cn.bing.com/search?mkt=zh-CN&form=BDCN23&q="+Uri.encode(keyword));
			Intent it=new Intent(Intent.ACTION_VIEW,uri);
			context.startActivity(it);
		}
		
	}

	public static void DoSearch(String keyword) {	
		// Uses the application's current activity as the context that starts the intent.
		DoSearch(keyword,BingDictionaryApplication.currentActivity);
	}
	
	/**
	 * Needs BingDictionaryApplication.currentActivity to be set; NameNotFoundException means the
	 * package is absent.
	 */
	public static boolean appInstalledOrNot(String packageName) {
		PackageManager pm = BingDictionaryApplication.currentActivity.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
	
}

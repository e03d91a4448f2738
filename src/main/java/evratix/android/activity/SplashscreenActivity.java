/*
 * Shows the splash layout, then on a worker thread reads the app's version code and name into
 * AppConfig and decides where to go next. On the first launch of a newer version, it records the
 * version, logs an activation, starts background services and opens the guide. Otherwise it waits
 * briefly and opens either the ad screen or the home page. The splash finishes in every case,
 * including when a step throws.
 */
package evratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import evratix.android.module.personalization.LocaleHelper;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.mvp.activity.AdvActivity;
import evratix.android.mvp.other.AdvUpdateEntity;
import evratix.android.utility.AppConfig;
import evratix.android.utility.AppInitializer;

import valnevia.android.analytics.StatsManager;

public class SplashscreenActivity extends Activity {

	@Override
	public void onCreate(Bundle savInsBnd)
	{
		super.onCreate(savInsBnd);
		setContentView(R.layout.activity_splashscreen);
		LocaleHelper.applyLocale(this);
		startBackgroundWork();


		try {
			com.microsoft.a.b.a_2.a(getApplicationContext(), getApplication());
			com.microsoft.a.b.a_2.a();
		} catch (Exception e) {
		}
	}
	
	private void startBackgroundWork(){

		final Thread thread = new Thread(){
			public void run(){
				// The order matters: isVersionChanged compares against AppConfig.dataVersion,
				// which loadVersionInfo sets first; if the package lookup fails, that value is
				// left as it was.
				loadVersionInfo();
				navigateNext();
			}
		};
		thread.start();
	}
	
	private void navigateNext(){
		try{
			// When this returns true, isVersionChanged has already stored the new version, so the
			// write below stores the same value again.
			if(isVersionChanged())
			{
				AppConfig.featureFlag = true;
                StatsManager.getInstance((Context) this).logActivation();
			 	//----------first launch of this version---------
				PreferenceStore pstore = new PreferenceStore();
				pstore.putString("VersionNumber", String.valueOf(AppConfig.dataVersion));
				AppInitializer.startBackgroundServices(this);
				startActivity(new Intent(this, GuidePageActivity.class));

			}
			else
			{
                boolean toAdv = AdvUpdateEntity.checkToJumpAdv();
                if(toAdv){
                    // The sleeps run on the worker thread and keep the splash visible for 200 ms
                    // before the ad screen or 500 ms before the home page.
                    Thread.sleep(200);
                    startActivity(new Intent(this, AdvActivity.class));
                }else{
                    Thread.sleep(500);
                    startActivity(new Intent(this, HomepageActivity.class));
                }
			}
		}catch(Exception ee)
		{
			ee.printStackTrace();
		}finally
		{
			// Runs even after a caught exception, so the splash never stays open.
			finish();
		}

	}

	/**
	 * Check if the version changes comparing to the version in the shared preference store.
	 *
	 * If the version info does not exist, it creates one and put the current version info into it.
	 *
	 * @return TRUE if the version number changes
	 */
	private boolean isVersionChanged(){
		boolean result = false;

		PreferenceStore pstore = new PreferenceStore();

		String key = "VersionNumber";
		if (pstore.hasKey(key))
		{
			// A stored value that does not parse throws NumberFormatException, which reaches
			// navigateNext's catch and skips navigation. Example: a stored 41 against a current 42
			// returns true, while a stored 42 or higher returns false, so a downgrade does not
			// count as a change.
			double sVersion = Double.parseDouble(pstore.getString(key));
			if(sVersion<AppConfig.dataVersion)
			{
				result = true;
				pstore.putString(key, String.valueOf(AppConfig.dataVersion));

			}
		}
		else
		{
			result = true;
			pstore.putString(key, String.valueOf(AppConfig.dataVersion));
		}

		return result;
	}
	
	private void loadVersionInfo()
	{
		PackageInfo pkgInfo;
		try {
			pkgInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			AppConfig.dataVersion = pkgInfo.versionCode;
			AppConfig.versionName = pkgInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}

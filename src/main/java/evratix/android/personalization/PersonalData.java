/*
 * Holds the user's preferences as static fields that the whole process shares, and copies them to
 * and from string settings through the SettingUtility singleton. loadPersonalData should run
 * before other code reads the fields, because until then they hold their initial defaults;
 * savePersonalData writes the current values back. allowNetwork and allowWordReciteVoice compare
 * NetworkOption and WrVoiceOption with the index constants in the nested classes. They turn those
 * options into a yes-or-no answer for the caller's current network state.
 */
package evratix.android.personalization;

import android.content.Context;

import evratix.android.utility.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PersonalData
{
	/**
	 * Font size choice read by SettingUtility's content and URL size getters, where 0 is mid, 1
	 * small, 2 large, and any other value falls back to mid.
	 */
	public static int ContentFontSizeIndex=0;
	public static int PosTextFontSizeIndex=0;
	
	public static boolean smartSuggestion=true;
	public static boolean floatingWindowOn=false;

	/**
	 * Compared with LANGUAGEINDEX values; AboutActivity shows the Chinese logo only when this is
	 * 0.
	 */
	public static int LanguageOption=0;
	public static class LANGUAGEINDEX
	{
		public static final int Chinese = 0;
		public static final int English = 1;
	};
	
	/**
	 * Holds one of the LOOKUPINDEX values and starts at OnlyWifi; allowNetwork treats any value
	 * other than Always or OnlyWifi the same as Manually.
	 */
	public static int NetworkOption=1;
	public static class LOOKUPINDEX
	{
		public static final int Always = 0;
		public static final int OnlyWifi = 1;
		public static final int Manually = 2;
	};
	
	public static int WrVoiceOption=1;
	public static class WRVOICEINDEX
	{
		public static final int AsOnline = 0;
		public static final int Manually = 1;
	};
	public static boolean HideDisclaimer=false;
	public static int StartupTimes=0;
	public static boolean showShortcut=true;
	public static boolean showReviewDialog=true;
	
	public static boolean showAppRec=true;
	public static String userName="";
	/**
	 * The same day-only pattern is used both to save and to parse appRec_downloadDate, so only the
	 * date part survives a save and load.
	 */
	public static SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	public static Date appRec_downloadDate=new Date(2014,1,1);
	
	/**
	 * Example: with NetworkOption 1 (OnlyWifi), a state of NetworkUtil.NETWORK_WIFI gives true and
	 * any other state gives false; with 0 (Always) the state is ignored and the result is true.
	 */
	public static boolean allowNetwork(int networkstate)
	{
		if(NetworkOption == LOOKUPINDEX.Always)
		{
			return true;
		}
		else if(NetworkOption == LOOKUPINDEX.OnlyWifi && networkstate == NetworkUtil.NETWORK_WIFI)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean allowWordReciteVoice(int networkstate)
	{		
		// Voice follows the network rule only in AsOnline mode; any other value blocks it whatever
		// the network state is.
		if (WrVoiceOption == WRVOICEINDEX.AsOnline)// As Online
		{
			return allowNetwork(networkstate);			
		}
		else //Manually
		{
			return false;
		}
	}
	
	
	/**
	 * Each value written here is stored as text under its own key, with booleans as "true" or
	 * "false", so loadPersonalData must parse each key back with the matching type.
	 */
	public static void savePersonalData(Context context)
	{
		SettingUtility extraSettings = SettingUtility.getInstance(context);
		extraSettings.putSettingValue("ContentFontSizeIndex", String.valueOf(ContentFontSizeIndex));
		extraSettings.putSettingValue("smartSuggestion", String.valueOf(smartSuggestion));
		extraSettings.putSettingValue("floatingWindowOn", String.valueOf(floatingWindowOn));		
		extraSettings.putSettingValue("LanguageOption", String.valueOf(LanguageOption));
		extraSettings.putSettingValue("NetworkOption", String.valueOf(NetworkOption));
		extraSettings.putSettingValue("WrVoiceOption", String.valueOf(WrVoiceOption));
		extraSettings.putSettingValue("HideDisclaimer", String.valueOf(HideDisclaimer));
		extraSettings.putSettingValue("StartupTimes", String.valueOf(StartupTimes));
		extraSettings.putSettingValue("showShortcut", String.valueOf(showShortcut));
		extraSettings.putSettingValue("showReviewDialog", String.valueOf(showReviewDialog));
		extraSettings.putSettingValue("UserName", userName);
		extraSettings.putSettingValue("AppRec_downloadDate", sdf.format(appRec_downloadDate));
		extraSettings.putSettingValue("ShowAppRec", String.valueOf(showAppRec));		
	}
	
	/**
	 * A parse failure, such as a non-numeric integer setting or a badly formed date, jumps to the
	 * empty catch: fields read before it keep their new values and the rest keep their old ones.
	 */
	public static void loadPersonalData(Context context)
	{
		try{
			// Each key is applied only if a value was stored for it, so a key that was never saved
			// leaves its field at the current value.
			SettingUtility extraSettings = SettingUtility.getInstance(context);
			if (extraSettings.checkSettingExistence("ContentFontSizeIndex"))  
					ContentFontSizeIndex = Integer.parseInt(extraSettings.getSettingValue("ContentFontSizeIndex"));  
			
			if (extraSettings.checkSettingExistence("smartSuggestion"))  
				smartSuggestion = Boolean.parseBoolean(extraSettings.getSettingValue("smartSuggestion")); 
			
			if (extraSettings.checkSettingExistence("floatingWindowOn"))  
				floatingWindowOn = Boolean.parseBoolean(extraSettings.getSettingValue("floatingWindowOn"));
			
			if (extraSettings.checkSettingExistence("LanguageOption"))  
				LanguageOption = Integer.parseInt(extraSettings.getSettingValue("LanguageOption"));
			
			if (extraSettings.checkSettingExistence("NetworkOption"))  
					NetworkOption = Integer.parseInt(extraSettings.getSettingValue("NetworkOption"));
			
			if (extraSettings.checkSettingExistence("WrVoiceOption"))  
					WrVoiceOption = Integer.parseInt(extraSettings.getSettingValue("WrVoiceOption"));
			
			if (extraSettings.checkSettingExistence("HideDisclaimer"))  
					HideDisclaimer = Boolean.parseBoolean(extraSettings.getSettingValue("HideDisclaimer"));
			
			if (extraSettings.checkSettingExistence("StartupTimes"))  
					StartupTimes = Integer.parseInt(extraSettings.getSettingValue("StartupTimes"));
			
			if (extraSettings.checkSettingExistence("showShortcut"))  
					showShortcut = Boolean.parseBoolean(extraSettings.getSettingValue("showShortcut"));
			
			if (extraSettings.checkSettingExistence("showReviewDialog"))  
					showReviewDialog = Boolean.parseBoolean(extraSettings.getSettingValue("showReviewDialog"));
			
			if (extraSettings.checkSettingExistence("UserName"))  
				userName = extraSettings.getSettingValue("UserName");
			
			if (extraSettings.checkSettingExistence("AppRec_downloadDate"))  
				appRec_downloadDate = sdf.parse(extraSettings.getSettingValue("AppRec_downloadDate"));
				
			if (extraSettings.checkSettingExistence("ShowAppRec"))  
				showAppRec = Boolean.parseBoolean(extraSettings.getSettingValue("ShowAppRec"));
		}catch(Exception e){
			
		}
	}
}

/*
 * Keeps four integer settings in set.dat, one per line; they are loaded lazily into setting_values
 * and written back by saveSettingValues. The string tables give Chinese and English labels for
 * each setting's choices. A separate boolean for the assistant search button is stored through
 * ExtraSettingUtil, which is created on demand from MainActivity.activityInstance. Two further
 * methods delete the cached home page file and the history file.
 */
package valnevia.android.util;

import evratix.android.activity.MainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class SettingUtil 
{
	private static File dir = null;
	private static File myFile= null;
	/**
	 * Defaults in file order are 0, 0, 2, 1; the fourth line picks index 1, the middle font size.
	 */
	private static final String SET_DEFAULT = "0\n0\n2\n1\n";
public static ExtraSettingUtil extraSettingUtil;
	
	//index:0
	public final static String[][] webItems = 
	{
		{"仅在Wi-Fi环境下自动联网查询",
			"总是自动联网查询",
			"手动控制联网查询"},
		{"Automatic on Wi-Fi",
			"Automatic",
			"Manual Only"}
	};
	//index:1
	public final static String[][] languageItems = 
	{
		{"简体中文","English"},
		{"简体中文","English"}
	};

	//index:2
	public final static String[][] historyItems = 
	{
		{"100","300","500"},
		{"100","300","500"}
	};
	//index:3
	public final static String[][] fontItems = 
					{
						{"小","中","大"},
						{"Small","Middle","Big"}
					};
	
	//the setting values, stored in set.dat
	public static int[]setting_values=null;
	
	//flag to indicate that is settings should be refresh or not.
	public static boolean homeRefresh = false;
	public static boolean topBarRefresh = false;
	public static boolean resultRefresh = false;
	public static boolean aboutRefresh = false;
	
	private static String mAssistantSearchButtonKey = "AssistButton";
	
	public static void setAssistantSearch(boolean isOn) {
		if(extraSettingUtil == null) {
			extraSettingUtil = new ExtraSettingUtil(MainActivity.activityInstance);
		}
		// The flag is stored as the text "true" or "false".
		extraSettingUtil.putSettingValue(mAssistantSearchButtonKey, String.valueOf(isOn));
	}
	
	public static boolean getAssistantSearchStatus() {
		boolean result = false;
		if(extraSettingUtil == null) {
			extraSettingUtil = new ExtraSettingUtil(MainActivity.activityInstance);
		}
		
		// With no stored key, the first call records "true" and returns true. Later, parseBoolean
		// treats anything except "true" (in any case) as false.
		if(extraSettingUtil.checkSettingExistence(mAssistantSearchButtonKey) == false) {
			extraSettingUtil.putSettingValue(mAssistantSearchButtonKey, "true");
			result = true;
		} else {
			result = Boolean.parseBoolean(extraSettingUtil.getSettingValue(mAssistantSearchButtonKey));
		}
		
		return result;
	}
	
	public static void initSettingValues()
	{	
					
		// A fresh array is made before reading, so any entry left unread stays 0.
		setting_values = new int[4];
		dir = new File("/data/data/evratix.android.activity");  
        if (!dir.exists())  
        {  
            // mkdirs also creates missing parent directories.
            dir.mkdirs();  
        }  
        myFile = new File("/data/data/evratix.android.activity/set.dat");
        if(!myFile.exists())
        {
        	try
        	{
        		myFile.createNewFile();
        		BufferedWriter writer = new BufferedWriter(
    					new FileWriter(myFile));
        		writer.write(SET_DEFAULT);
        		writer.flush();
				writer.close();
        	}
        	catch(IOException e)
        	{
        		e.printStackTrace();
        	}
        	
        }
		try
		{
			BufferedReader reader =new BufferedReader(new FileReader(myFile));
			for(int i = 0 ; i < setting_values.length ; i++)
			{
				// On a short file readLine returns null, and parseInt(null) throws a
				// NumberFormatException, which is caught; the remaining entries stay 0. For
				// example, "0\n1\n" gives [0,1,0,0].
				int value = Integer.parseInt(reader.readLine());
				setting_values[i] = value;
			}
			reader.close();
		} 
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (NumberFormatException e) 
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void saveSettingValues()
	{
		try
		{
			// Needs initSettingValues or getSettingValue to have run first, since they set myFile
			// and setting_values. FileWriter truncates the file before the four lines are written.
			BufferedWriter writer = new BufferedWriter(new FileWriter(myFile));
			//the history setting (index 2) is always saved as 2
			setting_values[Const.Setting_Value_Index.HISTORY]=Const.History.LARGE;
			for(int i:setting_values)
				writer.write(i+"\n");
			writer.flush();
			writer.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public static int getSettingValue(int SET_TYPE)
	{		
		// The first call loads the file lazily; SET_TYPE must be 0 to 3.
		if(setting_values == null)
			initSettingValues();		
		return setting_values[SET_TYPE];
	}

	public static void resetHomepageData()
	{
		try 
		{
			File file = new File("/data/data/evratix.android.activity/homePage.dat");
			if (file.exists()) 
			{
				// Once the file is deleted, the next readHomeData call rebuilds the default page.
				file.delete();
			}
		}
		catch(Exception e)
		{
		}
	}

	public static void clearHistoryData()
	{
		try 
		{
			File file = new File("/data/data/evratix.android.activity/his.dat");
			if (file.exists()) 
			{
				// Errors are swallowed; nothing tells the caller whether the file was deleted.
				file.delete();
			}
		}
		catch(Exception e)
		{
		}
	}
}

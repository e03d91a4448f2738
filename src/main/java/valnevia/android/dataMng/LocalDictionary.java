/*
 * Looks a headword up in the local dictionary database and returns the quick definition parsed
 * from the first matching XML record, or an empty string when the database does not open, nothing
 * matches, or any exception is thrown.
 */
package valnevia.android.dataMng;

import android.content.Context;

import valnevia.android.db.LocDictionaryDB;
import valnevia.android.parser.LocParser;

import java.util.ArrayList;
import java.util.Stack;

public class LocalDictionary
{
	public static Stack<String> histCache = null;
	
	public static String getQuickDefinition(Context context, String headword)
	{
		String s = "";
		try
		{
			s = getExpStr(context, headword);
		}
		catch (Exception e)
		{			
		}
		return s; 
	}

	
	private static String getExpStr(Context context, String src)
	{
		ArrayList<String> result;	
		
		LocDictionaryDB locDictDB = LocDictionaryDB.getLocDictionaryDB(context);
		
		if(locDictDB.openDB() ==  true )
		{	
				result = locDictDB.selectWord(src);
				if(result != null && result.size() > 0)
				{
					// Only the first matching record is parsed.
					return LocParser.getLocFromXML(result.get(0)).getQuickDefi();
				}
				else
					locDictDB.closeDB();
		}	
		return "";
	}
}

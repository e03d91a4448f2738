/*
 * Static helpers for millisecond timestamps, random identifiers, and joining and splitting
 * "_"-separated id lists.
 */
package zendezo.android.instrumentation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.UUID;

public class Common {

	
	public static long getCurrentTimeStamp()
	{
		Calendar calendar = Calendar.getInstance();
		long timestamp = calendar.getTimeInMillis();
		return timestamp;
		
	}
	
	/**
	 * Produces a UUID as 32 uppercase hex characters with the hyphens removed.
	 */
	public static String generateIG()
	{
		String guid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		return guid;
		
	}
	
	/**
	 * Appends "_" after every element and then drops the final one, so [3, 7] becomes "3_7"; an
	 * empty list returns "".
	 */
	public static String convertListToString(ArrayList alist)
	{
		String markString = "";
		Iterator it = alist.iterator();
		while(it.hasNext())
		{
			markString = markString + it.next().toString() + '_';
		}
		if(alist.size()>0)
		markString = markString.substring(0, markString.length()-1);
		
		return markString;
	}
	
	/**
	 * Inverse of convertListToString; "3_7" gives ["3", "7"], and "" gives a one-element array
	 * holding "".
	 */
	public static String[] convertStringToArray(String idString)
	{
		return idString.split("_");
	}
}

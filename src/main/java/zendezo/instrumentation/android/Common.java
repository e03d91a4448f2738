/*
 * Static helpers for millisecond timestamps, random upper-case hex identifiers, and joining or
 * splitting underscore-separated id strings.
 */
package zendezo.instrumentation.android;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.UUID;

public class Common {
	 public static long getCurrentTimeStamp() {
		 Calendar calendar = Calendar.getInstance(); 
		 long timestamp = calendar.getTimeInMillis();
		 return timestamp;
	}
	 
	 public static String generateIG(){
		// Yields 32 upper-case hex characters: a random UUID with its dashes removed.
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	 }
	 
	 /**
	  * data format in string:id1_id2_id3_id4 ...
	  * @param alist
	  * @return
	  */
	 public static String convertListToString(ArrayList alist){
		 String markString = "";
		 	
		 	for(Iterator it=alist.iterator();it.hasNext();){  
				 markString += it.next().toString() + "_";
	        } 
		 	
		 	// Drops the trailing underscore; e.g. [3, 4, 5] builds 3_4_5_ and returns 3_4_5, while
		 	// an empty list returns the empty string.
		 	if(alist.size() > 0){
		 		markString = markString.substring(0, markString.length()-1);
		 	}
		 	
		 	return markString;
	 }
	 
	 /**
	  * data in array format:id1,id2,id3 ...
	  * @param idString
	  * @return
	  */
	 public static String[] convertStringToArray(String idString){
		return idString.split("_");
	 }
}

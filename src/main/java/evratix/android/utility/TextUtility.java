/*
 * Static string helpers that cut a URL down to its host, shorten text with an ellipsis, and check
 * a query's length.
 */
package evratix.android.utility;

public class TextUtility {
	
	
	
	public static String trimUrl( String originalUrl ){
		int p = originalUrl.indexOf("://");
		String temp = originalUrl.substring(p >= 0 ? p + 3 : 7);
		int s = temp.indexOf("/");
		if(s >= 0){
		temp = temp.substring(0, s);
		}
		return temp;
	}
	
	public static String trimText(String text, int length){
		if (text.length() > length){
			return text.substring(0, length) + "...";
		}
		else{
			return text;
		}
		
	}
	
	public static boolean isQueryLegal( String query ){
		if( (query == null) || (query.length() == 0 )|| (query.length() > 1000 ) ){
			return false;
		}
		
		return true;
	}
	

}

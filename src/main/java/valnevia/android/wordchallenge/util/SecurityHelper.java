/*
 * Derives a request signature from a client id and an API method name. GenerateSecret scrambles
 * the client id into a key and appends the method name. GenerateSigature computes an HMAC-SHA256
 * of the client id plus method name under that key and Base64-encodes it without line breaks.
 * getMethodNameFromUrl supplies the method name as the final URL path segment.
 */
package valnevia.android.wordchallenge.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecurityHelper {
	
	// Key: client id reversed, adjacent chars swapped pairwise, then the function name appended
	private static String GenerateSecret( String clientID, String funcName ) {
		
		char[] charArray = clientID.toCharArray();
		char[] charArrayRevised = new char[charArray.length];
		int i;
		for (i=0;i<charArrayRevised.length;i++)
			charArrayRevised[charArrayRevised.length-i-1]=charArray[i];
		
		// Example: "abcde" reversed is "edcba", and swapping pairs gives "debca"; with odd length
		// the last character stays in place.
		for (i=0;i+1<charArrayRevised.length;i+=2) {
			char cTemp = charArrayRevised[i];
			charArrayRevised[i] = charArrayRevised[i+1];
			charArrayRevised[i+1] = cTemp;
		}
		
		return new String(charArrayRevised) + funcName;
	}
	
	public static String GenerateSigature( String clientID, String funcName ) {
		String key = null, data = null, result=null;
		try {
			key = GenerateSecret(clientID, funcName);
			SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(secretKey);
			// The signed data is the plain client id followed by the method name, while the key is
			// the scrambled form, so both sides need the same two inputs.
			data = clientID+funcName;
			byte[] rawHmac = mac.doFinal(data.getBytes("UTF-8"));
			result = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		

		// Null when encoding, algorithm lookup or key setup failed, since every catch leaves
		// result unset.
		return result;
	}
	
	public static String getMethodNameFromUrl( String url ) {
		String methodName = "";
		try{
			// Example: ".../api/ExamResult" gives "ExamResult". With no slash, lastIndexOf returns
			// -1 and the whole string is returned; a null url throws inside the try, which yields
			// "".
			methodName = url.substring(url.lastIndexOf('/')+1);
		}
		catch(Exception ex) { }
		
		return methodName;
	}
}

/*
 * Builds the per-request signature sent in the Auth header. GenerateSecret derives a key from the
 * client ID and method name, HMAC-SHA256 is then computed over the plain client ID followed by the
 * method name, and the digest is Base64-encoded. getMethodNameFromUrl supplies the method name
 * from an endpoint URL.
 */
package evratix.android.wordchallenge.utility;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecurityHelper {
    // Reverses the client id, swaps each adjacent pair of characters and appends the function name
    private static String GenerateSecret(String clientID, String funcName) {
        // Example: clientID "abcde", funcName "X": reversed "edcba", pairs swapped "debca", secret
        // "debcaX"; an odd last character stays in place.
        char[] charArray = clientID.toCharArray();
        char[] charArrayRevised = new char[charArray.length];
        for (int i = 0; i < charArrayRevised.length; i++) {
            charArrayRevised[charArrayRevised.length-i-1] = charArray[i];
        }

        for (int i = 0; (i + 1) < charArrayRevised.length; i += 2) {
            char cTemp = charArrayRevised[i];
            charArrayRevised[i] = charArrayRevised[i + 1];
            charArrayRevised[i + 1] = cTemp;
        }
        return new String(charArrayRevised) + funcName;
    }

    /**
     * Returns the Base64 signature, or null if an encoding, algorithm or key exception is caught;
     * a null clientID throws NullPointerException in GenerateSecret, which is not caught here.
     */
    public static String GenerateSigature(String clientID, String funcName) {
        String s=null;

        try {
            String secret = GenerateSecret(clientID, funcName);
            SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes("UTF-8"),"HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            // The key is the derived secret while the message is clientID + funcName in UTF-8;
            // NO_WRAP keeps the Base64 text on one line so it fits in a single header value.
            s= Base64.encodeToString(mac.doFinal((clientID + funcName).getBytes("UTF-8")),Base64.NO_WRAP);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * Takes the text after the last '/', e.g. QuestionsUrl gives "GetQuestions"; with no slash
     * lastIndexOf gives -1, so the whole string is returned, and a null url yields "".
     */
    public static String getMethodNameFromUrl(String url) {
        String methodName = "";
        try {
            methodName = url.substring(url.lastIndexOf('/') + 1);
        } catch (Exception e) {
            //ignored
        }

        return methodName;
    }
}

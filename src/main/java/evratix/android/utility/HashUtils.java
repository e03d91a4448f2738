/*
 * Static hashing helpers. md5 gives a lowercase hex MD5 of the string's chars cut to bytes,
 * md5UnicodeHash gives an uppercase hex MD5 of the UTF-16LE bytes with each digest half reversed,
 * and readLongFromBytes reads a long from Java serialization data.
 */
package evratix.android.utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.MessageDigest;

public class HashUtils {

    /**
     * Casting each char to byte keeps only its low 8 bits, so the euro sign U+20AC hashes as byte
     * 0xAC. Returns "" if MD5 is unavailable.
     */
    public static String md5(String src){
        MessageDigest md;
        StringBuffer sb = new StringBuffer();
        try{
            md = MessageDigest.getInstance("MD5");
        }catch(Exception e){
            e.printStackTrace();
            return "";
        }
        char[] charArray = src.toCharArray(); //convert to char array
        byte[] byteArray = new byte[charArray.length];

        for(int i = 0; i < charArray.length; i++){
            byteArray[i] = (byte)charArray[i];
        }
        byte[] md5Bytes = md.digest(byteArray);
        for(int i = 0; i < md5Bytes.length; i++){
            // Masking gives 0 to 255, and the zero pad makes every byte two hex digits, e.g. 0x0a
            // becomes "0a", for 32 characters in all.
            int val = ((int) md5Bytes[i]) & 0xff;
            if (val < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(val));
        }
        return sb.toString();
    }

    public static String md5UnicodeHash(final String string) {
        if ((string == null) || (string.length() == 0))
            return "";
        try {
            MessageDigest md5Engine = MessageDigest.getInstance("MD5");
            //unicode format: FFFE, expand it as the array content directly.
            byte[] bytes = string.getBytes("UnicodeLittle");
            // "UnicodeLittle" prefixes a two-byte FF FE byte-order mark, which is skipped so that
            // only the UTF-16LE code units are hashed.
            byte[] bytesWithoutBom = new byte[bytes.length - 2];
            for (int i = 0; i < bytes.length - 2; i++){
                bytesWithoutBom[i] = bytes[2 + i];
            }

            byte[] md5array = md5Engine.digest(bytesWithoutBom);

            StringBuffer result = new StringBuffer();
            // Writes digest bytes 7 down to 0, then 15 down to 8, so digest 00 01 … 0f yields
            // "0706050403020100" followed by "0F0E0D0C0B0A0908".
            for (int i = 7; i >= 0; i--) {
                int b = md5array[i] & 0xff;
                if (b < 16)
                    result.append("0");
                result.append(Integer.toHexString(b));
            }
            for (int i = 15; i >= 8; i--) {
                int b = md5array[i] & 0xff;
                if (b < 16)
                    result.append("0");
                result.append(Integer.toHexString(b));
            }
            return result.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * read a long from a byte array that is converted according to "long" type
     */
    public static long readLongFromBytes(byte[] decoded) {
        // The input must begin with an object-stream header, which ObjectInputStream reads in its
        // constructor; any IOException, including input that is too short, returns 0, which is
        // also a valid value.
        long ret = 0L;

        ByteArrayInputStream bais = new ByteArrayInputStream(decoded);
        ObjectInputStream in;
        try {
            in = new ObjectInputStream(bais);

            ret = in.readLong();

            in.close();
        } catch (IOException e) {
            return (long) 0;
        }
        return ret;
    }
}

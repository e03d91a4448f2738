/*
 * Builds the parameter map for the SMS login and verify calls. Factories put phoneNum, and
 * optionally verifyCode, under the key names ApiDataProvider checks for. getParams returns that
 * map for encoding into the query string.
 */
package evratix.android.data.provider;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Parameters for SMS requests.
 */
public class SmsRequestParams implements Serializable {
    private static final long SERIAL_VERSION = 1L;
    /*------------------------------------Constructor functions------------------------------*/
    public static SmsRequestParams ofPhone(String phoneNum){
        SmsRequestParams params = new SmsRequestParams();
        // Null is stored as given; smsLogin then rejects the request as wrong input.
        params.params.put(KEY_PHONE_NUM, phoneNum);
        return params;
    }
    public static SmsRequestParams ofPhoneAndCode(String phoneNum, String verifyCode){
        SmsRequestParams params = new SmsRequestParams();
        params.params.put(KEY_PHONE_NUM, phoneNum);
        params.params.put(KEY_VERIFY_CODE, verifyCode);
        return params;
    }
    /*------------------------------------Members------------------------------------*/
    public static final String KEY_PHONE_NUM = "phoneNum";
    public static final String KEY_VERIFY_CODE = "verifyCode";
    /**
     * getParams returns this map itself, so callers can add or change entries before the request
     * is built.
     */
    private Map<String, String> params = new HashMap<>();

    public Map<String, String> getParams() {
        return params;
    }
}

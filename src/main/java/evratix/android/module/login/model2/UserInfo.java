/*
 * User profile record. parseUserInfo fills only uid, nickName and name from the object under
 * "Result", and leaves every other field at its default.
 */
package evratix.android.module.login.model2;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    public static String RESULT_KEY = "Result";
    public static final String USER_ID_KEY = "userID";

    public String openId;
    public String uid;
    public Date registerTime;
    public String nickName;
    public String name;
    public String avatarUrl;
    public String email;
    public String accessToken;
    public String refreshToken;
    public int status;
    public String city;
    public String province;
    public String country;
    public String signature;

    public static UserInfo parseUserInfo(String raw) {
        UserInfo userInfo = new UserInfo();
        try {
            JSONObject jo = new JSONObject(raw);
            if(jo!=null) {
                JSONObject joResult = jo.optJSONObject(RESULT_KEY);
                if(joResult!=null) {
                    // Server members are capitalized ("Uid", "NickName", "Name"), and each missing
                    // one becomes "" rather than null.
                    userInfo.uid = joResult.optString("Uid", "");
                    userInfo.nickName = joResult.optString("NickName", "");
                    userInfo.name = joResult.optString("Name", "");
                }
            }
        }catch (JSONException e) {

        }
        return userInfo;
    }
}

/*
 * Maps the "Result" object of a server reply onto UserInfo with Gson. Gson matches JSON member
 * names to Java field names exactly, unlike the capitalized keys parseUserInfo reads.
 */
package evratix.android.module.login.model2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class UserInfoResponse {
    public static final String RESULT_KEY = "Result";

    public UserInfo userInfo;

    public static UserInfoResponse parseUserInfoResult(String rawRst) {

        JsonElement je = new JsonParser()
                .parse(rawRst);
        JsonObject jo = je
                .getAsJsonObject();
        Gson gson = new Gson();
        UserInfoResponse rst = new UserInfoResponse();
        // A missing "Result" leaves userInfo null.
        rst.userInfo = gson.fromJson(jo.get(RESULT_KEY),
                UserInfo.class);
        return rst;
    }
}

/*
 * Packs the account held by LoginManager into a string map for the server's OAuth login. The map
 * holds the open id, site id, tokens, avatar URL, nickname and email, each under a fixed key.
 * fromAccount fills the map and getParams hands it out.
 */
package evratix.android.module.login.model2;

import evratix.android.module.login.model.LoginManager;
import evratix.android.module.login.type.LoginType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AccountParams implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String OPEN_ID_KEY = "openID";
    public static final String APP_ID_KEY = "appID";
    public static final String ACCESS_TOKEN_KEY = "accessToken";
    public static final String REFRESH_TOKEN_KEY = "refreshToken";
    public static final String IMG_URL_KEY = "imgUrl";
    public static final String NICK_NAME_KEY = "nickName";
    /**
     * Map keys are case-sensitive: EMAIL_KEY is "Email", while the others start lower-case.
     */
    public static final String EMAIL_KEY = "Email";

    private Map<String, String> params = new HashMap<String, String>();

    public static AccountParams fromAccount(LoginManager account) {
        if (account == null) {
            return null;
        }
        AccountParams accountParams = new AccountParams();

        // Null getter results are stored as null values, which HashMap accepts. Only the image URL
        // is replaced with "".
        accountParams.params.put(OPEN_ID_KEY, account.getUniqueId());
        LoginType type = account.getSiteType();
        if (type != null) {
            // The site is sent as the LoginType's ordinal in decimal, e.g. the third constant
            // gives "2", so reordering the enum changes what is sent. A null type leaves the key
            // out.
            int id = type.ordinal();
            accountParams.params.put(APP_ID_KEY, Integer.toString(id));
        }
        accountParams.params.put(REFRESH_TOKEN_KEY, account.getRefreshToken());
        accountParams.params.put(ACCESS_TOKEN_KEY, account.getAccessToken());
        accountParams
                .params
                .put(IMG_URL_KEY,
                        account.getProfileImage() == null ? ""
                                : account.getProfileImage());
        accountParams.params.put(NICK_NAME_KEY, account.getUserName());
        accountParams.params.put(EMAIL_KEY, account.getEmail());

        return accountParams;
    }

    public Map<String, String> getParams() {
        if (params == null) {
            return null;
        }

        // Returns the backing map itself, so a caller's changes alter this object.
        return params;
    }

}

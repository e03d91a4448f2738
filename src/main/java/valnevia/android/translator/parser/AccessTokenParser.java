/*
 * Turns a JSON token reply into an AdmAccessToken by copying four string fields. It yields null
 * when the text is not valid JSON or any of the four keys is missing.
 */
package valnevia.android.translator.parser;

import valnevia.android.translator.Authorization.AdmAccessToken;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenParser {

	private static final String TAG_TOKEN = "access_token";
	private static final String TAG_TYPE = "token_type";
	private static final String TAG_EXPIRESIN = "expires_in";
	private static final String TAG_SCOPE = "scope";

	public static AdmAccessToken getAccessTokenFromJSON(String strJSON) {
		AdmAccessToken token = new AdmAccessToken();
		try {
			JSONObject jsonObject = new JSONObject(strJSON);
			token.accessToken = jsonObject.getString(TAG_TOKEN);
			token.tokenType = jsonObject.getString(TAG_TYPE);
			token.expiresIn = jsonObject.getString(TAG_EXPIRESIN);
			token.scope = jsonObject.getString(TAG_SCOPE);
		} catch (JSONException e) {
			// Null rather than a half-filled token, so callers test one value for failure.
			token = null;
			e.printStackTrace();
		}
		return token;
	}
}

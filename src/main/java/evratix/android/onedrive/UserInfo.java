/*
 * Reads profile fields straight from the held JSON object with optString, so a missing field gives
 * "" instead of an exception.
 */
package evratix.android.onedrive;

import org.json.JSONObject;

/**
 * The profile that the Live "me" request returns: id, name and the preferred e-mail address. Absent
 * fields read as "".
 */
public class UserInfo {
    private final JSONObject json;

    public UserInfo(JSONObject jsonObject) {
        // There is no null check: a null object throws at the first getter.
        json = jsonObject;
    }

    public String getId() {
        return json.optString("id");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getEmail() {
        // If emails is absent or not an object, this is null and the method returns "".
        JSONObject emails = json.optJSONObject("emails");
        return emails == null ? "" : emails.optString("preferred");
    }

    /**
     * The address of the profile picture when the profile carries one (the sign-in stores it as the
     * profile image); "" otherwise.
     */
    public String getExtraInfo() {
        return json.optString("picture");
    }
}

/*
 * Static helpers that read a login user's id, display name and profile image URL from a string
 * map. Each one tries a primary key and then a second key when the first value is null or empty.
 */
package evratix.android.module.login.mapping;

import java.util.Map;

public class LoginUserFields
{
    private static String screenNameKey = "screen_name";
    private static String nicknameKey = "nickname";

    private static String profileImageUrlKey = "profile_image_url";
    private static String fallbackProfileImageUrlKey = "profile_image_url";

    /**
     * Returns "" when the map is null or empty. Otherwise it returns the "openid" value, falling
     * back to "id". A non-empty map with neither key therefore yields null, not "". Example:
     * {id=42} gives "42".
     */
    public static String getOpenId(Map<String, String> user) {
        String openId = "";
        // The do/while(false) runs its body exactly once; break only jumps straight to the return
        // with the default still in place.
        do {
            if (user != null && user.size() > 0) {
                openId = user.get("openid");
                if (openId == null || openId.isEmpty())
                    openId = user.get("id");
            } else {
                break;
            }
        } while (false);

        return openId;
    }

    /**
     * Same pattern as getOpenId: the screen-name value first, then the nickname value, null or
     * empty map gives "".
     */
    public static String getDisplayName(Map<String, String> user) {
        String displayName = "";
        do {
            if (user != null && user.size() > 0) {
                displayName = user.get(screenNameKey);

                if (displayName == null || displayName.isEmpty())
                    displayName = user.get(nicknameKey);
            } else {
                break;
            }
        } while (false);

        return displayName;
    }

    /**
     * Reads profileImageUrlKey, then fallbackProfileImageUrlKey if that value was null or empty. A
     * null or empty map returns "".
     */
    public static String getProfileImageUrl(Map<String, String> user) {
        String profileImageUrl = "";
        do {
            if (user != null && user.size() > 0) {
                profileImageUrl = user.get(profileImageUrlKey);

                if (profileImageUrl == null || profileImageUrl.isEmpty())
                    profileImageUrl = user.get(fallbackProfileImageUrlKey);
            } else {
                break;
            }
        } while (false);

        return profileImageUrl;
    }
}

/*
 * Builds an AnchorItem from the JSON object at Promotion.app_today, using destination as the item
 * text, anchorText as anchor text and valid as validity. Null input, unparsable JSON or a missing
 * nested object gives null.
 */
package evratix.android.module.parser;

import evratix.android.module.model.AnchorItem;
import evratix.android.module.model.Validity;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionParser {

    public static AnchorItem parse(String mResponseJSONString) {
        AnchorItem anchorItem = null;
        try {
            if (mResponseJSONString == null)
                return null;

            JSONObject jsonObject = new JSONObject(mResponseJSONString);
            if (jsonObject != null) {
                JSONObject promotionObject = jsonObject.optJSONObject("Promotion");
                if (promotionObject != null) {
                    JSONObject dailyNewsObject = promotionObject.optJSONObject("app_today");
                    if (dailyNewsObject != null) {
                        // optString with a default yields "" for a missing key, so neither text is
                        // null.
                        String anchorText = dailyNewsObject.optString("anchorText","");
                        anchorItem = new AnchorItem(toValidity(dailyNewsObject.optString("valid")), dailyNewsObject.optString("destination",""), anchorText);
                    }
                }
            }
        } catch (JSONException e1) {
            anchorItem = null;
        }

        return anchorItem;
    }

    /**
     * "Yes" maps to Valid and "No" to Invalid; anything else, including the "" that optString
     * gives for a missing key, returns null, which ContentItem turns into Invalid.
     */
    private static Validity toValidity(String valid) {
        switch (valid) {
            case "Yes":
                return Validity.Valid;
            case "No":
                return Validity.Invalid;
        }
        return null;
    }
}

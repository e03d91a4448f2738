/*
 * Passes the activity and text unchanged to ShareHelper.shareText; nothing else happens here.
 */
package evratix.android.util;

import android.app.Activity;

import com.umeng.socialize.UMShareAPI;

import evratix.android.utility.ShareHelper;

/** Sharing of the oral English screen: the text on the share board of the application's share API. */
public class ShareUtils {

    public static void share(UMShareAPI shareApi, Activity activity, String text) {
        ShareHelper.shareText(activity, text);
    }
}

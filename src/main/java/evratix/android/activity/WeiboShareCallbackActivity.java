/*
 * Empty subclass of the share library's Weibo callback activity, registered under this package.
 */
package evratix.android.activity;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WeiboShareCallbackActivity extends WBShareCallBackActivity {
}

/*
 * Lets page JavaScript read the device's Android API level, returned as a decimal string such as
 * "23".
 */
package evratix.android.utility;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;

public class WebJsInterface {
    private Context context;
    public WebJsInterface(Context con) {
        this.context = con;
    }
    @JavascriptInterface
    public String showInfoFromJs()
    {
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}

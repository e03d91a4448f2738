/*
 * Broadcasts the launcher's install-shortcut intent. The shortcut has a fixed label, the oral_logo
 * drawable as its icon, and a launch intent that targets the caller's own class.
 */
package evratix.android.utility;

import android.content.Context;
import android.content.Intent;

public class ShortcutHelper {

    public static void createShortcut(Context puContext){
        Intent puIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(puContext, R.drawable.oral_logo);

        Intent mIntent = new Intent(puContext,puContext.getClass());
        String strAppName = "快捷方式";
        puIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, strAppName);
        puIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        puIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mIntent);
        puContext.sendBroadcast(puIntent);
    }
}

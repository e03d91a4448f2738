/*
 * Builds and immediately shows a platform AlertDialog asking whether to clear the cache, with a
 * gray icon, a localized title and Cancel and OK buttons. Confirming does not clear anything here;
 * it hands the decision to the finish listener held by the ListenerHub singleton.
 */
package evratix.android.module.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import evratix.android.activity.R;
import evratix.android.utility.ListenerHub;

public class CacheDialogUtils {
	public static void showClearCacheDialog(final Context context, String message) {
		 

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setIcon(R.drawable.icon_gray);
	
		String askClearCache = context.getResources().getString((evratix.android.utility.R.string.AskClearCache));
		
		builder.setTitle(askClearCache);

		String buttonCancel = context.getResources().getString(evratix.android.utility.R.string.Cancel);
		// Cancel calls cancel(), which also dismisses the dialog, and nothing is reported to
		// ListenerHub.
		builder.setNegativeButton(buttonCancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		String buttonOK = context.getResources().getString(evratix.android.utility.R.string.OK);
		builder.setPositiveButton(buttonOK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// AlertDialog buttons dismiss the dialog themselves after onClick, so only
						// the notification is needed here.
						ListenerHub.getInstance().finishListener.onConfirmed();
					}
				});

		builder.show();
	}

 



}

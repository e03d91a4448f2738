/*
 * Reads the clipboard text and returns true from isOffline whenever TextUtil.isChineseText rejects
 * that text.
 */
package evratix.android.feeds;

import android.content.Context;

import evratix.android.query.callback.WordCallback;
import evratix.android.utility.ClipboardUtils;
import evratix.android.utility.TextUtil;

public class OfflineChecker {
    private Context context;
    private WordCallback query;

    public OfflineChecker(Context context, WordCallback callback) {
        this.context = context;
        this.query = callback;
    }

    public boolean isOffline() {
        String router = ClipboardUtils.getText(context);
        boolean offline = !TextUtil.isChineseText(router);
        return offline;
    }
}

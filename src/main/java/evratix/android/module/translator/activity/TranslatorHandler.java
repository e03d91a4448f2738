/*
 * Runs every UI reaction of the live translator on the activity's thread. Each message kind either
 * toasts an error, toggles progressBar, or records a finished translation and speaks it. After any
 * message the tail resets both thinking spinners and microphone icons, so even MSG_SHOW_PROGRESS
 * hides the thinking spinners as the main bar appears.
 */
package evratix.android.module.translator.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import evratix.android.activity.R;
import evratix.android.module.speech.TtsPlayer;
import evratix.android.module.translate.request.TranslateItem;

/**
 * Shows the results of recognition and translation on the screen's thread. Whatever the message,
 * the thinking spinners hide and both voice buttons get their microphone icon back.
 */
class TranslatorHandler extends Handler {
    /**
     * These values are what SpeechClientCallback and TranslationResultCallback send as msg.what.
     */
    static final int MSG_RECOGNIZE_FAILED = 2;
    static final int MSG_NO_SPEECH = 3;
    static final int MSG_TRANSLATE_OK = 4;
    static final int MSG_TRANSLATE_FAILED = 5;
    static final int MSG_SHOW_PROGRESS = 8;
    static final int MSG_NO_NETWORK = 16;
    /**
     * Caps sessionRecords so that adding a 101st item drops the oldest one.
     */
    private static final int MAX_SESSION_SIZE = 100;

    private final TranslatorHomeActivity activity;

    TranslatorHandler(TranslatorHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RECOGNIZE_FAILED:
                Toast.makeText(activity, "语音识别失败，请您重新尝试", Toast.LENGTH_SHORT).show();
                break;
            case MSG_NO_SPEECH:
                Toast.makeText(activity, "未检测到声音，请你重新尝试", Toast.LENGTH_SHORT).show();
                break;
            case MSG_TRANSLATE_OK:
                activity.progressBar.setVisibility(View.GONE);
                TranslateItem item = (TranslateItem) msg.obj;
                // Tags the item with the current mode, which SessionAdapter uses to pick its side.
                item.type = activity.mode;
                activity.sessionRecords.add(item);
                if (activity.sessionRecords.size() > MAX_SESSION_SIZE) {
                    // Only one removal happens per add, so the cap holds only if the list never
                    // starts above 100.
                    activity.sessionRecords.remove(0);
                }
                // Required because sessionAdapter holds this same list and would otherwise show a
                // stale count.
                activity.sessionAdapter.notifyDataSetChanged();
                TtsPlayer.getInstance().speak(activity, item.target, item.targetCode);
                break;
            case MSG_TRANSLATE_FAILED:
                activity.progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, "翻译失败，请您重新尝试", Toast.LENGTH_SHORT).show();
                break;
            case MSG_SHOW_PROGRESS:
                activity.progressBar.setVisibility(View.VISIBLE);
                break;
            case MSG_NO_NETWORK:
                Toast.makeText(activity, "未检测到网络连接", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        activity.thinkingProgressBar1.setVisibility(View.GONE);
        activity.thinkingProgressBar2.setVisibility(View.GONE);
        activity.voiceInputButton1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.microphone, 0, 0, 0);
        activity.voiceInputButton2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.microphone, 0, 0, 0);
    }
}

/*
 * Relays SpeechClient events to the activity's TranslatorHandler as messages, keeping view updates
 * off the calling thread. The start event becomes MSG_SHOW_PROGRESS, a result becomes
 * MSG_TRANSLATE_OK carrying the TranslateItem, and any error becomes MSG_TRANSLATE_FAILED.
 */
package evratix.android.module.translator.activity;

import android.os.Message;

import evratix.android.module.translate.request.TranslateItem;
import evratix.android.module.translator.session.SpeechClient;

/**
 * Hands the stages of a translation to the screen's handler, so the views change on the thread
 * that created the activity.
 */
class SpeechClientCallback implements SpeechClient.Callback {
    private final TranslatorHomeActivity activity;

    SpeechClientCallback(TranslatorHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.handler.sendEmptyMessage(TranslatorHandler.MSG_SHOW_PROGRESS);
    }

    @Override
    public void onResult(TranslateItem item) {
        // Message.obtain already targets the handler and puts the item in obj, which
        // TranslatorHandler casts back.
        Message msg = Message.obtain(activity.handler, TranslatorHandler.MSG_TRANSLATE_OK, item);
        activity.handler.sendMessage(msg);
    }

    @Override
    public void onError(int httpStatusCode, String message) {
        // The status code and message are dropped, so every error shows the same toast.
        activity.handler.sendEmptyMessage(TranslatorHandler.MSG_TRANSLATE_FAILED);
    }
}

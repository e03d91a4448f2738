/*
 * Handles one press's recognition response. A failed status or a failed check on the decoded
 * result posts MSG_RECOGNIZE_FAILED, empty text posts MSG_NO_SPEECH, and otherwise the text goes
 * to speechClient, whose callback later posts the translation outcome. The locales come from the
 * press object, so changing a spinner during recognition does not affect this utterance.
 */
package evratix.android.module.translator.activity;

import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpResponse;
import com.microsoft.mobileexperiences.bing.httpthreadpool.HttpResponseListener;

/**
 * Receives the speech recognition of one press: a recognised utterance is translated between the
 * locales taken on that press; a failure or silence is shown.
 */
class TranslationResultCallback implements HttpResponseListener {
    private final TranslatorHomeActivity.VoiceTouchListener press;

    TranslationResultCallback(TranslatorHomeActivity.VoiceTouchListener press) {
        this.press = press;
    }

    @Override
    public void onResponse(HttpResponse response) {
        TranslatorHomeActivity activity = press.activity();
        if (response.getStatus() != HttpResponse.STATUS_SUCCESS) {
            activity.handler.sendEmptyMessage(TranslatorHandler.MSG_RECOGNIZE_FAILED);
            return;
        }
        // The cast relies on a successful response being this concrete type.
        com.microsoft.bing.a.c_2 result = (com.microsoft.bing.a.c_2) response;
        if (!result.a().f()) {
            activity.handler.sendEmptyMessage(TranslatorHandler.MSG_RECOGNIZE_FAILED);
        } else if (result.a().d().length() <= 0) {
            // Reached only after a passing check; zero-length text means nothing was heard.
            activity.handler.sendEmptyMessage(TranslatorHandler.MSG_NO_SPEECH);
        } else {
            // locale entries are "display name;code"
            activity.speechClient.translate(result.a().d(), press.sourceLocale.split(";")[1], press.sourceLocale.split(";")[0],
                    press.targetLocale.split(";")[1], press.targetLocale.split(";")[0]);
        }
    }
}

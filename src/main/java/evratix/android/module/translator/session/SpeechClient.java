/*
 * Wraps one TranslateManager request per utterance and turns its raw result list into a
 * TranslateItem, which goes to the Callback. The first TranslateResult's text becomes the target,
 * and the given locale codes and names are copied into the item. A null or empty result list is
 * reported as onError(0, null), the same path as a transport failure.
 */
package evratix.android.module.translator.session;

import evratix.android.module.translate.request.TranslateCallback;
import evratix.android.module.translate.request.TranslateItem;
import evratix.android.module.translate.request.TranslateManager;
import evratix.android.module.translate.result.TranslateResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Translates a recognised utterance of the live translator through TranslateManager (recorded in
 * the translation history) and hands the result on as one session item.
 */
public class SpeechClient {

    /** Receives the stages of one translation. */
    public interface Callback {
        void onStart();

        void onResult(TranslateItem item);

        void onError(int httpStatusCode, String message);
    }

    /**
     * Receives every event, from all translate calls, in no guaranteed order between calls.
     */
    private final Callback callback;

    public SpeechClient(Callback callback) {
        this.callback = callback;
    }

    /**
     * Translates the text from one locale (its code and name) to the other. Each call has its own
     * manager, so a second call before the first answer does not take over the first one's item.
     */
    public void translate(final String text, final String sourceCode, final String sourceCodeName, final String targetCode, final String targetCodeName) {
        new TranslateManager(new TranslateCallback() {
            @Override
            public void onStart() {
                SpeechClient.this.callback.onStart();
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResult(Object result) {
                // The manager delivers a plain Object, assumed here to be a list of
                // TranslateResult.
                List<TranslateResult> results = (List<TranslateResult>) result;
                if (results == null || results.isEmpty()) {
                    SpeechClient.this.callback.onError(0, null);
                    return;
                }
                TranslateItem item = new TranslateItem();
                // reset runs before sources is used, so the item starts in its reset state.
                item.reset();
                item.sources.add(text);
                // Only the first result is used when several come back.
                item.target = results.get(0).translatedText;
                item.sourceCode = sourceCode;
                item.targetCode = targetCode;
                item.sourceCodeName = sourceCodeName;
                item.targetCodeName = targetCodeName;
                SpeechClient.this.callback.onResult(item);
            }

            @Override
            public void onError(int httpStatusCode, String responseBody) {
                SpeechClient.this.callback.onError(httpStatusCode, responseBody);
            }
        }).translate(text, sourceCode, targetCode, true);
    }
}

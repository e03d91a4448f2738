/*
 * Downloads a payload from the URL given as the first execute argument, cuts out the first
 * bracketed JSON array and turns each element into a Sentence on the background thread. The
 * returned string doubles as an error code: empty means success, and onPostExecute then hands the
 * sentences list to the callback, otherwise the code goes to onError. The sentences list is filled
 * in doInBackground and read on the main thread only after it has returned.
 */
package evratix.android.query.asynctask;

import android.os.AsyncTask;

import evratix.android.module.sentence.Sentence;
import evratix.android.query.callback.SentenceCallback;
import evratix.android.utility.HttpDownloader;
import evratix.android.utility.TextUtil;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DailySentenceTask extends AsyncTask<String, Void, String> {
    private Gson gson = new Gson();
    private SentenceCallback callback;
    private HttpDownloader downloader;
    /**
     * Appended to by parseSentences and passed as is to the callback by deliverResult.
     */
    private List<Sentence> sentences;

    @Override
    protected String doInBackground(String... params) {
        return parseSentences(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    public DailySentenceTask(SentenceCallback aCallback) {
        callback = aCallback;
        downloader = new HttpDownloader();
        sentences = new ArrayList<Sentence>();
    }

    protected String parseSentences(String... params) {
        String url = params[0];
        // A null download gets its own error code before any parsing is tried.
        byte[] data = downloader.downloadBytes(url);
        if (data == null) {
            return "dailysentenceserviceerror";
        }

        try {
            String info = new String(data, "UTF-8");
            // The text is trimmed to the array: for "cb([{...}]);" the slice becomes "[{...}]",
            // ending at the first ']' after the opening '['.
            int startIdx = info.indexOf("[");
            info=info.substring(startIdx);
            int endIdx = info.indexOf("]") + 1;
            info = info.substring(0, endIdx);
            // A missing '[' or malformed JSON is reported as an unknown error.
            HomeSentence[] ws = gson.fromJson(info, HomeSentence[].class);
            for (int i = 0; i < ws.length; i++) {
                Sentence sentence = new Sentence();
                // DateNum is stored as the sentence's related word.
                sentence.setRelatedWord(ws[i].DateNum);
                sentence.setEnglish(ws[i].EnglishWord);
                sentence.setChinese(ws[i].ChineseWord);
                sentence.setImage(ws[i].ImageUrl);
                if (ws[i].EnglishWord != null) {
                    // Lowercasing before hashing makes "Hello" and "hello" produce the same
                    // uppercase signature; a null EnglishWord leaves the signature unset.
                    String md5Word = TextUtil.md5Truncated(ws[i].EnglishWord.toLowerCase(), 24);
                    sentence.setSignature(md5Word.toUpperCase());
                }
                // Every sentence is stamped with the time it was parsed, not a time taken from the
                // payload.
                sentence.setLastModefiedTime(System.currentTimeMillis());
                sentences.add(sentence);
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return "unknownerror";
        } catch (RuntimeException e2) {
            e2.printStackTrace();
            return "unknownerror";
        }
        // The empty string tells deliverResult to take the onResult path.
        return "";
    }

    protected void deliverResult(String error) {
        if (error.length() > 0) {
            callback.onError(error);
        } else {
            callback.onResult(sentences);
        }
    }
}

/*
 * Drives a pronunciation test screen: it sends a recorded WAV file with its headword to the
 * dictionary API for scoring and turns the per-word scores into coloured HTML, and it fetches
 * UK/US pronunciations for a word through a SharedPreferences cache keyed by an MD5 of the
 * lowercased word. It also downloads numbered conversation audio files into external storage on
 * plain background threads. Rx requests run on the IO scheduler, are bound to the view's lifecycle
 * and deliver to the main thread, where each outcome dismisses the view's loading dialog before it
 * shows a result or an error. getTips adds up phoneme scores across several results to pick one
 * advice string, which getTipBy looks up by phoneme symbol.
 */
package evratix.android.mvp.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import evratix.android.base.presenter.BasePresenter;
import evratix.android.activity.BingDictionaryApplication;
import evratix.android.mvp.contract.PronunciationTestContract;
import evratix.android.mvp.entity.Phoneme;
import evratix.android.mvp.entity.PronunciationResult;
import evratix.android.mvp.entity.WordPronunciations;
import evratix.android.utility.HashUtils;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.DateUtil;
import evratix.android.utility.FileUtil;
import evratix.api.DictionaryApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Relies on the inherited mView field, and most public methods dereference it; getPro and setPro
 * also cast it to Activity, so the attached view must be an Activity.
 */
public class PronunciationTestPresenterImpl extends BasePresenter<PronunciationTestContract.PronunciationTestView> implements
        PronunciationTestContract.PronunciationTestPresenter<PronunciationTestContract.PronunciationTestView> {

    /**
     * Only forwards to the view; the presenter keeps no recording state of its own.
     */
    @Override
    public void startSpeakMode() {
        mView.startSpeaking();
    }

    @Override
    public void getPronunciationResult(final String headWord, String wavFilePath) {
        // The whole recording is read into memory before the request, so wavFilePath must name a
        // readable file.
        byte[] recordBytes = FileUtil.readFileBytes(new File(wavFilePath));
        // The multipart boundary is the current clock reading in milliseconds; for example, a
        // reading of 123456 gives "boundary=123456".
        String contentType = "multipart/form-data;charset=utf-8;boundary=" +
                String.valueOf(DateUtil.getCalendarTimeMillis());
        // compose binds the request to the view lifecycle while still on the IO scheduler; the
        // later observeOn moves both callbacks to the main thread, where view methods are called.
        DictionaryApi.getInstance().ratePronunciation(headWord, contentType, recordBytes)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(mView.<PronunciationResult>bindRxLifeCycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PronunciationResult>() {
                    @Override
                    public void accept(@NonNull PronunciationResult result) throws
                            Exception {
                        // The loading dialog is dismissed first, whether the rating succeeded or
                        // not.
                        mView.dismissLoadingDialog();
                        if (result.isSuccess()) {
                            String data = "";
                            // The headword is split on single spaces, and each token is coloured
                            // by its own score; for example, "Good morning" becomes two font tags,
                            // each followed by a space. A doubled space yields an empty token,
                            // which matches no detail and gets the default score of 60.
                            String[] words = headWord.split(" ");
                            for (int i = 0; i < words.length; i++) {
                                data += getHtmlWord(words[i], getScoreByWord(words[i],
                                        result.getWordDetails())) + " ";
                            }
                            // The view gets the parsed result, the coloured HTML and the same
                            // result serialized back to JSON with Gson.
                            mView.showPronunciationResult(result, data, new Gson().toJson
                                    (result));
                        } else {
                            // An unsuccessful rating builds no HTML and only asks the view to show
                            // the record-failure dialog.
                            mView.showRecordFailDialog();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(
                            @NonNull
                                    Throwable
                                    throwable) throws Exception {
                        // Network or parsing errors reach here; the raw throwable is handed to the
                        // view.
                        mView.dismissLoadingDialog();
                        mView.showError(throwable);
                    }
                });
    }

    /**
     * Searches linearly and returns the score of the first detail whose word equals the stripped
     * token, ignoring case; "Hello!" strips to "Hello" and matches "hello". When nothing matches
     * it returns 60, which getHtmlWord shows in the middle (grey) band.
     */
    private int getScoreByWord(String word, List<PronunciationResult.WordDetailsBean>
            wordDetails) {
        for (int i = 0; i < wordDetails.size(); i++) {
            if (getString(word).equalsIgnoreCase(wordDetails.get(i).getWord())) {
                return wordDetails.get(i).getPronunciationScore();
            }
        }
        return 60;
    }

    // Keeps only ASCII letters and apostrophes.
    private String getString(String str) {
        // The output buffer is sized to the input and i counts the kept characters; for example,
        // "rock'n'roll," gives "rock'n'roll" and "42" gives an empty string.
        char[] chr = str.toCharArray();
        char[] chr1 = new char[chr.length];
        int i = 0;
        for (char aChr : chr) {
            if (aChr <= 'Z' && aChr >= 'A' || aChr <= 'z' && aChr >= 'a' || aChr == '\'') {
                chr1[i++] = aChr;
            }
        }
        return new String(chr1, 0, i);
    }

    @Override
    public void getWordPronunciation(String word) {
        // The cache key is the MD5 of the lowercased word, so "Apple" and "apple" share one entry.
        String headword_signature = HashUtils.md5UnicodeHash(word.toLowerCase());
        // Use the cached result only when it holds both UK and US pronunciations.
        if (TextUtils.isEmpty(getPro(headword_signature)) || !getPro(headword_signature)
                .contains("UK") || !getPro(headword_signature).contains("US")) {
            // Cache miss or incomplete entry: fetch from the API and cache the response only after
            // it has been shown.
            DictionaryApi.getInstance().getLexicon(word)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .compose(mView.<WordPronunciations>bindRxLifeCycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<WordPronunciations>() {
                        @Override
                        public void accept(@NonNull WordPronunciations wordPronunciations)
                                throws Exception {
                            mView.dismissLoadingDialog();
                            mView.showWordPronunciations(wordPronunciations);
                            // Overwrites any earlier entry, so the next call for this word is
                            // served from the cache if the JSON contains both "UK" and "US".
                            setPro(headword_signature, new Gson().toJson(wordPronunciations));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable e) throws Exception {
                            mView.dismissLoadingDialog();
                            mView.showError(e);
                        }
                    });
        } else {
            WordPronunciations wordPronunciations;
            // Cache hit: the stored JSON is parsed and shown synchronously on the calling thread,
            // with no network request.
            wordPronunciations = new Gson().fromJson(getPro(headword_signature),
                    WordPronunciations.class);
            mView.dismissLoadingDialog();
            mView.showWordPronunciations(wordPronunciations);
        }
    }

    @Override
    public void downLoadAllAudio(final String bookId, final int max) {
        // Each book gets its own folder under the app's external files directory; the remote URL
        // mirrors the same book id.
        final String fileBasePath = BingDictionaryApplication.getInstance().getExternalFilesDir(null)
                .getAbsolutePath() + "/EngConversation/" + bookId;
        final String baseUrl =
                "https://audio.example/app/data/Engconversation/" + bookId
                        + "/";
        // The folder must exist before downloadFile opens a FileOutputStream inside it.
        File file = new File(fileBasePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The last file existing means every file has been downloaded already.
        if (new File(fileBasePath + "/" + (max - 1) + ".wav").exists()) {
            mView.dismissLoadingDialog();
        } else {
            // Downloads run one after another on a new thread, overwriting files 0 to max-1 and
            // ignoring each call's result; with max = 5 it fetches 0.wav to 4.wav.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < max; i++) {
                        downloadFile(baseUrl + i + ".wav", fileBasePath + "/" + i + ".wav");
                    }
                    // Only the last file decides success, as in the earlier check, and the view is
                    // called from this background thread. With max = 0 the loop does nothing and
                    // "-1.wav" never exists, so the error is shown.
                    if (mView != null) {
                        if (new File(fileBasePath + "/" + (max - 1) + ".wav").exists()) {
                            mView.dismissLoadingDialog();
                        } else {
                            mView.showError(new Throwable("ERROR_NO_NET"));
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Opens one connection only to read Content-Length and a second stream for the body, then
     * buffers exactly that many bytes. readFully throws if the body is shorter, and a length of -1
     * makes the array allocation throw; both land in the catch blocks and return false.
     */
    private boolean downloadFile(String urlString, String path) {
        try {
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();
            int fileSize = conn.getContentLength();
            InputStream inputStream = url.openStream();
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            byte[] buffer = new byte[fileSize];
            dataInputStream.readFully(buffer);
            dataInputStream.close();

            DataOutputStream data_out = new DataOutputStream(new FileOutputStream(path));
            data_out.write(buffer);
            data_out.flush();
            data_out.close();
            return true;
        } catch (FileNotFoundException e) {
            // A failed download leaves no partial file behind, so the existence checks in
            // downLoadAllAudio do not mistake it for a finished one.
            new File(path).delete();
            return false;
        } catch (Exception e) {
            new File(path).delete();
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void downLoadAudioByPosition(final String bookId, final int position) {
        // With no network the error is reported at once and no thread is started.
        if (NetworkUtil.getNetworkType(BingDictionaryApplication.getInstance()) == NetworkUtil.NETWORK_NONE) {
            mView.dismissLoadingDialog();
            mView.showError(new Throwable("ERROR_NO_NET"));
        } else {
            final String fileBasePath = BingDictionaryApplication.getInstance().getExternalFilesDir(null)
                    .getAbsolutePath() + "/EngConversation/" + bookId;
            final String baseUrl =
                    "https://audio.example/app/data/Engconversation/" + bookId
                            + "/";
            // Always downloads again even if the file exists; on success the view plays the saved
            // path, otherwise it gets the same ERROR_NO_NET error. Both view calls happen on this
            // background thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (downloadFile(baseUrl + position + ".wav", fileBasePath + "/" + position + ".wav")) {
                        mView.playAudio(fileBasePath + "/" + position + ".wav", true);
                    } else {
                        mView.dismissLoadingDialog();
                        mView.showError(new Throwable("ERROR_NO_NET"));
                    }
                }
            }).start();
        }
    }

    public String getPro(String key) {
        // Cached pronunciation JSON lives in the private "PronunciationTest" preferences file; a
        // missing key yields "", which getWordPronunciation treats as a cache miss.
        SharedPreferences sp = ((Activity) mView).getSharedPreferences("PronunciationTest",
                Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public void setPro(String key, String value) {
        SharedPreferences sp = ((Activity) mView).getSharedPreferences("PronunciationTest",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        // commit writes synchronously, so the entry is stored before setPro returns.
        edit.commit();
    }

    // Returns the tip of the most frequent phoneme whose score is at most 60.
    public String getTips(Map<Integer, PronunciationResult> recordMap) {
        // Maps each phoneme symbol to an occurrence count and a summed score across every word of
        // every result; the Integer keys of recordMap are not used.
        Map<String, Phoneme> map = new HashMap<>();
        for (Map.Entry<Integer, PronunciationResult> stringFloatEntry : recordMap.entrySet()) {
            List<PronunciationResult.WordDetailsBean> wordBean =
                    ((PronunciationResult) ((Map.Entry) stringFloatEntry).getValue()).getWordDetails();
            for (int m = 0; m < wordBean.size(); m++) {
                List<PronunciationResult.WordDetailsBean.PhonemeDetailsBean> phoneBean =
                        wordBean.get(m).getPhonemeDetails();
                for (int n = 0; n < phoneBean.size(); n++) {
                    String first = phoneBean.get(n).getPhon();
                    if (map.get(first) == null) {
                        Phoneme phoneme = new Phoneme();
                        phoneme.setTimes(1);
                        phoneme.setScore(phoneBean.get(n).getScore());
                        map.put(first, phoneme);
                    } else {
                        Phoneme phoneme = map.get(first);
                        phoneme.setTimes(phoneme.getTimes() + 1);
                        phoneme.setScore(phoneme.getScore() + phoneBean.get(n).getScore());
                    }
                }
            }
        }
        // Copies the totals into a list, adding the symbol as the name, because the map values
        // were created without one.
        Iterator<Map.Entry<String, Phoneme>> it = map.entrySet().iterator();
        List<Phoneme> data = new ArrayList<>();
        while (it.hasNext()) {
            Map.Entry<String, Phoneme> en = it.next();
            Phoneme p = en.getValue();
            Phoneme phoneme = new Phoneme();
            phoneme.setName(en.getKey());
            phoneme.setScore(p.getScore());
            phoneme.setTimes(p.getTimes());
            data.add(phoneme);
        }
        // Sorts by occurrence count, highest first; ties keep the HashMap iteration order, which
        // is unspecified.
        Collections.sort(data, new Comparator<Phoneme>() {
            @Override
            public int compare(Phoneme o1, Phoneme o2) {
                return o2.getTimes() - (o1.getTimes());
            }
        });
        for (int i = 0; i < data.size(); i++) {
            Phoneme phoneme = data.get(i);
            // score <= 60 * times means the average score is at most 60; a phoneme seen 3 times
            // with total 170 qualifies (170 <= 180), but one with total 190 does not. Phonemes
            // without a tip are skipped, and an empty recordMap falls through to the fixed
            // fallback message.
            if (phoneme.getScore() <= 60 * phoneme.getTimes() && !"".equals(getTipBy(phoneme.getName()))) {
                return getTipBy(phoneme.getName());
            }
        }
        return "暂无发音Tips";
    }

    /**
     * Matches the symbol exactly; paired consonants share one tip, and any unknown symbol returns
     * "", which getTips treats as having no tip.
     */
    private String getTipBy(String name) {
        if ("i:".equals(name)) {
            return "/i:/是长元音。舌尖轻抵下齿，前舌部向上腭抬起，口形扁平作微笑状，与字母E的发音相同。一定注意把音发足，饱满的长元音是漂亮英语的秘诀！";
        }
        if ("ɪ".equals(name)) {
            return "/ɪ/是短元音。舌尖抵下齿，舌前部抬高，舌两侧抵上齿两侧，口形偏平，比/i:/嘴角肌肉略微放松，发音短促而轻快。";
        }
        if ("æ".equals(name)) {
            return "/æ/是短元音。舌尖抵下齿，舌前部稍抬，双唇开口度较大，上下齿之间可容纳两个手指的宽度，并向两边平展，发音短促。";
        }
        if ("e".equals(name)) {
            return "/e/是短元音。舌尖抵下齿，舌前部向硬腭抬起，口形扁平，上下齿之间可容纳一个食指，发音短促。";
        }
        if ("з:".equals(name)) {
            return "/з:/是长元音。舌位抬高，舌身后缩并放平，口形微张，双唇扁平，双唇肌肉较紧张，发音较长。";
        }
        if ("ə".equals(name)) {
            return "/ə/是短元音。舌身放平，舌中部抬起，口形微开，双唇扁平，双唇肌肉放松。在词首或词中发得较模糊，在词尾时发音略延长。";
        }
        if ("ɑ".equals(name)) {
            return "/ɑ:/是长元音。口张大，舌身平放后缩，舌尖微离下齿，舌后部略微抬起，双唇稍收圆，发音较长。饱满的长元音是漂亮英语的秘诀！";
        }
        if ("ʌ".equals(name)) {
            return "/ʌ/是短元音。舌身后缩至口腔中部，舌后部稍抬起，双唇较扁，开口较大，发音短促。";
        }
        if ("ɔ".equals(name)) {
            return "/ɔ:/是长元音。舌身尽量降低并收缩，舌后部抬起。双唇收圆更收小，并稍向前突，发音较长。";
        }
        if ("ɒ".equals(name)) {
            return "/ɒ/是短元音。舌身尽量降低并后缩，舌后部抬起，口形稍收圆，开口比长元音/ɔ:/稍大但不向前突出，发音短促。";
        }
        if ("u:".equals(name)) {
            return "/u:/是长元音。舌身后缩，舌后部尽量抬起，口形较小较圆，较突出，发音延长。";
        }
        if ("ʊ".equals(name)) {
            return "/ʊ/是短元音。舌身后缩，舌后部抬起，口形收圆，稍微突出，比/u:/的口形略放松，发音短促。";
        }
        if ("ai".equals(name)) {
            return "/ai/为双元音。发音时由/a/滑向/i/，口形从开到合，音量由强到弱，由长到短，由清晰到含糊。一定注意把/a/音发足。";
        }
        if ("eɪ".equals(name)) {
            return "/eɪ/是双元音。发音时由/e/滑向/i/，双唇稍扁，口形从半开到合。注意嘴巴不要张得太大，应尽力向两侧舒展，嘴要咧得到位。";
        }
        if ("aʊ".equals(name)) {
            return "/aʊ/是双元音。发音时由/a/滑向/u/，舌位由低到高，口形由大到小。发双元音的重要规则：前长后短，前重后轻。一定将音发足！";
        }
        if ("əʊ".equals(name)) {
            return "/əʊ/是双元音。发音时由/ə/滑向/u/，舌位由半低到高，口形由半开到小，注意将音发足。";
        }
        if ("ɪə".equals(name)) {
            return "/ɪə/是双元音。发音时由/i/滑向/ə/，美音则滑向/r/音。前面的/i/发得较清楚，后面的/ə/或/r/较弱。双唇始终半开，一定将音发足！";
        }
        if ("eə".equals(name)) {
            return "/eə/是双元音。发音时由/e/滑向/ə/，口形由大到小，舌位由中低滑向接近中元音/ə/的高度。";
        }
        if ("ʊə".equals(name)) {
            return "/ʊə/是双元音。先把/u/音发足，然后滑向/ə/音，嘴唇从收圆到半开，类似发“屋”之长音，然后过渡到“厄”音。 ";
        }
        if ("ɔɪ".equals(name)) {
            return "/ɔɪ/是双元音。先把/ɒ/音发足，然后滑向/i/音，双唇逐渐由圆变扁，口形由大到小，/ɒ/张口不要太大，/i/不要读得过重。 ";
        }
        if ("p".equals(name) || "b".equals(name)) {
            return "/p/和/b/是双唇爆破辅音。发音时双唇紧闭并使气流突破双唇外泻，/p/是清辅音，声带不振动；/b/是浊辅音，声带振动。";
        }
        if ("t".equals(name) || "d".equals(name)) {
            return "/t/和/d/是舌齿爆破辅音。发音时双唇微开，先用舌尖抵上齿龈，然后突然张开，使气流外冲而成音。/t/是清辅音，声带不振动。/d/是浊辅音，声带振动。";
        }
        if ("k".equals(name) || "g".equals(name)) {
            return "/k/和/g/是舌后软颚爆破辅音。发音时用舌根抵住后颚，再突然张开，使空气外冲而成音。/k/是清辅音，声带不振动。/g/是浊辅音，声带振动。";
        }
        if ("s".equals(name) || "z".equals(name)) {
            return "/s/和/z/是舌齿摩擦辅音。发音时双唇微开，上下齿接近于合拢状态，舌尖抵住下龈，气流从牙缝送出。/s/是清辅音，声带不振动。/z/是浊浦音，声带振动。";
        }
        if ("f".equals(name) || "v".equals(name)) {
            return "/f/和/v/是唇齿摩擦辅音。发音时下唇轻触上齿，气流由唇齿间通过，形成摩擦音。/f/是清辅音，声带不振动。/v/是浊浦音，声带振动。";
        }
        if ("∫".equals(name) || "ʒ".equals(name)) {
            return "/∫/和/ʒ/是舌端齿龈后部摩擦辅音。舌端靠近齿龈后部，舌身抬起靠近上鄂，双唇稍收圆并略突出，气流通过时形成摩擦音。/∫/是清辅音，声带不振动。/ʒ/是浊辅音，声带振动。";
        }
        if ("θ".equals(name) || "ð".equals(name)) {
            return "/θ/和/ð/是舌齿摩擦辅音。发音时舌尖轻触上齿背，气流由舌齿间送出，形成摩擦音。/θ/是清辅音，声带不振动。/ð/是浊辅音，声带振动。";
        }
        if ("h".equals(name)) {
            return "/h/是声门摩擦辅音。发音时气流送出口腔，在通过声门时发出轻微摩擦，口形随其后的元音而变化。声带不振动，送气很大。";
        }
        if ("t∫".equals(name) || "dʒ".equals(name)) {
            return "/t∫/和/dʒ/是舌端齿龈破擦辅音。发音时舌身抬高，舌端抵上齿龈后部，气流通过时发出破擦音。/t∫/是清辅音，声带不振动。/dʒ/是浊辅音，声带振动。";
        }
        if ("tr".equals(name)) {
            return "/tr/是齿龈后部破擦辅音。发音时舌身与/r/相似，舌尖贴齿龈后部，气流冲破阻碍发出短促的/t/后立即发/r/，是清辅音，声带不震动。容易与/tʃ/混淆，注意/tr/有卷舌音，舌头要上卷，而/tʃ/舌头平展。";
        }
        if ("dr".equals(name)) {
            return "/dr/是齿龈后部破擦辅音。发音时舌身与/r/相似，舌尖贴齿龈后部，气流冲破阻碍发出短促的/d/后立即发/r/，声带振动。容易与/dʒ/混淆，注意/dr/有卷舌音，舌头要上卷，而/dʒ/舌尖平展。";
        }
        if ("ts∫".equals(name) || "dz".equals(name)) {
            return "/ts/和/dz/分别是字母组合ts和ds的读音，是舌端齿龈破擦辅音。发音时舌端先贴住齿龈，堵住气流，然后略下降，气流送出口腔。/ts/是清辅音，/dz/是浊辅音。/ts/有点类似于汉语中的“次”，/dz/有点类似于汉语中的“子”（轻音），但发音时要有爆破的感觉。";
        }
        if ("m".equals(name)) {
            return "/m/是双唇鼻辅音。发音时软颚下垂，双唇紧闭，气流从鼻腔送出，声带振动。此音有一定的长度，发音可稍延长。此音就像闭着嘴巴念出“嗯”的声音，一定不要张嘴。";
        }
        if ("n".equals(name)) {
            return "/n/是舌尖齿龈鼻辅音。发音时舌尖紧贴上齿龈，形成阻碍，气流从鼻腔送出，声带振动。当/n/出现在音节尾时(如nine /naɪn/)，很多人会省去不读，注意一定要把舌尖舔上去，延长这个鼻音！还有人将/n/与/l/混淆，注意发/n/音气流只能从鼻腔泻出，而发/l/音气流从口腔泻出。";
        }
        if ("ŋ".equals(name)) {
            return "/ŋ/是舌后软颚鼻辅音。发音时软颚下垂，堵住口腔通道，气流从鼻腔送出。声带振动。很多人把/ŋ/发成/n/，但事实上它的发声位置与/n/不同，而是和/k/、/g/相同。发音有点类似于汉语拼音中的后鼻音“ng”。";
        }
        if ("l".equals(name)) {
            return "/l/是舌端齿龈边辅音。发音时舌尖及舌端紧贴上齿龈，舌前向硬颚抬起，气流从舌的旁边送出。当此音为尾音时，将舌端抵住上齿龈，舌前下限，舌后上抬，舌面形成凹形。浊辅音，声带振动。";
        }
        if ("r".equals(name)) {
            return "/r/是舌尖齿龈(后部)摩擦辅音。发音时舌尖卷起，靠近上齿龈后部。舌两侧稍收扰。双唇略突出。气流通过舌尖和齿龈形成轻微摩擦。浊辅音，声带振动。";
        }
        if ("w".equals(name)) {
            return "/w/是舌后软颚半元音。发音时舌后部向软颚抬起，舌位高。双唇收小并向前突出，声带振动。发音短促，立刻滑向其后的元音。";
        }
        if ("j".equals(name)) {
            return "/j/是舌前硬颚半元音。发音时舌前部向硬颚尽量抬起，舌位较高，双唇伸展成扁平状，声带振动。";
        }
        return "";
    }

    /**
     * Score bands: 80 and above get the first colour, 60 to 79 the second, and anything lower,
     * including negatives, the third; so 85, 79 and 59 land in the three bands in turn.
     */
    private String getHtmlWord(String word, int score) {
        if (score >= 80) {
            return "<font color='#02BD48'>" + word + "</font>";
        } else if (score >= 60 && score <= 79) {
            return "<font color='#666666'>" + word + "</font>";
        } else {
            return "<font color='#ff0000'>" + word + "</font>";
        }
    }

    @Override
    public void cancelRecordMode() {
        // Only forwards to the view, as startSpeakMode does.
        mView.cancelRecored();
    }
}

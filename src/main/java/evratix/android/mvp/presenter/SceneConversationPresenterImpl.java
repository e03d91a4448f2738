/*
 * Drives a scene-conversation speaking exercise. It uploads a recorded clip for scoring and turns
 * the score into a comment. It looks up a word's UK and US pronunciations, checking a
 * SharedPreferences cache before the network. It also downloads a scene's A and B audio clips into
 * app-specific external storage. Scoring and lookup go through RxJava with results on the main
 * thread, while audio downloads run on plain background threads that call the view directly. The
 * cache helpers cast the view to Activity, so getWordPronunciation requires an Activity-backed
 * view.
 */
package evratix.android.mvp.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import evratix.api.DictionaryApi;
import evratix.android.base.presenter.BasePresenter;
import evratix.android.activity.BingDictionaryApplication;
import evratix.android.mvp.bean.SceneConversation.SceneScoreBean;
import evratix.android.mvp.contract.SceneConversationContract;
import evratix.android.mvp.entity.WordPronunciations;
import evratix.android.utility.R;
import evratix.android.utility.HashUtils;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.FileUtil;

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
import java.net.URL;

public class SceneConversationPresenterImpl extends BasePresenter<SceneConversationContract.SceneConversationView> implements SceneConversationContract.SceneConversationPresenter<SceneConversationContract.SceneConversationView> {

    @Override
    public void startSpeakMode() {
        mView.startSpeaking();
    }

    @Override
    public void getPronunciationResult(final Context context, String audioId, String accent, String vocabId, String audioFilePath) {

        File file = new File(audioFilePath);
        // The whole recording is read into memory and sent as the request body, so audioFilePath
        // must point to a finished recording.
        byte[] byteData = FileUtil.readFileBytes(file);

        DictionaryApi.getInstance().rateSceneChat(audioId, accent, vocabId, byteData)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(mView.<SceneScoreBean>bindRxLifeCycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SceneScoreBean>() {
                    @Override
                    public void accept(@NonNull SceneScoreBean sceneScoreBean) throws Exception {
                        mView.dismissLoadingDialog();
                        // Only errcode 0 produces a score and comment. Any other code shows the
                        // record-failed dialog instead.
                        if (sceneScoreBean.getErrcode() == 0) {
                            int score = sceneScoreBean.getScore();
                            String comment = "";
                            // Score bands are inclusive: 96–100, 90–95, 80–89, 70–79 and 60–69.
                            // Everything else, including values above 100 or below 60, gets the
                            // last comment. For example, 85 fails the first two tests, matches
                            // 80–89 and selects the third string.
                            if (score <= 100 && score >= 96) {
                                comment = context.getResources().getString(R.string.scene_test_pingjia_1);
                            } else if (score <= 95 && score >= 90) {
                                comment = context.getResources().getString(R.string.scene_test_pingjia_2);
                            } else if (score <= 89 && score >= 80) {
                                comment = context.getResources().getString(R.string.scene_test_pingjia_3);
                            } else if (score <= 79 && score >= 70) {
                                comment = context.getResources().getString(R.string.scene_test_pingjia_4);
                            } else if (score <= 69 && score >= 60) {
                                comment = context.getResources().getString(R.string.scene_test_pingjia_5);
                            } else {
                                comment = context.getResources().getString(R.string.scene_test_pingjia_6);
                            }
                            mView.showPronunciationResult(score, comment);
                        } else {
                            mView.showRecordFailDialog();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mView.dismissLoadingDialog();
                        mView.showError(throwable);
                    }
                });
    }

    @Override
    public void getWordPronunciation(final String word) {
        // The cache key is hashed from the lowercased word, so "Apple" and "apple" share one
        // entry.
        final String headword_signature = HashUtils.md5UnicodeHash(word.toLowerCase());
        // The cached JSON is used only when it is non-empty and contains both "UK" and "US". A
        // missing or partial entry falls through to the network. Each getPro call here is a fresh
        // preferences read.
        if (!TextUtils.isEmpty(getPro(headword_signature)) && getPro(headword_signature).contains("UK") && getPro(headword_signature).contains("US")) {
            Gson gson = new Gson();
            WordPronunciations wordPronunciations = gson.fromJson(getPro(headword_signature), WordPronunciations.class);
            mView.dismissLoadingDialog();
            mView.showWordPronunciations(wordPronunciations);
        } else {
            DictionaryApi.getInstance().getLexicon(word)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .compose(mView.<WordPronunciations>bindRxLifeCycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<WordPronunciations>() {
                        @Override
                        public void accept(@NonNull WordPronunciations wordPronunciations) throws Exception {
                            mView.dismissLoadingDialog();
                            mView.showWordPronunciations(wordPronunciations);
                            // Only successful network results are cached, and only after the view
                            // has been updated. Errors leave the cache untouched.
                            Gson gson = new Gson();
                            String wordPron = gson.toJson(wordPronunciations);
                            setPro(headword_signature, wordPron);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            mView.dismissLoadingDialog();
                            mView.showError(throwable);
                        }
                    });
        }
    }

    /**
     * Downloads clips A0..A(num-1) and B0..B(num-1) from a per-id URL folder into a matching local
     * folder. The presence of the last B clip stands in for the whole set, both to skip
     * downloading up front and to judge success afterwards. For example, with num 3 the check file
     * is B2.wav.
     */
    @Override
    public void downLoadAllAudio(final String id, final int num) {
        final String filepath = BingDictionaryApplication.getInstance().getExternalFilesDir(null).getAbsolutePath()
                + "/SceneConversation/" + id;
        final String url = "https://media.example/app/data/SceneConversation/" + id + "/";
        mView.showLoadingDialog();
        File file = new File(filepath + "/B" + (num - 1) + ".wav");
        if (file.exists()) {
            mView.dismissLoadingDialog();
            return;
        }
        // Files are fetched one after another on a new thread, A then B for each index, so the
        // last B clip is the final file written. The boolean results of downloadFile are ignored
        // in this loop.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new File(filepath).mkdirs();
                for (int i = 0; i < num; i++) {
                    downloadFile(url + "A" + i + ".wav", filepath + "/A" + i + ".wav");
                    downloadFile(url + "B" + i + ".wav", filepath + "/B" + i + ".wav");
                }
                // These view callbacks run on this background thread, not on the main thread.
                if (mView != null) {
                    File file = new File(filepath + "/B" + (num - 1) + ".wav");
                    if (file.exists()) {
                        mView.dismissLoadingDialog();
                    } else {
                        mView.showError(new Throwable("ERROR_NO_NET"));
                    }
                }
            }
        }).start();

    }

    /**
     * @param url            文件url
     * @param localFilePath  本地存储路径
     * @return true: 下载成功   false:下载失败
     */
    private boolean downloadFile(String url, String localFilePath) {
        // The URL is opened twice: first to read Content-Length and size the buffer, then to
        // stream the body, which readFully must fill completely. If no length is sent,
        // getContentLength returns -1, the array allocation throws, and the method cleans up and
        // returns false.
        try {
            File file = null;

            URL urlObj = new URL(url);
            /*获取数据长度*/
            int fileLength = urlObj.openConnection().getContentLength();

            DataInputStream dis = new DataInputStream(urlObj.openStream());
            byte[] fileData = new byte[fileLength];
            dis.readFully(fileData);
            dis.close();

            /*存储到本地*/
            file = new File(localFilePath);
            DataOutputStream fos = new DataOutputStream(new FileOutputStream(file));
            fos.write(fileData);
            fos.flush();
            fos.close();
            return true;
        } catch (FileNotFoundException fe) {
            // Both failure paths delete the local file, so a partial file does not remain to pass
            // the existence checks used elsewhere.
            new File(localFilePath).delete();
            return false;
        } catch (Exception e) {
            new File(localFilePath).delete();
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fetches only the A clip for one position and asks the view to play it on success. The B clip
     * is not downloaded here.
     */
    @Override
    public void downLoadAudioByPosition(String id, int position) {
        if (NetworkUtil.getNetworkType(BingDictionaryApplication.getInstance()) == NetworkUtil.NETWORK_NONE) {
            mView.dismissLoadingDialog();
            mView.showError(new Throwable("ERROR_NO_NET"));
            return;
        }
        final String filepath = BingDictionaryApplication.getInstance().getExternalFilesDir(null).getAbsolutePath()
                + "/SceneConversation/" + id;
        final String url = "https://media.example/app/data/SceneConversation/" + id + "/";
        // The folder is created on the calling thread before the download thread starts, so the
        // output stream can open its file.
        File file = new File(filepath);
        if(!file.exists()){
            file.mkdirs();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // playAudio, dismissLoadingDialog and showError are invoked from this background
                // thread.
                if(downloadFile(url + "A" + position + ".wav", filepath + "/A" + position + ".wav")){
                    mView.playAudio(filepath + "/A" + position + ".wav",true);
                }else{
                    mView.dismissLoadingDialog();
                    mView.showError(new Throwable("ERROR_NO_NET"));
                }

            }
        }).start();
    }

    /**
     * Reads from the PronunciationTest preferences file and returns an empty string when the key
     * is absent, which the emptiness check above relies on.
     */
    public String getPro(String key) {
        String pre = "PronunciationTest";
        return ((Activity)mView).getSharedPreferences(pre, Context.MODE_PRIVATE).getString(key, "");
    }

    public void setPro(String key, String value) {
        String pre = "PronunciationTest";
        SharedPreferences.Editor editor = ((Activity)mView).getSharedPreferences(pre, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously. Here that happens on the main thread, because setPro is
        // called from the success consumer.
        editor.commit();
    }

    @Override
    public void cancelRecordMode(){
        mView.cancelRecored();
    }

}

/*
 * Turns text into speech by downloading a WAV file from an HTTP service, caching it in a
 * per-locale directory and playing it with MediaPlayer. speak stores the context and starts a
 * SynthesizeTask. Its background step downloads the file, or finds it cached, and returns the
 * text's hash and the locale. Its UI-thread step rebuilds the same path from those two values and
 * plays the file. One shared instance holds the player and the context from the latest speak call.
 */
package evratix.android.module.speech;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import evratix.android.query.dictionary.AppDirs;
import evratix.android.utility.HashUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class TtsPlayer {

    private MediaPlayer mediaPlayer;

    private Context context;

    private static TtsPlayer instance;

    private TtsPlayer() {

    }

    public static synchronized TtsPlayer getInstance() {
        if (instance == null) {
            instance = new TtsPlayer();
        }
        return instance;
    }

    public MediaPlayer getMediaPlayer() {
        return this.mediaPlayer;
    }

    /**
     * 播放语音
     */
    public void speak(Context context, String text, String locale) {
        this.context = context;

        new SynthesizeTask().execute(text, locale);
    }

    private boolean synthesizeToFile(String text, String locale) {
        try {
            String tts_url = "https://speech.example/Translate/TTS?text=" + URLEncoder.encode(text, "UTF-8")
                    + "&language=" + URLEncoder.encode(locale, "UTF-8") + "&format="
                    + URLEncoder.encode("audio/wav", "UTF-8");

            // The file name comes from the text's hash and sits in the locale's directory, so the
            // same text in another locale is fetched separately. An existing file returns true
            // without any request.
            String filename = HashUtils.md5UnicodeHash(text);
            String wavFilePath = AppDirs.getTranslatorDir(locale) + "/" + filename + "tts.wav";
            if (new File(wavFilePath).exists()) {
                return true;
            }
            URL url = new URL(tts_url);

            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            con.connect();
            InputStream is = con.getInputStream();

            // Writing to a .part file and renaming it only once the download finishes keeps an
            // interrupted download from passing the exists check on a later call.
            File partFile = new File(wavFilePath + ".part");
            OutputStream os = new FileOutputStream(partFile);
            int i = 0;
            byte[] b = new byte[1024];

            while ((i = is.read(b, 0, 1024)) != -1)
                os.write(b, 0, i);

            is.close();
            os.close();
            if (!partFile.renameTo(new File(wavFilePath))) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including the IOException that getInputStream throws for an HTTP error
            // status, yields false and no playback.
            return false;
        }

        return true;
    }

    public class SynthesizeTask extends AsyncTask<String, String, String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            return synthesize(params);
        }

        @Override
        protected void onPostExecute(String[] result) {
            playSynthesized(result);
        }

        protected String[] synthesize(String... params) {
            // Fewer than two parameters, or a failed download, returns null, which playSynthesized
            // ignores without any message.
            if (params.length < 2) {
                return null;
            }

            String text = params[0];
            String locale = params[1];

            if (!synthesizeToFile(text, locale)) {
                return null;
            }

            String[] result = new String[2];
            result[0] = HashUtils.md5UnicodeHash(text);
            result[1] = locale;
            return result;
        }

        protected void playSynthesized(String[] params) {
            if (params != null) {

                // While a clip is playing, the new request is dropped, but its file stays cached
                // for a later call.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    return;
                }

                try {
                    // MediaPlayer.create returns null when the file cannot be opened; start then
                    // throws, and the catch shows a short toast instead.
                    mediaPlayer = MediaPlayer.create(context, Uri.parse(AppDirs.getTranslatorDir(params[1]) + "/" + params[0] + "tts.wav"));
                    mediaPlayer.start();
                } catch (Exception e) {
                    Toast.makeText(context, "文件存储失败", Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(params);
        }

    }

}

/*
 * Streams MP3 files from a fixed host through one tracked MediaPlayer. play builds and prepares a
 * player asynchronously and starts it when it is ready; completion or stop releases it. The
 * current player and lastUrl are shared state, and play, stop and the completion callback all take
 * the instance lock.
 */
package evratix.android.query.dictionary;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the pronunciations of the dictionary: a headword's US or UK audio, named by its key (the
 * md5 of the headword, or the word itself), and the sample audio of the oral English questions.
 */
public class AudioPlayer {

    private static final String TAG = "AudioPlayer";

    public static final String AUDIO_HOST = "http://media.dictionary.example:8129/";

    /**
     * Made on the first getInstance call; the context passed to later calls is ignored.
     */
    private static AudioPlayer instance;

    private final Context context;
    private MediaPlayer player;
    private String lastUrl;

    public AudioPlayer(Context context) {
        // Keeps the application context rather than the one passed, so an activity can be
        // collected; a null context stays null.
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static synchronized AudioPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayer(context);
        }
        return instance;
    }

    /** The URL of a headword's pronunciation. */
    public static String buildAudioUrl(String key, boolean isUS) {
        // For example, key "abc" with isUS gives the host followed by en-us/abc.mp3.
        return AUDIO_HOST + (isUS ? "en-us" : "en-gb") + "/" + key + ".mp3";
    }

    /**
     * Plays the US (isUS) or UK pronunciation of key. With interrupt, a sound still playing is
     * stopped first; without it, a new sound waits for none and replaces the player.
     */
    public void playAudio(String key, boolean isUS, boolean interrupt) {
        if (key == null || key.isEmpty()) {
            return;
        }
        play(buildAudioUrl(key, isUS), interrupt);
    }

    /** Plays the sample answer of an oral English question. */
    public void playOralEnglish(String questionId) {
        if (questionId == null || questionId.isEmpty()) {
            return;
        }
        play(AUDIO_HOST + "oralenglish/" + questionId + ".mp3", true);
    }

    public String getLastUrl() {
        return lastUrl;
    }

    public synchronized void stop() {
        if (player != null) {
            try {
                // isPlaying throws IllegalStateException in an error state; catching it lets
                // release still run.
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (IllegalStateException e) {
                Log.w(TAG, e);
            }
            player.release();
            player = null;
        }
    }

    private synchronized void play(String url, boolean interrupt) {
        if (interrupt) {
            stop();
        }
        // Set before preparing, so it names the last requested URL even if playback fails.
        lastUrl = url;
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(url);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    p.start();
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    // Clears the field only if it still holds this player, so a newer player
                    // started in the meantime is kept.
                    synchronized (AudioPlayer.this) {
                        if (player == p) {
                            player = null;
                        }
                    }
                    p.release();
                }
            });
            // prepareAsync returns at once and the prepared listener starts playback, so this
            // method never waits on the network.
            mp.prepareAsync();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            Log.w(TAG, "cannot play " + url, e);
            // On failure the new player is released and dropped, but lastUrl still names the URL
            // that failed.
            mp.release();
            if (player == mp) {
                player = null;
            }
        }
    }
}

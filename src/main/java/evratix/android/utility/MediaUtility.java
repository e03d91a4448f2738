/*
 * Plays remote recordings through one MediaPlayer kept by a lazily made singleton: each play
 * releases the player in use, tells the preparing callback, and prepares a new player
 * asynchronously, starting it once ready. The prepared callback fires on readiness, on a player
 * error or on a failed setup, so a loading state begun by the preparing callback always ends.
 * Videos are handed to another app by intent instead.
 */
package evratix.android.utility;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Plays the pronunciation and sentence recordings of the media server, which are named by their
 * signature: en-us/SIG.mp3 (en-gb for British), en-us/SIG.mp4 for the video, oralenglish/ID.mp3
 * for an oral English question. One player is shared; a new sound stops the one playing.
 */
public class MediaUtility {

    public static final String MEDIA_HOST = "http://media.dictionary.example:8129/";

    public interface OnAudioPreparingCallback {
        void OnAudioPreparing();
    }

    public interface OnAudioPreparedCallback {
        void OnAudioPrepared();
    }

    private static MediaUtility instance;

    /**
     * Public single slots read at play time and from the player's listeners; assigning one
     * replaces the earlier callback, and null silences it.
     */
    public OnAudioPreparingCallback mOnAudioPreparingCallback;
    public OnAudioPreparedCallback mOnAudioPreparedCallback;

    private final Context context;
    private MediaPlayer player;

    private MediaUtility(Context context) {
        // The application context is kept, so the singleton holds on to no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized MediaUtility getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; contexts passed later are ignored.
            instance = new MediaUtility(context);
        }
        return instance;
    }

    public void playAudio(String signature, boolean isUS) {
        // With signature "abc" and isUS false, this plays MEDIA_HOST + "en-gb/abc.mp3".
        play(MEDIA_HOST + (isUS ? "en-us/" : "en-gb/") + signature + ".mp3");
    }

    public void playOESentenceAudio(String questionId) {
        play(MEDIA_HOST + "oralenglish/" + questionId + ".mp3");
    }

    /** Opens the sentence's video in the device's video player. */
    public void playVideo(String signature) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(MEDIA_HOST + "en-us/" + signature + ".mp4"), "video/mp4");
        // NEW_TASK is required because the stored context is the application's, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public synchronized void stop() {
        // release frees the native player; setting the field to null lets a later stop or play see
        // that nothing is playing.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private synchronized void play(String url) {
        // Releasing the previous player first keeps only one sound playing at a time.
        stop();
        if (mOnAudioPreparingCallback != null) {
            mOnAudioPreparingCallback.OnAudioPreparing();
        }
        final MediaPlayer mediaPlayer = new MediaPlayer();
        // Stored before preparing so that a stop call during preparation releases this player.
        player = mediaPlayer;
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mOnAudioPreparedCallback != null) {
                    mOnAudioPreparedCallback.OnAudioPrepared();
                }
                // Starting here is needed because prepareAsync returns before the player is ready.
                mp.start();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mOnAudioPreparedCallback != null) {
                    mOnAudioPreparedCallback.OnAudioPrepared();
                }
                // Returning true marks the error as handled, so the player's completion listener
                // is not called.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once; the fetch continues in the background and ends in
            // onPrepared or onError.
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            // A bad URL or player state releases this player and still ends the loading state
            // through the prepared callback.
            stop();
            if (mOnAudioPreparedCallback != null) {
                mOnAudioPreparedCallback.OnAudioPrepared();
            }
        }
    }
}

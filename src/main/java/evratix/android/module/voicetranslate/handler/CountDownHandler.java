/*
 * Counts down in whole seconds by posting message 1 to itself on the main looper, one second
 * apart. Nothing happens until a first message 1 arrives, and other message codes are ignored.
 */
package evratix.android.module.voicetranslate.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A one-second countdown on the main thread, driven by message 1: each message takes a second off
 * the remaining time and, once it is at or below the threshold, reports it to the listener;
 * after the last second the listener is told the countdown finished. With remaining 3 and
 * threshold 2 the ticks are 2, 1 and 0, then the finish, three seconds after the first message.
 */
public class CountDownHandler extends Handler {
    /**
     * With these defaults the listener hears 10 down to 0, then the finish.
     */
    public static final int DEFAULT_COUNT = 60;
    public static final int DEFAULT_THRESHOLD = 10;

    public interface Listener {
        void onCountDownTick(int remaining);

        void onCountDownFinish();
    }

    private final Listener listener;
    private int remaining;
    private int threshold;

    /**
     * Main looper is fixed, so listener calls always run on the main thread whichever thread
     * builds this.
     */
    public CountDownHandler(Listener listener, int remaining, int threshold) {
        super(Looper.getMainLooper());
        this.listener = listener;
        this.remaining = remaining;
        this.threshold = threshold;
    }

    /**
     * Takes effect on the next message, and can lengthen or shorten a countdown in progress.
     */
    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        remaining--;
        // A start of 0 finishes on the first message; finishing also stops re-posting, which ends
        // the chain.
        if (remaining < 0) {
            listener.onCountDownFinish();
            return;
        }
        if (remaining <= threshold) {
            listener.onCountDownTick(remaining);
        }
        // Only this re-post keeps the countdown going; a second outside message 1 would start a
        // parallel chain that takes seconds off twice as fast.
        sendEmptyMessageDelayed(1, 1000);
    }
}

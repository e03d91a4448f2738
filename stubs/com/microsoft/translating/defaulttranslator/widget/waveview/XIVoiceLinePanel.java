/*
 * Stand-in for the maker's speech translation SDK (xiaoicesdk translating, default translator UI):
 * the hold-to-talk record button with its sound wave. Pressing it starts a recording (b_2.a()),
 * releasing it ends it (b_2.b()), a cancelled touch cancels it (b_2.onCancel()); while recording it
 * counts down the seconds left of setNeedTimeOut (b_2.a(seconds left)) and ends the recording when
 * none are left. Unless set to reset itself, it then waits for a() before taking another press. The
 * wave is a circle that grows with the loudness that the animation source (a_2) reports.
 */
package com.microsoft.translating.defaulttranslator.widget.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class XIVoiceLinePanel extends View {
    /** Reports the loudness (0 to 100) that the wave shows. */
    public interface a_2 {
        int a();
    }

    /** Hears the states of the panel. */
    public interface b_2 {
        /** A recording starts. */
        void a();

        /** The recording ends (released, or no time left). */
        void b();

        /** Seconds left of the recording. */
        void a(int countdown);

        /** The recording was cancelled. */
        void onCancel();
    }

    private static final int IDLE = 0;
    private static final int RECORDING = 1;
    private static final int ENDED = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = IDLE;
    private int needTimeOut = 60;
    private int secondsLeft;
    private boolean autoReset = true;
    private a_2 animationSource;
    private b_2 listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != RECORDING) {
                return;
            }
            secondsLeft--;
            if (secondsLeft <= 0) {
                end();
                return;
            }
            if (listener != null) {
                listener.a(secondsLeft);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public XIVoiceLinePanel(Context context) {
        super(context);
    }

    public XIVoiceLinePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XIVoiceLinePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The longest recording, in seconds. */
    public void setNeedTimeOut(int seconds) {
        this.needTimeOut = seconds;
    }

    /** Whether the panel takes a new press at once after a recording ends. */
    public void setAutoReset(boolean autoReset) {
        this.autoReset = autoReset;
    }

    public void setAnimationSource(a_2 source) {
        this.animationSource = source;
    }

    public void setOnStatesChangedListener(b_2 listener) {
        this.listener = listener;
    }

    /** Back to the idle state, ready for a press. */
    public void a() {
        handler.removeCallbacks(tick);
        state = IDLE;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (state != IDLE) {
                    return false;
                }
                state = RECORDING;
                secondsLeft = needTimeOut;
                handler.postDelayed(tick, 1000);
                invalidate();
                if (listener != null) {
                    listener.a();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (state == RECORDING) {
                    performClick();
                    end();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (state == RECORDING) {
                    a();
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
                return true;
            default:
                return state == RECORDING;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void end() {
        handler.removeCallbacks(tick);
        state = autoReset ? IDLE : ENDED;
        invalidate();
        if (listener != null) {
            listener.b();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy) * 0.6f;
        if (state == RECORDING) {
            int level = animationSource != null ? animationSource.a() : 0;
            paint.setColor(Color.argb(80, 33, 150, 243));
            canvas.drawCircle(cx, cy, r + (Math.min(cx, cy) - r) * level / 100f, paint);
            postInvalidateDelayed(100);
        }
        paint.setColor(state == RECORDING ? Color.rgb(229, 57, 53) : Color.rgb(33, 150, 243));
        canvas.drawCircle(cx, cy, r, paint);
    }
}

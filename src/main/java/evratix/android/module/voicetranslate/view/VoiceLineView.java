/*
 * Renders the voice indicator described below, driven from outside by setRun and setVolume while
 * onDraw keeps redrawing. The attribute constructors read mode and sizes through readAttributes;
 * bar mode lays out 28 rects in two halves around a central gap of horizontalMargin, and line mode
 * builds 20 stacked sine paths. volumeRatio from setVolume scales each bar by its volumeCurve
 * entry, while updateWave advances the wave phase at most once per refreshInterval milliseconds.
 * barPaint is shared by bars and waves and keeps the style of whichever draw creates it first.
 */
package evratix.android.module.voicetranslate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.activity.R;
import evratix.android.utility.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a voice indicator in one of two modes. barMode draws bars, flat when idle and
 * volume-scaled while running. Any other value draws a centre line, plus animated waves while
 * running. onDraw always calls invalidate, so the view redraws every frame whatever run is.
 */
public class VoiceLineView extends View {

    /**
     * Set from the voiceViewMode attribute; barMode selects bars and every other value, including
     * the default lineMode, selects the line and waves.
     */
    private int mode;

    private final int lineMode = 0;
    private final int barMode = 1;
    //---------- Line Mode Params -----------
    private int lineColor = Color.BLACK;
    private int barColor = Color.BLACK;

    private float lineWidth = 4;
    private int waveCount = 4;
    /**
     * Volume that maps to the largest bars; setVolume divides by it.
     */
    private float maxVolume = 100.0f;

    private Paint linePaint;
    private Paint barPaint;
    private SparseArray<Rect> barRects;

    /**
     * Wave offset in radians, raised by 1.5 on each accepted updateWave.
     */
    private float phase = 0;
    private boolean amplitudeRising = false;
    /**
     * Per-bar height factors, one per bar index; each half peaks at 1 in its middle. Must have at
     * least barCount entries or drawVolumeBars indexes past its end.
     */
    private double[] volumeCurve = {0, 0.25, 0.5, 0.25, 0, 0, 0, 0.33, 0.66, 1, 0.66, 0.33, 0, 0, 0, 0, 0.33, 0.66, 1, 0.66, 0.33, 0, 0, 0, 0.25, 0.5, 0.25, 0};
    private float currentAmplitude = 1f;
    /**
     * Peak wave height in pixels at the horizontal centre; from these starting values updateWave
     * holds it at 10.
     */
    private float amplitude = 10f;
    private int step = 1;
    private float maxAmplitude = 1f;
    private long frameDelay = 50;
    //---------- Line Mode Params -----------

    private float barHeight = 25.0f;
    private float barMinHeight = 5.0f;
    private float barWidth = 4.0f;

    private long lastUpdateTime = 0L;
    /**
     * Milliseconds between wave updates; in line mode readAttributes replaces it, defaulting to
     * 90.
     */
    private int refreshInterval = 20;
    /**
     * Pixel gap between the two bar halves, also taken off the width before bars are spaced.
     */
    private int horizontalMargin;

    List<Path> wavePaths = null;

    private boolean run = false;

    private int barCount = 28;
    /**
     * Volume as a fraction of maxVolume, at most 1; read by drawVolumeBars.
     */
    private double volumeRatio;

    /**
     * Attributes are not read here, so mode stays line mode, wavePaths is created on the first
     * wave draw and horizontalMargin stays 0.
     */
    public VoiceLineView(Context context) {
        super(context);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public VoiceLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public void setRun(boolean run) {
        this.run = run;
    }

    public boolean isRun() {
        return run;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.voiceView);

        // attribute indices within R.styleable.voiceView
        mode = a.getInt(R.styleable.voiceView_voiceViewMode, lineMode);

        barColor = a.getColor(R.styleable.voiceView_voiceRectColor, Color.BLACK);
        maxVolume = a.getFloat(R.styleable.voiceView_voiceMaxVolume, 100.0f);
        waveCount = a.getInt(R.styleable.voiceView_voiceLineCount, 4);

        // Bar sizes are read only in bar mode and line settings only in other modes, so each keeps
        // its field default in the other mode.
        if (mode == barMode) {
            barHeight = a.getDimension(R.styleable.voiceView_voiceRectHeight, 25.0f);
            barMinHeight = a.getDimension(R.styleable.voiceView_voiceRectMinHeight, 5.0f);
            barWidth = a.getDimension(R.styleable.voiceView_voiceRectWidth, 4.0f);
        } else {
            lineColor = a.getColor(R.styleable.voiceView_voiceMiddleLineColor, Color.BLACK);
            lineWidth = a.getDimension(R.styleable.voiceView_voiceMiddleLineHeight, 4.0f);
            refreshInterval = a.getInt(R.styleable.voiceView_voiceFineness,  90);
            step = a.getInt(R.styleable.voiceView_voiceLineSpeed,  1);
            // Line mode pre-creates 20 paths; drawWaves creates them itself when the context-only
            // constructor skipped this.
            wavePaths = new ArrayList<>(20);
            for (int i = 0; i < 20; i++) {
                wavePaths.add(new Path());
            }
        }
        // Recycled after the last read; the TypedArray must not be used afterwards.
        a.recycle();
        computeMargin();
    }

    private void computeMargin() {
        horizontalMargin = DensityUtil.dpToPx(72, BingDictionaryApplication.getInstance());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mode == barMode) {
            if (run) {
                drawVolumeBars(canvas);
            } else {
                drawBars(canvas);
            }
        } else {
            drawLine(canvas);
            if (run) {
                drawWaves(canvas);
            }
        }
        invalidate();
    }

    private void drawLine(Canvas canvas) {
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(lineColor);
            linePaint.setAntiAlias(true);
        }
        // Full-width band lineWidth tall, centred vertically.
        canvas.drawRect((0), getHeight() / 2 - lineWidth / 2, getWidth(), getHeight() / 2 + lineWidth / 2, linePaint);// middle
    }

    private void drawBars(Canvas canvas) {
        if (barPaint == null) {
            barPaint = new Paint();
            barPaint.setColor(barColor);
            barPaint.setAntiAlias(true);
            barPaint.setStyle(Paint.Style.FILL);
            barPaint.setStrokeWidth(2);

        }
        if (barRects == null) {
            barRects = new SparseArray<>();
        }
        canvas.save();
        // Example: width 1080 and horizontalMargin 216 give space 864 / 28 = 30 and rightFirst
        // 648, so left bars start at 0 to 390 and right bars at 648 to 1038.
        int space = (getWidth() - horizontalMargin) / barCount;
        int rightFirst = getWidth() / 2 + horizontalMargin / 2;
        int barTop = (int) (getHeight() / 2 - barHeight / 2);
        int barBottom = (int) (getHeight() / 2 + barHeight / 2);
        for (int i = 0; i < barCount; i++) {
            if (i < barCount / 2) {
                // Each rect is barHeight wide as well as tall, so idle bars are squares.
                barRects.put(i, new Rect(space * i, barTop, (int) (space * i + barHeight), barBottom));
            } else {
                barRects.put(i, new Rect((i - barCount / 2) * space + rightFirst, barTop, (int) ((i - barCount / 2) * space + rightFirst + barHeight), barBottom));
            }
        }

        // Rects are rebuilt every frame, so the map holds barCount entries, drawn from last to
        // first.
        for (int i = barRects.size() - 1; i >= 0; i--) {
            canvas.drawRect(barRects.get(i), barPaint);
        }
        canvas.restore();
    }


    private void drawWaves(Canvas canvas) {
        updateWave();
        // If created here the paint strokes the paths; the bar methods create it filled.
        if (barPaint == null) {
            barPaint = new Paint();
            barPaint.setColor(barColor);
            barPaint.setAntiAlias(true);
            barPaint.setStyle(Paint.Style.STROKE);
            barPaint.setStrokeWidth(2);
        }
        if (wavePaths == null) {
            wavePaths = new ArrayList<>(20);
            for (int i = 0; i < 20; i++) {
                wavePaths.add(new Path());
            }
        }
        canvas.save();
        int centerHeight = getHeight() / 2;
        for (int i = 0; i < wavePaths.size(); i++) {
            // Every path restarts at the right edge on the centre line before points are added
            // leftward.
            wavePaths.get(i).reset();
            wavePaths.get(i).moveTo(getWidth(), getHeight() / 2);
        }

        // step is the pixel spacing of points and must be positive, or this loop does not end.
        for (float x = getWidth() - 1; x >= 0; x -= step) {        //绘制Path上的每一个点
            // Parabolic envelope 4A·(x/w)·(1 − x/w): zero at both edges and A at the centre; with
            // A 10 and width 400, x 200 gives 20 − 10 = 10.
            currentAmplitude = amplitude * 4 * x / getWidth() - 4 * amplitude * x * x / getWidth() / getWidth();
            for (int i = 1; i <= wavePaths.size(); i++) {
                // x is treated as degrees, giving one sine period per 360 px; 1.22^i shifts each
                // path slightly and phase moves all of them. The lineTo below scales y by (2i −
                // 15) / 20, from −0.65 for the first path to 1.25 for the last, then adds the
                // centre height.
                float y = currentAmplitude * (float) Math.sin((x - Math.pow(1.22, i)) * Math.PI / 180 - phase);
                //绘制波形
                wavePaths.get(i - 1).lineTo(x, 2 * i * y / wavePaths.size() - y * 15 / wavePaths.size() + centerHeight);
            }
        }

        for (int i = 0; i < wavePaths.size(); i++) {
            // The last path is fully opaque; the others get i * 130 / 20, so path 0 gets alpha 0
            // and is skipped, while path 18 gets 117.
            if (i == wavePaths.size() - 1) {
                barPaint.setAlpha(255);
            } else {
                barPaint.setAlpha(i * 130 / wavePaths.size());
            }
            if (barPaint.getAlpha() > 0) {
                canvas.drawPath(wavePaths.get(i), barPaint);
            }
        }
        canvas.restore();

    }

    private void drawVolumeBars(Canvas canvas) {
        if (barPaint == null) {
            barPaint = new Paint();
            barPaint.setColor(barColor);
            barPaint.setAntiAlias(true);
            barPaint.setStyle(Paint.Style.FILL);
            barPaint.setStrokeWidth(2);

        }
        if (barRects == null) {
            barRects = new SparseArray<>();
        }
        canvas.save();
        int space = (getWidth() - horizontalMargin) / barCount;
        int rightFirst = getWidth() / 2 + horizontalMargin / 2;
        int barTop;
        int barBottom;
        for (int i = 0; i < barCount; i++) {

            //如果满足则往上跳
            if ((int) (getHeight() * volumeRatio * volumeCurve[i]) >= barHeight) {
                barTop = (int) (getHeight() * (1 - volumeRatio * volumeCurve[i]) / 2);
            } else {
                barTop = (int) (getHeight() / 2 - barHeight / 2);
            }
            //如果满足则往低处
            if ((int) (getHeight() * volumeRatio * volumeCurve[i]) >= barHeight) {
                barBottom = (int) (getHeight() * (1 + volumeRatio * volumeCurve[i]) / 2);
            } else {
                barBottom = (int) (getHeight() / 2 + barHeight / 2);
            }
            // Zero-factor bars keep the idle size whatever the volume.
            if(volumeCurve[i] == 0) {
                barTop = (int) (getHeight() / 2 - barHeight / 2);
            }
            if(volumeCurve[i] == 0) {
                barBottom = (int) (getHeight() / 2 + barHeight / 2);
            }
            if (i < barCount / 2) {
                barRects.put(i, new Rect(space * i, barTop, (int) (space * i + barHeight), barBottom));
            } else {
                barRects.put(i, new Rect((i - barCount / 2) * space + rightFirst, barTop, (int) ((i - barCount / 2) * space + rightFirst + barHeight), barBottom));
            }
        }

        for (int i = barRects.size() - 1; i >= 0; i--) {
            canvas.drawRect(barRects.get(i), barPaint);
        }
        canvas.restore();

    }


    public void setVolume(int volume) {
        // Values at or above maxVolume clamp to 1.0, e.g. 40 of 100 gives 0.4; a negative volume
        // gives a negative ratio, which leaves every bar at idle size.
        volumeRatio = volume >= maxVolume ? 1.0:volume / maxVolume;
    }

    private void updateWave() {
        // Throttle: the first call and any call more than refreshInterval ms after the last
        // accepted one proceed; others return without changes.
        if (lastUpdateTime == 0) {
            lastUpdateTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - lastUpdateTime > refreshInterval) {
            lastUpdateTime = System.currentTimeMillis();
        } else {
            return;
        }
        phase += 1.5;
        // Amplitude rises by height/30 only while amplitudeRising is set and it is below
        // maxAmplitude; otherwise it falls by height/30, or height/60 when under height/30, and is
        // reset to 10 on the update after it reaches 10 or less.
        if (amplitude < maxAmplitude && amplitudeRising) {
            amplitude += getHeight() / 30;
        } else {
            amplitudeRising = false;
            if (amplitude <= 10) {
                amplitude = 10;
            } else if (amplitude < getHeight() / 30) {
                amplitude -= getHeight() / 60;
            } else {
                amplitude -= getHeight() / 30;
            }
        }
    }

    private void throttleTick() {
        if (lastUpdateTime == 0) {
            lastUpdateTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - lastUpdateTime > refreshInterval) {
            lastUpdateTime = System.currentTimeMillis();
        } else {
            return;
        }
    }
    private void advanceFrame() {
        frameDelay += 6;

        if (amplitude < maxAmplitude && amplitudeRising) {
            amplitude += getHeight() / 30;
        } else {
            amplitudeRising = false;
            if (amplitude <= 10) {
                amplitude = 10;
            } else if (amplitude < getHeight() / 30) {
                amplitude -= getHeight() / 60;
            } else {
                amplitude -= getHeight() / 30;
            }
        }

    }


    public void refresh() {
        invalidate();
    }
}

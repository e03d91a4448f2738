/*
 * Custom view that draws a ring progress indicator: a full ring in the arc colour, a gradient arc
 * over it whose sweep is percent times 3.6 degrees, and two centred text lines. Size comes either
 * from exact width and height specs or from the radius attribute. setPercent starts a background
 * thread that raises percent step by step from 1 to the target. After each step it calls
 * postInvalidate, so onDraw repaints the new sweep. A generation counter stops an older animation
 * once a newer one starts.
 */
package evratix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import evratix.android.activity.R;
import evratix.android.utility.DensityUtil;

public class CirclePercentView extends View
{
    private float radius; //半径
    private int strokeWidth;//弧线宽度
    private int arcColor;//弧线颜色;
    private float textSize;
    private int percent;

    private int sweepAngle; //根据百分比算出的弧度

    private int viewWidth;
    private int viewHeight;
    private float centerX;
    private float centerY;

    /**
     * Target of the latest animation; percent holds the value currently drawn.
     */
    private int curPercent;
    /**
     * Increased by each setCurPercent call. It is volatile so a running worker thread sees the
     * newer value and quits.
     */
    private volatile int animGeneration;
    private String titleTop;
    private String titleBottom;

    public CirclePercentView(Context context)
    {
        this(context, null);
    }

    public CirclePercentView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CirclePercentView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Attributes are read by index, and each falls back to its default when absent: percent 0,
        // the fallback colour, 16 sp text, and 100 dp for both radius and stroke width.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CirclePercentView, defStyle, 0);
        percent = typedArray.getInteger(2, 0);
        arcColor = typedArray.getColor(0, 0xFF6950A1);
        textSize = typedArray.getDimensionPixelSize(1, DensityUtil.sp2px(16,context));
        radius = typedArray.getDimensionPixelSize(3, DensityUtil.dip2px(100,context));
        strokeWidth = typedArray.getDimensionPixelSize(5, DensityUtil.dip2px(100,context));
        titleTop = typedArray.getString(6);
        titleBottom = typedArray.getString(7);

    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec); //AT_MOST,EXACTLY,UNSPECIFIED
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // When both sizes are exact they are used as given; any other mix sizes the view from the
        // radius.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY)    //控件宽高已经指定，不需要指定弧线半径
        {
            // Integer division applies, so a 201 px wide view gives radius 100. centerX follows
            // the radius while centerY uses half the height, so a non-square exact size keeps them
            // apart.
            radius = widthSize / 2;
            centerX = radius;
            centerY = heightSize / 2;
            viewWidth = widthSize;
            viewHeight = heightSize;
        }

        else    //控件宽高设为自适应，需要指定弧线半径
        {
            // Any non-exact mode yields a square of twice the radius: radius 100 px gives 200 by
            // 200.
            viewWidth = (int) (radius * 2);
            viewHeight = (int) (radius * 2);
            centerX = centerY = radius;
        }

        setMeasuredDimension(viewWidth, viewHeight);

    }

    @Override protected void onDraw(Canvas canvas)
    {
        // One percent is 3.6 degrees, so 50 gives 180 and 100 gives a full 360. The int cast
        // truncates, so 33 gives 118.
        sweepAngle = (int) (percent * 3.6);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        //绘制环形背景
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(arcColor);
        RectF rectF = new RectF();
        // Insets the oval by half the stroke so the stroke stays inside the view: stroke 10 on a
        // 200 px view gives bounds 5 to 195.
        rectF.left = strokeWidth / 2;
        rectF.top = strokeWidth / 2;
        rectF.right = viewWidth - strokeWidth / 2;
        rectF.bottom = viewHeight - strokeWidth / 2;
        // Starts at -90, the top, and sweeps the full circle as the ring's background.
        canvas.drawArc(rectF, -90, 360, false, paint);
        //绘制渐变圆环
        paint.setStrokeCap(Paint.Cap.ROUND);
        int[] colors = {getResources().getColor(evratix.android.utility.R.color.blue),
                getResources().getColor(evratix.android.utility.R.color.page_background),
                getResources().getColor(evratix.android.utility.R.color.layout_background)};
        float[] position = {0.5f, 0.7f};
        // Positions are null, so the three colours spread evenly around the sweep. The gradient is
        // centred at (centerX / 2, radius), which is (50, 100) for radius 100.
        Shader shader = new SweepGradient(centerX / 2, radius, colors, null);
        paint.setShader(shader);
        // Starts at -180, the left side, and sweeps clockwise by sweepAngle with round caps, drawn
        // over the background ring.
        canvas.drawArc(rectF, -180, sweepAngle, false, paint);
        //绘制文字
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        float titleTopWidth = textPaint.measureText(titleTop);
        textPaint.setColor(getResources().getColor(evratix.android.utility.R.color.txt_L2));
        // Centred horizontally by subtracting half the measured width; the top line's baseline
        // sits on centerY.
        canvas.drawText(titleTop, centerX - titleTopWidth / 2, centerY, textPaint);

        textPaint.setTextSize(textSize);
        float titleBottomWidth = textPaint.measureText(titleBottom);
        textPaint.setColor(getResources().getColor(evratix.android.utility.R.color.txt_L2));
        // The bottom line's baseline is one text size plus 8 px below centerY.
        canvas.drawText(titleBottom, centerX - titleBottomWidth / 2, centerY + textSize + 8, textPaint);

    }

    /**
     * Values above 100 throw; anything else, including negatives, starts a new animation.
     */
    public void setPercent(int percent)
    {
        if (percent > 100)
        {
            throw new IllegalArgumentException("percent must less than 100!");
        }
        else
        {
            setCurPercent(percent);
        }
    }

    /**
     * Only stores the strings without requesting a redraw, so they appear on the next draw.
     */
    public void setTitle(String title_top, String titleBottom)
    {
        this.titleTop = title_top;
        this.titleBottom = titleBottom;
    }

    private void setCurPercent(final int curPercent)
    {
        this.curPercent = curPercent;
        final int generation = ++animGeneration;

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                int sleep = 1;
                // A target of zero or below resets the drawn percent to 0 at once, and the loop
                // below then does nothing.
                if (CirclePercentView.this.curPercent <= 0)
                {
                    percent = 0;
                    CirclePercentView.this.curPercent = 0;
                    postInvalidate();
                }

                for (int i = 0; i < curPercent; i++)
                {
                    // The delay grows by 2 ms every 20 steps: 3 ms for steps 0 to 19, 5 ms for 20
                    // to 39, and so on. Reaching 100 therefore takes about 20 × (3+5+7+9+11) = 700
                    // ms of sleeps.
                    if (i % 20 == 0) sleep += 2;

                    try
                    {
                        Thread.sleep(sleep);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    // Checked after each sleep so a superseded animation stops before overwriting
                    // the percent set by the newer one.
                    if (generation != animGeneration) return;
                    // Each step draws one more percent, from 1 up to the target. postInvalidate is
                    // the invalidate call usable off the UI thread.
                    percent = i + 1;
                    postInvalidate();
                }
            }
        }).start();

    }
}

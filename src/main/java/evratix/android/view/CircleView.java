/*
 * Draws the view's image cropped into a circle or a rounded rectangle, with a stroked border and a
 * tint while pressed. Each image setter turns its source into a Bitmap. updateShader then wraps
 * that Bitmap in a BitmapShader on fillPaint, derives the inner and border rectangles and radii
 * from the view size, and has updateMatrix scale and centre the bitmap in the way CENTER_CROP
 * does. onDraw only paints those cached shapes. Size changes and layout passes rerun updateShader,
 * and calls made before init has created the paints are deferred through the ready and
 * pendingUpdate flags.
 */
package evratix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import evratix.android.activity.R;

/**
 * ImageView which draws its image as a circle or a
 * rounded rectangle, with a border and a pressed state.
 *
 * The default shape is circle.
 */
public class CircleView extends AppCompatImageView {

  private static final int SHAPE_CIRCLE = 0;
  private static final int SHAPE_ROUND_RECT = 1;

  /**
   * Fixed to CENTER_CROP: init applies it through super.setScaleType, because the override of
   * setScaleType here stores nothing.
   */
  private ScaleType defaultScaleType = ScaleType.CENTER_CROP;
  private int defaultShape = SHAPE_CIRCLE;
  private int defaultBorderWidth;
  private int defaultBorderColor = 0x555555;
  private int defaultPressedColor;
  private int defaultRoundRadius;
  private Bitmap bitmap;
  private Paint fillPaint;
  private Paint borderPaint;
  private Shader shader;
  private Matrix matrix;
  private RectF innerRect;
  private RectF borderRect;
  private int innerRadius;
  private int borderRadius;
  private int shape;
  private int borderWidth;
  private int borderColor;
  private int pressedColor;
  private int roundRadius;
  /**
   * Stays false until init has built the paints, matrix and rectangles, so earlier updateShader
   * calls, such as image setters run by the superclass constructor, only set pendingUpdate;
   * neither field has an initializer, so values written during the superclass constructor survive.
   */
  private boolean ready;
  private boolean pendingUpdate;
  private boolean pressed;
  /**
   * Height in pixels that onMeasure uses instead of the drawable's intrinsic height; -1 means
   * unset.
   */
  private int imageHeight = -1;

  public CircleView(Context context) {
    this(context, null);
  }

  public CircleView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CircleView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;

    // Defaults are converted to pixels for the screen density, so the 1dp border is 1px at density
    // 1 and 3px at density 3.
    defaultBorderWidth = dpToPx(1);
    defaultRoundRadius = dpToPx(10);
    defaultPressedColor = Color.parseColor("#40333333");

    // attribute indices within R.styleable.CircleView
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
    shape = a.getInteger(4, defaultShape);
    borderColor = a.getColor(0, defaultBorderColor);
    // getDimension returns float pixels and the casts truncate, so 2.6px becomes 2.
    borderWidth = (int) a.getDimension(2, defaultBorderWidth);
    roundRadius = (int) a.getDimension(1, defaultRoundRadius);
    pressedColor = a.getColor(3, defaultPressedColor);
    a.recycle();

    // Must follow the attribute reads, because the border paint takes its colour and width from
    // them.
    init();
  }

  private void init() {
    super.setScaleType(defaultScaleType);
    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    borderPaint.setStrokeCap(Paint.Cap.ROUND);
    borderPaint.setStrokeJoin(Paint.Join.ROUND);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setColor(borderColor);
    borderPaint.setStrokeWidth(borderWidth);

    matrix = new Matrix();
    innerRect = new RectF();
    borderRect = new RectF();
    ready = true;

    if (pendingUpdate) {
      updateShader();
      pendingUpdate = false;
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    Drawable d = getDrawable();
    if (null != d && d.getIntrinsicHeight() > 0 && d.getIntrinsicWidth() > 0)  // 如果图片源有内容
    {
      // Only a drawable with a positive intrinsic size is used, and then the measure specs are
      // ignored; width keeps the aspect ratio at height h and is rounded up, so a 300x150 drawable
      // with imageHeight 100 measures 200x100.
      int h = d.getIntrinsicHeight();
      if( imageHeight != -1 )
        h = imageHeight;
      //以高度为准，按比例计算图片的宽度
      setMeasuredDimension((int) Math.ceil(((float) h * (float) d.getIntrinsicWidth()) / d.getIntrinsicHeight()), h);
    } else
      super.onMeasure(widthMeasureSpec, 370);
  }

  @Override
  public ScaleType getScaleType() {
    return defaultScaleType;
  }

  @Override
  public void setScaleType(ScaleType scaleType) {
    if (scaleType != ScaleType.CENTER_CROP) {
      throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // The rectangles and radii depend on the view size, so they are rebuilt here.
    updateShader();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (bitmap == null) {
      return;
    }

    // Both circles are centred on the view, and their radii follow its shorter side; any shape
    // value other than the two constants draws nothing.
    if (shape == SHAPE_CIRCLE) {
      canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, fillPaint);
      canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
    } else if (shape == SHAPE_ROUND_RECT) {
      canvas.drawRoundRect(innerRect, roundRadius, roundRadius, fillPaint);
      canvas.drawRoundRect(borderRect, roundRadius, roundRadius, borderPaint);
    }
  }

  @Override
  public void setImageResource(int resId) {
    super.setImageResource(resId);

    // With id 0 or a failed lookup, bitmap keeps its previous value.
    if (resId != 0) {
      try {
        Drawable d = context.getResources().getDrawable(resId);
        bitmap = toBitmap(d);
      } catch (Exception ignore) {
      }
    }

    updateShader();
  }

  @Override
  public void setImageBitmap(Bitmap bm) {
    super.setImageBitmap(bm);

    // A null bitmap leaves the previous one in the shader.
    if (bm == null) {
      return;
    }

    bitmap = bm;
    updateShader();
  }

  @Override
  public void setImageDrawable(Drawable d) {
    super.setImageDrawable(d);
    // A null drawable, or one that cannot be rasterized, sets bitmap to null, and onDraw then
    // draws nothing, not even the border.
    bitmap = toBitmap(d);
    updateShader();
  }

  public void setImgHeight(int h) {
    // Only stored; it applies at the next measure pass, which this method does not request.
    imageHeight = h;
  }

  /**
   * Get all source Drawable's bitmap
   */
  private Bitmap toBitmap(Drawable drawable) {
    if (drawable == null) {
      return null;
    } else if (drawable instanceof BitmapDrawable) {
      return ((BitmapDrawable) drawable).getBitmap();
    }

    try {
      Bitmap bitmap;

      if (drawable instanceof ColorDrawable) {
        // single color bitmap will be created of 1x1 pixel
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
      } else {
        // Drawables without an intrinsic size report -1, so Math.max keeps each side at least 1
        // pixel; RGB_565 stores no alpha channel.
        bitmap =
            Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()),
                Bitmap.Config.RGB_565);
      }

      Canvas canvas = new Canvas(bitmap);

      // Stretches the drawable over the whole bitmap before drawing it.
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);
      return bitmap;
    } catch (OutOfMemoryError e) {
      return null;
    }
  }

  private void updateShader() {
    if (!ready) {
      pendingUpdate = true;
      return;
    }

    if (bitmap == null) {
      return;
    }

    // 缩小图片，并居中
    shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    fillPaint.setShader(shader);
    int bitmapWidth = getWidth();
    int bitmapHeight = getHeight();

    // For a 100x100 view with a 4px border, borderRect is (2,2,98,98), so the stroke centred on
    // its path stays inside the view, and borderRadius is 48; innerRect is (4,4,96,96) with
    // innerRadius 46.
    if (borderWidth > 0) {
      borderRect.set(borderWidth / 2, borderWidth / 2, bitmapWidth - borderWidth / 2, bitmapHeight - borderWidth / 2);
      borderRadius = (int) Math.min(borderRect.width() / 2, borderRect.height() / 2);

      innerRect.set(borderWidth, borderWidth, bitmapWidth - borderWidth, bitmapHeight - borderWidth);
    } else {
      innerRect.set(0, 0, bitmapWidth, bitmapHeight);
    }

    innerRadius = (int) Math.min(innerRect.width() / 2, innerRect.height() / 2);
    // Needs the shader and innerRect set above, so it must come after them.
    updateMatrix();
    invalidate();
  }

  private void updateMatrix() {
    matrix.set(null);

    float dx = 0;
    float dy = 0;
    float scale;

    // Compares aspect ratios by cross-multiplying. A relatively wider bitmap is scaled to the
    // rect's height and shifted left, and any other bitmap is scaled to its width and shifted up,
    // so the rect is always filled. A 400x200 bitmap in a 100x100 rect gets scale 0.5 and dx -50.
    if (bitmap.getWidth() * innerRect.height() > innerRect.width() * bitmap.getHeight()) {
      scale = innerRect.height() / (float) bitmap.getHeight();
      dx = (innerRect.width() - bitmap.getWidth() * scale) * 0.5f;
    } else {
      scale = innerRect.width() / (float) bitmap.getWidth();
      dy = (innerRect.height() - bitmap.getHeight() * scale) * 0.5f;
    }

    matrix.setScale(scale, scale);
    // Adding 0.5 and casting truncates toward zero, so -50 becomes -49; borderWidth then moves the
    // image to innerRect's corner.
    matrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
    shader.setLocalMatrix(matrix);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    updateShader();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The click is reported on ACTION_DOWN, before the finger lifts, and returning true consumes
    // the whole gesture.
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        setPressed(true);

        if (listener != null) {
          listener.onClick(this);
        }
        break;

      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        setPressed(false);
        break;

      case MotionEvent.ACTION_MOVE:
        // innerRect uses the same view coordinates as the event; moving back inside does not
        // restore the tint.
        if (!innerRect.contains(event.getX(), event.getY())) {
          setPressed(false);
        }
        break;
    }
    return true;
  }

  @Override
  public void setPressed(boolean pressed) {
    super.setPressed(pressed);

    if (this.pressed == pressed) {
      return;
    }

    this.pressed = pressed;

    if (this.pressed) {
      // SRC_ATOP paints pressedColor only over the bitmap's pixels, so the colour's alpha sets how
      // strong the tint is.
      fillPaint.setColorFilter(new PorterDuffColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP));
    } else {
      fillPaint.setColorFilter(null);
    }

    invalidate();
  }

  ClickListener listener;

  /**
   * Takes this class's own ClickListener, so it overloads View's setOnClickListener rather than
   * overriding it.
   */
  public void setOnClickListener(final ClickListener listener) {
    this.listener = listener;
  }

  private int dpToPx(int dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
  }

  public int getBorderColor() {
    return borderColor;
  }

  public void setBorderColor(int borderColor) {
    if (this.borderColor == borderColor) {
      return;
    }

    this.borderColor = borderColor;
    borderPaint.setColor(borderColor);
    invalidate();
  }

  public int getBorderWidth() {
    return borderWidth;
  }

  public void setBorderWidth(int borderWidth) {
    if (this.borderWidth == borderWidth) {
      return;
    }

    // A new width moves the rectangles and radii, so the geometry is rebuilt instead of only
    // repainting.
    this.borderWidth = borderWidth;
    borderPaint.setStrokeWidth(borderWidth);
    updateShader();
  }

  public int getPressedColor() {
    return pressedColor;
  }

  public void setPressedColor(int pressedColor) {
    if (this.pressedColor == pressedColor) {
      return;
    }

    // The current filter is not updated; the new colour is used the next time setPressed(true)
    // changes the state.
    this.pressedColor = pressedColor;
  }

  public int getShape() {
    return shape;
  }

  /**
   * 圆角矩形(shape=1)和圆形(shape=0，默认值）
   */
  public void setShape(int shape) {
    this.shape = shape;
    updateShader();
  }

  public float getRoundRadius() {
    return roundRadius;
  }

  public void setRoundRadius(int roundRect) {
    this.roundRadius = roundRect;
    updateShader();
  }

  private Context context;

  interface ClickListener {
    void onClick(View v);
  }
}

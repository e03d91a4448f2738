/*
 * Glide transformation that redraws a bitmap with all four corners rounded. The source is painted
 * through a clamped BitmapShader into a same-size ARGB_8888 bitmap, filling only a rounded
 * rectangle of the set radius. The requested output size is ignored, so the result keeps the
 * source dimensions. The radius is fixed in pixels at construction, and getId folds it into
 * Glide's cache key.
 */
package evratix.android.utility.transform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 使用方式：
 * Glide.with(getActivity()).load(icoUrl).placeholder(placeholderResID).transform(new RoundedCornerTransform(this)).into(this);
 *
 * 默认圆角大小为 4dp，如果想设置个性化圆角，请使用 RoundedCornerTransform(Context context, int gaussianCornerAllRadius)。
 */
public class RoundedCornerTransform extends BitmapTransformation
{
    /**
     * Corner radius in pixels for this instance, used both when drawing and in getId.
     */
    private float radius;

    private float[] cornerRadii = {
            radius, radius,     // top-left
            radius, radius,     // top-right
            0, 0,               // bottom-right
            0, 0                // bottom-left
    }; // 對應 top-left, top-right, bottom-right, bottom-left

    public RoundedCornerTransform(Context context)
    {
        this(context, 4);   // 默认圆角大小为 4dp
    }

    /**
     * 四个角圆角大小相同
     *
     * @param context
     * @param gaussianCornerAllRadius 圆角大小，单位（dp）
     */
    public RoundedCornerTransform(Context context, int gaussianCornerAllRadius)
    {
        super(context);

        // Converts dp to pixels with the system display density rather than the context's: 4 dp at
        // density 2.0 gives 8 px.
        radius = Resources.getSystem().getDisplayMetrics().density * gaussianCornerAllRadius;
    }

    @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight)
    {
        return roundBitmap(pool, toTransform);
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap bmp)
    {
        if (bmp == null)
        {
            return null;
        }

        // Reuses a pooled bitmap of the exact size and config when Glide has one, and otherwise
        // allocates a new one.
        Bitmap result = pool.get(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null)
        {
            result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        Shader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0f, 0f, bmp.getWidth(), bmp.getHeight());
        // Both corner radii take the same value, so every corner gets an identical circular arc.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override public String getId()
    {
        // Rounding makes the id differ per whole-pixel radius: 8.0 px gives the class name
        // followed by 8. Radii that round to the same integer share cache entries.
        return getClass().getName() + Math.round(radius);
    }
}

/*
 * Zoomable image view that paints translated text over an image, at the positions of the lines in
 * an OCR result. setOcrData stores the OCR result, the translations and the scale factors that map
 * OCR pixel coordinates to view coordinates, then invalidates. onDraw rotates the canvas to match
 * the text orientation and walks every line of every region in order, using one translation per
 * line. portraitModeHelper then shrinks each string to fit the line width and draws it. The
 * translations list must line up with the OCR lines in order and be at least as long, since the
 * index advances for every line.
 */
package evratix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;

import evratix.android.module.translate.result.TranslateResult;

import com.github.chrisbanes.photoview.PhotoView;
import com.microsoft.projectoxford.vision.contract.Line;
import com.microsoft.projectoxford.vision.contract.OCR;
import com.microsoft.projectoxford.vision.contract.Region;
import com.microsoft.projectoxford.vision.contract.Word;

import java.util.List;

public class TranslateResultImageView extends PhotoView {

    OCR ocrResult;
    List<TranslateResult> translations;
    /**
     * Multiplier from OCR image pixels to view pixels; only vertical values use it.
     */
    float scaleY;
    float scaleX;
    private Paint textPaint;

    public TranslateResultImageView(Context context) {
        super(context);
        initPaint();
    }

    public TranslateResultImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TranslateResultImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        textPaint = new Paint();
        // The white paint is used for the overlay text; its size of 40 is replaced per line in
        // onDraw.
        textPaint.setColor(Color.parseColor("#FFFFFF"));// 画笔颜色
        textPaint.setAntiAlias(true);// 抗锯齿
        textPaint.setStyle(Paint.Style.FILL);// 填充
        textPaint.setTextAlign(Paint.Align.LEFT);// 从左开始
        textPaint.setTextSize(40f);
        setBackgroundColor(Color.parseColor("#7f000000"));
    }


    public void setOcrData(OCR resultData, List<TranslateResult> results, float scaleY, float scaleX) {
        this.ocrResult = resultData;
        this.translations = results;
        this.scaleY = scaleY;
        this.scaleX = scaleX;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ocrResult == null) {
            // With no OCR data, the clear mode wipes what super.onDraw painted, leaving the view
            // transparent.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            return;
        }
        boolean portrait = false;
        // The detected text angle is added to the quarter-turn for the reported orientation. For
        // example, "Right" with textAngle 2 rotates by 92 degrees.
        float orientation = ocrResult.textAngle;

        switch (ocrResult.orientation) {
            //text from bottom to top
            case "Left":
                portrait = true;
                orientation -= 90;
                break;
            //text from top to bottom
            case "Right":
                portrait = true;
                orientation += 90;
                break;
            case "Down":
                orientation -= 180;
                break;
            case "Up":
            default:
                break;
        }

        // The canvas turns about the view's center, so coordinates drawn afterwards are in the
        // rotated frame.
        if (orientation != 0)
            canvas.rotate(orientation, getMeasuredWidth() / 2, getMeasuredHeight() / 2);

        int x = 0;
        for (Region r : ocrResult.regions) {
            for (Line l : r.lines) {
                // Lines with an empty translation draw nothing but still use up their entry in
                // translations.
                if (translations.get(x).translatedText.isEmpty()) {
                    x++;
                    continue;
                }

                // Bounding boxes are comma-separated numbers, read here as left, top, width,
                // height. Position comes from the first word, while the width comes from the whole
                // line.
                String[] wordBoundingBoxs = l.words.get(0).boundingBox.split(",");

                float left;
                float top;
                float width;
                float height;

                top = Float.valueOf(wordBoundingBoxs[1]) * scaleY;
                left = Float.valueOf(wordBoundingBoxs[0]) * scaleX;
                width = Float.valueOf(l.boundingBox.split(",")[2]) * scaleX;
                // The height is kept unscaled until the tallest-word check below, so both values
                // being compared are in OCR pixels.
                height = Float.valueOf(wordBoundingBoxs[3]);
                // avoid "的" or other characters which are too small in height, use the max one to calculate text size
                if (l.words.size() > 1)
                    for (Word w : l.words) {
                        // Only words longer than one character can raise the height. For example,
                        // a single character 20 high next to a two-character word 30 high gives
                        // 30.
                        if (w.text.length() > 1) {
                            String[] wordBox = w.boundingBox.split(",");
                            if (Float.valueOf(wordBox[3]) > height)
                                height = Float.valueOf(wordBox[3]);
                        }
                    }

                height = height * scaleY;
                textPaint.setTextSize(height);

                String text = translations.get(x).translatedText;
                this.portraitModeHelper(canvas, text, height, top, width, left, portrait);
                x++;
            }
        }

    }

    // shrinks the text until it fits the line width and draws it, shifted when the image is rotated by 90 degrees
    private void portraitModeHelper(Canvas canvas, String text, float height, float top, float width, float left, boolean portrait) {
        int measureWidth;
        float yOffset = 0;
        float xForOffset = 0;

        if (portrait) {
            // A 90-degree turn about the center swaps the axes, so drawing is shifted by half the
            // difference between height and width. For a 1080x1920 view this is 420, added to y
            // and subtracted from x.
            yOffset = (getMeasuredHeight() - getMeasuredWidth()) / 2;
            xForOffset = -yOffset;
        }
        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        measureWidth = rect.right - rect.left;
        float textSize = height;
        // Shrinks the text size in steps of 2 until the text is narrower than the line width or
        // the size cannot shrink further while staying positive. The paint keeps the final size.
        while ((float) measureWidth - width >= 0 && textSize > 2) {
            textSize -= 2;
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(text, 0, text.length(), rect);
            measureWidth = rect.right - rect.left;
        }

        // The baseline centers the text in the line box: the box midpoint, plus half the final
        // size, minus how far the glyphs reach below the baseline. For example, top 100, height
        // 40, size 36 and bottom 8 give 120+18-8 = 130.
        int y = (int) ((height + top + top) / 2.0f + textSize / 2.0f - rect.bottom);

        canvas.drawText(text, (int) left + xForOffset, y + yOffset, textPaint);
    }


}

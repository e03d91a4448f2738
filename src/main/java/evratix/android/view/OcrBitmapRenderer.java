/*
 * Draws translated OCR text onto a dimmed overlay bitmap, placing each translation where the line
 * it replaces was found. prepare must come first: it stores the OCR result, the list with one
 * translation per line, the scale factors and the size, and it allocates the bitmap, canvas and
 * paint that drawRecognizedText uses. Lines are visited region by region in order, and the
 * translations are indexed by that same running count. getBitmap returns the current bitmap, which
 * the next prepare recycles.
 */
package evratix.android.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.microsoft.projectoxford.vision.contract.Line;
import com.microsoft.projectoxford.vision.contract.OCR;
import com.microsoft.projectoxford.vision.contract.Region;
import com.microsoft.projectoxford.vision.contract.Word;

import evratix.android.module.translate.result.TranslateResult;

import java.util.List;

public class OcrBitmapRenderer {
    private Paint paint;
    private Bitmap bitmap;
    int width;
    int height;
    OCR ocr;
    List<TranslateResult> texts;

    /**
     * Factors that turn OCR bounding-box values into bitmap pixels: X for horizontal positions and
     * widths, Y for vertical positions and font size.
     */
    float scaleY;
    float scaleX;

    private Canvas canvas;

    private void initPaint() {

        // The canvas draws straight into the bitmap allocated by prepare.
        canvas = new Canvas(bitmap);

        paint = new Paint();
        paint.setColor(Color.parseColor("#FFFFFF"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(40);

        // Every new bitmap starts filled with black at alpha 0x7f, which dims whatever lies
        // beneath it.
        canvas.drawColor(Color.parseColor("#7f000000"));
    }

    public void prepare(OCR ocr, List<TranslateResult> texts, float scaleY, float scaleX, int width, int height) {
        this.ocr = ocr;
        this.texts = texts;
        this.scaleY = scaleY;
        this.scaleX = scaleX;
        this.width = width;
        this.height = height;
        // The old bitmap is recycled before the new one replaces it, so a bitmap obtained from
        // getBitmap can no longer be drawn after the next prepare.
        recycleBitmap();
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        initPaint();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    private void recycleBitmap() {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        bitmap.recycle();
        bitmap = null;
    }

   public void drawRecognizedText() {
        // Without an OCR result the whole bitmap, dim fill included, is cleared to fully
        // transparent.
        if (ocr == null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            return;
        };

        float textAngle = ocr.textAngle;
        // sideways text swaps the canvas axes, so the drawing position needs an offset
        boolean shouldLoop = false;
        // Orientation is folded into one rotation angle: Left subtracts 90, Right adds 90 and Down
        // subtracts 180.
        switch (ocr.orientation) {
            case "Left":
                shouldLoop = true;
                textAngle -= 90;
                break;
            case "Right":
                shouldLoop = true;
                textAngle += 90;
                break;
            case "Down":
                textAngle -= 180;
                break;
        }

        if (textAngle != 0) {
            // Rotates about the bitmap's center; this applies to every drawText call that follows.
            canvas.rotate(textAngle, width / 2, height / 2);
        }


        int index = 0;
        for (Region region : ocr.regions) {
            for (Line line : region.lines) {
                // Lines with an empty translation are skipped, but index still advances so that
                // the translations stay matched to their lines.
                if (texts.get(index).translatedText.isEmpty()) {
                    index++;
                    continue;
                }

                // Bounding boxes are comma-separated: fields 0 and 1 are used as the left and top
                // position, field 2 as the width and field 3 as the height.
                String[] wordRectSize = line.words.get(0).boundingBox.split(",");
                float lineX = Float.valueOf(wordRectSize[0]) * scaleX;
                float lineY = Float.valueOf(wordRectSize[1]) * scaleY;
                String[] lineRectSize = line.boundingBox.split(",");
                float lineMaxWidth = Float.valueOf(lineRectSize[2]) * scaleX;
                // Height starts from the first word's box, unscaled, and is scaled once when the
                // font size is set.
                float lineMaxHeight = Float.valueOf(wordRectSize[3]);

                if (line.words.size() > 1) {
                    for (Word word : line.words) {
                        // Single-character words are left out of the height maximum. Example: a
                        // first word of height 20 and another of 24 with scaleY 1.5 give a font
                        // size of 36.
                        if (word.text.length() <= 1) {
                            continue;
                        }
                        String[] origin = word.boundingBox.split(",");
                        float wordHeight = Float.valueOf(origin[3]);
                        lineMaxHeight = lineMaxHeight > wordHeight ? lineMaxHeight : wordHeight;
                    }
                }
                float fontSize = lineMaxHeight * scaleY;

                paint.setTextSize(fontSize);

                String text = texts.get(index).translatedText;

                float offsetY = 0;
                float offsetX = 0;
                if (shouldLoop) {
                    // Integer math: width 1000 and height 1600 give 300, so sideways text is drawn
                    // 300 left and 300 down.
                    offsetX = (height - width) / 2;
                    offsetY = -(height - width) / 2;
                }

                Rect rect = new Rect();
                paint.getTextBounds(text, 0, text.length(), rect);
                int textWidth = rect.right - rect.left;
                // shrink the text until it fits into the line width
                float fittedFontSize = fontSize;
                // Shrinks in steps of 2 until the measured width is below the line width; the
                // unshrunk fontSize is still used for vertical placement.
                while ((float) textWidth - lineMaxWidth >= 0) {
                    fittedFontSize -= 2;
                    paint.setTextSize(fittedFontSize);
                    paint.getTextBounds(text, 0, text.length(), rect);
                    textWidth = rect.right - rect.left;
                }
                // Equals lineY + fontSize/2 + fittedFontSize/2 - rect.bottom, which centers the
                // shrunk text in the original line height and lifts it by the part that hangs
                // below the baseline. Example: lineY 100, fontSize 36, fitted 30 and rect.bottom 6
                // give 127.
                float textY = (fontSize + lineY + lineY) / 2 + fittedFontSize / 2 - rect.bottom;
                // The offsets cross axes here: offsetY shifts x and offsetX shifts y.
                canvas.drawText(text, (int) lineX + offsetY, (int) textY + offsetX, paint);
                index++;
            }
        }
    }

}

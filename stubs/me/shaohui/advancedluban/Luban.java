/*
 * Stand-in for the image compression library Advanced Luban (me.shaohui.advancedluban), which Maven
 * Central does not serve: only the calls of module.picturetranslate.activity.RecognizeActivity. The
 * picture is scaled down to fit the largest width and height and saved as a JPEG in the app's cache,
 * lowering the quality until it is no larger than the largest size (in KB).
 */
package me.shaohui.advancedluban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

public class Luban {
    public static final int FIRST_GEAR = 1;
    public static final int THIRD_GEAR = 3;
    public static final int CUSTOM_GEAR = 4;

    private final File cacheDir;
    private final File file;
    private int maxSize;
    private int maxWidth;
    private int maxHeight;
    private int gear = THIRD_GEAR;

    private Luban(File cacheDir, File file) {
        this.cacheDir = cacheDir;
        this.file = file;
    }

    public static Luban compress(Context context, File file) {
        return new Luban(context.getCacheDir(), file);
    }

    public Luban setMaxSize(int kb) {
        this.maxSize = kb;
        return this;
    }

    public Luban setMaxWidth(int width) {
        this.maxWidth = width;
        return this;
    }

    public Luban setMaxHeight(int height) {
        this.maxHeight = height;
        return this;
    }

    public Luban putGear(int gear) {
        this.gear = gear;
        return this;
    }

    /** Compresses when subscribed, handing on the compressed file. */
    public Observable<File> asObservable() {
        return Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                return compressFile();
            }
        });
    }

    private File compressFile() throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) throw new IOException("not an image: " + file);
        float scale = 1f;
        // Only CUSTOM_GEAR scales here; FIRST_GEAR and THIRD_GEAR keep the full size and only
        // lower the quality, whereas Advanced Luban's gears pick their own target size.
        if (gear == CUSTOM_GEAR) {
            if (maxWidth > 0) scale = Math.min(scale, (float) maxWidth / bitmap.getWidth());
            if (maxHeight > 0) scale = Math.min(scale, (float) maxHeight / bitmap.getHeight());
        }
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        int quality = 90;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (maxSize > 0 && out.size() > maxSize * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        File result = new File(cacheDir, "luban_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = new FileOutputStream(result);
        try {
            out.writeTo(fos);
        } finally {
            fos.close();
        }
        return result;
    }
}

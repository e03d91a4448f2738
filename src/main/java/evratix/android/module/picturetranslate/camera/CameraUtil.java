/*
 * Holds stateless helpers that choose among the sizes and frame-rate ranges a camera reports. Size
 * choice compares each candidate's long-to-short side ratio with the screen's, so portrait and
 * landscape sizes compare alike; chooseSizeUnder1080 filters the candidates first and then uses
 * the same rule.
 */
package evratix.android.module.picturetranslate.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * Picks the camera's preview and picture sizes and preview frame rate for the picture translation.
 */
public class CameraUtil {

    /**
     * The size whose aspect ratio is nearest to the screen's (in landscape terms), the larger one on a
     * tie; null for no sizes.
     */
    public static Camera.Size chooseOptimalSize(List<Camera.Size> sizes, int screenWidth, int screenHeight) {
        if (sizes == null || sizes.isEmpty()) return null;
        // Math.max(1, …) avoids dividing by zero when a dimension is 0; for a 1080×1920 screen the
        // target is 1920/1080 ≈ 1.778.
        double target = (double) Math.max(screenWidth, screenHeight) / Math.max(1, Math.min(screenWidth, screenHeight));
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) Math.max(size.width, size.height) / Math.max(1, Math.min(size.width, size.height));
            double diff = Math.abs(ratio - target);
            // For that screen, 1920×1080 and 1280×720 both differ by 0, and the larger area,
            // 1920×1080, wins the tie.
            if (best == null || diff < bestDiff
                    || (diff == bestDiff && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * Among the sizes whose shorter side is at most 1080, the one chosen as by chooseOptimalSize; all
     * sizes when none is that small.
     */
    public static Camera.Size chooseSizeUnder1080(List<Camera.Size> sizes, int screenWidth, int screenHeight) {
        if (sizes == null || sizes.isEmpty()) return null;
        List<Camera.Size> small = new java.util.ArrayList<Camera.Size>();
        for (Camera.Size size : sizes) {
            if (Math.min(size.width, size.height) <= 1080) small.add(size);
        }
        // With sizes 3840×2160 and 1920×1080, only the second passes the filter, so it is returned
        // even if the first matches the ratio equally well.
        return chooseOptimalSize(small.isEmpty() ? sizes : small, screenWidth, screenHeight);
    }

    /** The frame-rate range {min, max} with the widest span, the highest on a tie. */
    public static int[] chooseLargestArea(List<int[]> ranges) {
        // An empty list returns null. With {15000,30000} and {30000,30000}, the first wins on a
        // span of 15000 against 0.
        int[] best = null;
        for (int[] range : ranges) {
            if (best == null || range[1] - range[0] > best[1] - best[0]
                    || (range[1] - range[0] == best[1] - best[0] && range[1] > best[1])) {
                best = range;
            }
        }
        return best;
    }
}

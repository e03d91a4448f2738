/*
 * Animation that turns a view about its Y axis with camera perspective while shifting it along Z,
 * pivoting on a fixed point. initialize runs before applyTransformation and creates the Camera
 * that every frame uses.
 */
package evratix.android.view.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    /**
     * Z offset at the start of the run when reverse is false, or at its end when it is true.
     */
    private final float depth;
    private final boolean reverse;
    private final float fromDegrees;
    private Camera camera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depth, boolean reverse){
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation trans) {
        final float fromDegrees = this.fromDegrees;
        // Linear interpolation; for example, 0 to 90 degrees at interpolatedTime 0.5 gives 45.
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;
        final Matrix matrix = trans.getMatrix();
        // save and restore keep each frame's translation and rotation from building up on the
        // shared Camera.
        camera.save();
        // With depth 300 at time 0.25, reverse gives z = 75 and the forward case gives z = 225.
        if (reverse) {
            camera.translate(0, 0, depth * interpolatedTime);
        } else {
            camera.translate(0, 0, depth * (1.0f - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the pivot to the origin before the camera transform and back after it centers the
        // rotation on (centerX, centerY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    };
}

/*
 * Turns gravity and magnetic-field readings into the device's roll angle in degrees, smooths it,
 * and pans a bitmap sideways inside an ImageView by each change. start registers one anonymous
 * OrientationSensorListener for both sensors, and every event it reports ends in updateRotation.
 * The caller must set bitmap and view first, because updates are skipped while either is null.
 * matrix holds the image transform that fitBitmap and updateRotation share, so every shift builds
 * on the ones before it. stop unregisters the listener.
 */
package evratix.android.module.compass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ImageView;

import evratix.android.module.compass.sensor.OrientationSensorListener;

import java.util.HashMap;

public class CompassRotator {
    Context context;
    public Matrix matrix=new Matrix();
    private SensorManager sensorManager;
    private Sensor accelSensor,magSensor;
    private OrientationSensorListener sensorListener;
    private float[] accelerometer=new float[3];
    private float[] magnetic=new float[3];
    private float lastAngle=0f;
    /**
     * A factor of 0.03 moves the filtered angle 3% of the way toward each raw reading.
     */
    AngleFilter angleFilter=new AngleFilter(0.03f);
    public Bitmap bitmap;
    public ImageView view;

    public CompassRotator(Context context){
        this.context=context;
        sensorManager=(SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelSensor=sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        magSensor=sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void start(){
        sensorListener=new OrientationSensorListener(context) {

            @Override
            public void onValuesChanged(HashMap< String, float[]> values) {
                accelerometer=values.get("accelerometer");
                magnetic=values.get("magnetic");
                // 界面绘制
                updateRotation();
            }
        };
        sensorManager.registerListener(sensorListener, accelSensor,SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(sensorListener,magSensor,SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop(){
        sensorManager.unregisterListener(sensorListener);
    }

    private void updateRotation(){
        float[] values=new float[3];
        float[] R = new float[9];
        // The map holds no entry for a sensor until that sensor has reported, so nothing moves
        // until both have.
        if(accelerometer==null || magnetic==null) return;
        if(bitmap==null || view==null) return;
        // getRotationMatrix returns false when the readings cannot give an orientation, and that
        // sample is dropped.
        if(!sensorManager.getRotationMatrix(R, null, accelerometer, magnetic))return;
        sensorManager.getOrientation(R, values);
        // getOrientation fills index 2 with roll in radians; it is converted before filtering
        // because the filter's 170 threshold is in degrees.
        values[2]=(float)Math.toDegrees(values[2]);
        values[2]=angleFilter.filter(values[2]);
        // The first filtered angle only sets the baseline for later differences.
        if(lastAngle==0f){
            lastAngle=values[2];
            return;
        }
        // 忽略过小的角度变化
        if(values[2]-lastAngle<0.01 && values[2]-lastAngle>-0.01)return;
        // Each degree of change pans 90 pixels, so 0.5 degrees gives 45; the int cast truncates,
        // so 0.011 degrees gives 0.99 and then 0.
        int shiftX=(int)((values[2]-lastAngle)*90);
        lastAngle=values[2];
        // 边界检测
        RectF bBox=new RectF(0,0,bitmap.getWidth(),bitmap.getHeight());
        // Maps the bitmap's own bounds through the current matrix to get where it sits in the view
        // now.
        matrix.mapRect(bBox);
        // Skip the move if it would pull the image edge inside the view and show a gap. A positive
        // shiftX is checked against the left edge and a negative one against the right edge.
        if ((bBox.left>-shiftX && shiftX>0) || (bBox.right+shiftX<view.getWidth() && shiftX<0)) return;

        // The shift is applied to a copy, shown, and then stored back, so the next event starts
        // from this position.
        Matrix m=new Matrix();
        m.set(matrix);
        m.postTranslate(shiftX, 0);
        view.setImageMatrix(m);
        matrix.set(m);
    }

    /**
     * Scales the bitmap by the larger of the width and height ratios so it covers the view, then
     * centres it horizontally. Example: a 2000x500 bitmap in a 1000x500 view gives scaleX 0.5 and
     * scaleY 1, so scale is 1, and it is shifted left by (2000-1000)/2 = 500.
     */
    private void fitBitmap(Bitmap bm,ImageView view){
        int bitmapHeight=bm.getHeight();
        int bitmapWidth=bm.getWidth();

        int imageHeight=view.getMeasuredHeight();
        float imageWidth=view.getMeasuredWidth();
        float scale;
        float scaleX=imageWidth/bitmapWidth;
        float scaleY=(float)imageHeight/bitmapHeight;
        scale= scaleX<scaleY?scaleY:scaleX;
        // An unmeasured view gives a scale of 0, so a scale of 1 is used instead.
        if(scale==0)scale=1;
        matrix.setScale(scale, scale);

        view.setImageBitmap(bm);
        RectF bBox=new RectF(0,0,imageWidth,imageHeight);
        matrix.mapRect(bBox);

        float translateX=(bitmapWidth*scale-imageWidth)/2f;
        Matrix m=new Matrix();
        m.set(matrix);
        m.postTranslate(-translateX, 0);
        view.setImageMatrix(m);
        matrix.set(m);
    }
}

/*
 * Keeps the latest gravity and magnetic-field readings in one map under the keys "accelerometer"
 * and "magnetic".
 */
package evratix.android.module.compass.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.HashMap;

/**
 * 重力/磁场传感器组合
 * 通过继承类来自行定义onValuesChanged()方法
 */
public abstract class OrientationSensorListener implements SensorEventListener {
    /**
     * The same map instance is passed on every call, and each entry is the sensor event's own
     * value array.
     */
    private HashMap< String,float[]> values=new HashMap< String,float[]>();

    public OrientationSensorListener(Context context) {
        init();
    }

    private void init(){
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType()==Sensor.TYPE_GRAVITY){
            values.put("accelerometer", event.values);
        }else if(event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD){
            values.put("magnetic",event.values);
        }
        // Called after every event, including before both keys exist, so the subclass must handle
        // a missing entry.
        onValuesChanged(values);
    }

    abstract public void onValuesChanged(HashMap< String,float[]> values);

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

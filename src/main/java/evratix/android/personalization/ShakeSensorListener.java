/*
 * Detects a shake from sensor events whose first three values are the x, y and z readings, and
 * leaves the reaction to a subclass through onShake. The listener keeps a baseline reading, its
 * time and a running total. onSensorChanged compares only events accepted after the interval, then
 * moves the baseline forward. A reading with no change above 1 on any axis clears the total.
 * Reaching the threshold ends in a reset, so the next event seeds a fresh baseline.
 */
package evratix.android.personalization;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Vibrator;

/**
 * Adds up per-axis acceleration changes, sampled at most every 100 ms. When the sum reaches 200,
 * it calls onShake, vibrates for 100 ms and starts over.
 */
public abstract class ShakeSensorListener implements SensorEventListener 
{

	/**
     * 要触发摇晃事件最小值
     */
    private float switchValue = 200;
    /**
     * 距离上次记录的最小间隔
     */
    private long duration = 100; // milliseconds
    /**
     * 上一次的时间
     */
    private long lastTime;
    /**
     * 当前的时间
     */
    private long currentTime;
    /**
     * 上次的x加速度
     */
    private float lastX;
    /**
     * 上次的y加速度
     */
    private float lastY;
    /**
     * 上次的z加速度
     */
    private float lastZ;
    /**
     * 摇晃的总量
     */
    private float total;
    /**
     * 震动设备
     */
    private Vibrator vibrator;
    /**
     * 构造方法
     * @param context Context
     */
    public ShakeSensorListener(Context context) 
    {
        init();
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
    /**
    * Sensor结果变动监听，用于进行shake的检测
    */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (lastTime == 0) { // 第一次晃动
            lastX = event.values[0];
            lastY = event.values[1];
            lastZ = event.values[2];
            // Seeding sets lastTime to now, so this same event fails the interval check below and
            // only sets the baseline.
            lastTime = System.currentTimeMillis();
        }
        currentTime = System.currentTimeMillis();
        // Events arriving within 100 ms of the baseline are dropped rather than accumulated, so
        // the baseline is always the last accepted reading.
        if (currentTime - lastTime > duration) { // 超过0.1秒间隔
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float dx = Math.abs(lastX - x);
            float dy = Math.abs(lastY - y);
            float dz = Math.abs(lastZ - z);
            if (dx < 1) { // 小于1的抖动归0
                dx = 0;
            }
            if (dy < 1) { // 小于1的抖动归0
                dy = 0;
            }
            if (dz < 1) { // 小于1的抖动归0
                dz = 0;
            }
            // Example: baseline (0, 9.8, 0) and reading (12, 2, 3) give 12 + 7.8 + 3 = 22.8, so
            // about nine such swings reach 200.
            float shake = dx + dy + dz;
            if (shake == 0) { // 表示手机静止不动
                // After the reset, total stays 0 and the else branch below re-seeds the baseline
                // from this reading.
                init(); // 总数归0
            }
            total += shake;
            if (total >= switchValue) {
                onShake();
                vibrator();// 震动设备
                // Clearing lastTime makes the next event seed a fresh baseline instead of
                // comparing against the reading taken before the shake.
                init();// 总量初始化
            } else {
                lastX = event.values[0];
                lastY = event.values[1];
                lastZ = event.values[2];
                lastTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * 初始化参数变量
     */
    private void init() {
        this.lastX = 0;
        this.lastY = 0;
        this.lastZ = 0;
        this.lastTime = 0;
        this.total = 0;
    }
    /**
     * 震动设备
     */
    private void vibrator() {
        vibrator.vibrate(100);
    }
    /**
     * 必须子类实现的抽象方法，当摇晃触发时调用
     */
    public abstract void onShake();
    
    /**
     * Accuracy changes have no effect on detection.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy){
     
    }
}

/*
 * Smooths angle readings by moving a fixed fraction toward each new value, but jumps straight to
 * any reading over 170 degrees away.
 */
package evratix.android.module.compass;

public class AngleFilter {
    float smoothing=0;
    float current=0;
    public AngleFilter(float factor){
        smoothing=factor;
    }
    public float filter(float v){
        if(Math.abs(v-current)>170){
            current=v;
            return current;
        }
        current+=smoothing*(v-current);
        return current;
    }
}

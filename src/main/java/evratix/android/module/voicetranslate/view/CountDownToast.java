/*
 * Shows a short toast with custom text using the toast_count_down layout, placed near the top of
 * the screen.
 */
package evratix.android.module.voicetranslate.view;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.activity.R;

public class CountDownToast {
    private static Toast toast;
    private static TextView textView;

    public static void show(Context context,String text){
        View v = LayoutInflater.from(context).inflate(R.layout.toast_count_down,null,false);
        textView = (TextView) v.findViewById(R.id.tv_count_down);
        textView.setText(text);
        // Each call inflates a new view and creates a new Toast, replacing the static references
        // without cancelling an earlier toast.
        toast = new Toast(context);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int height = display.getHeight();
        // Offset from the top is one third of the display height, e.g. 640 px on a 1920 px
        // display.
        toast.setGravity(Gravity.TOP, 0, height/3);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(v);
        toast.show();
    }
}

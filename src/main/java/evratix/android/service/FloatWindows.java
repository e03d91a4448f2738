/*
 * Keeps a small draggable view floating over other apps, and opens the quick-search screen when
 * that view is tapped or when the clipboard changes while the top task is not this app. onCreate
 * registers the clipboard listener, inflates the view, builds the window parameters from the
 * position saved in shared preferences and attaches the touch handler; onStartCommand then adds
 * the window or moves it. Drags move the window live and save the final spot on release. Opening
 * quick search removes the view and stops the service, and onDestroy detaches the clipboard
 * listener.
 */
package evratix.android.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import evratix.android.activity.QuickSearchActivity;
import evratix.android.activity.R;
import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.query.AppContext;
import evratix.android.utility.AppContextHolder;
import evratix.android.utility.ToastUtil;

/**
 * 悬浮窗service
 *
 */

public class FloatWindows extends Service {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View floatView;
    /**
     * Tracks whether floatView is attached to the window manager; updateWindowPosition and
     * removeFloatView use it to choose between add, update and remove.
     */
    private boolean isShowing = false;
    /**
     * Window position in raw screen pixels, without the status bar subtracted; loaded in onCreate
     * and rewritten when a touch is released.
     */
    private int locX = 0;
    private int locY = 0;
    /**
     * Zero means not yet measured; the value is persisted with the position, so later starts skip
     * measuring.
     */
    private int statusBarHeight;

    /**
     * Held as Object and cast where used; both stay null when listenClipboard returns early, which
     * onDestroy checks before unregistering.
     */
    private Object clipListener = null;
    private Object clipboardManager = null;

    /**
     * On API 11 and above, registers a listener that sends the clipboard text to quick search;
     * below that level, or with no held context, nothing is registered.
     */
    @SuppressLint("NewApi")
    private void listenClipboard(){
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
            return;
        }

        Context context = AppContextHolder.getContext();
        if (context == null){
            return;
        }

        ClipboardManager manager = (ClipboardManager) AppContextHolder.getContext().getSystemService(Service.CLIPBOARD_SERVICE);
        clipboardManager = manager;

        clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {

            @Override
            public void onPrimaryClipChanged() {
                // 如果当前在前台，不触发
                boolean isForeground = isAppForeground(getApplicationContext());
                // Copies made while this app's own task is on top do not open quick search.
                if (isForeground){
                    return;
                }

                // getClipboardText returns null for non-plain-text clips, and openQuickSearch then
                // starts without the clip extra.
                CharSequence clipContent = getClipboardText();
                openQuickSearch(clipContent);
            }
        };

        manager.addPrimaryClipChangedListener((ClipboardManager.OnPrimaryClipChangedListener) clipListener);
	}

    @Override
    public void onCreate(){
        super.onCreate();

        // 监听剪旗板
        listenClipboard();

        LayoutInflater inflater = LayoutInflater.from(this);
        floatView = inflater.inflate(R.layout.floating, null);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR ,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);

        // This overwrites the type given to the constructor, so the window is added as TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;

        // Top-left gravity makes x and y offsets from the screen's top-left corner.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        // Must run before x and y are copied below, or the fields would still hold their initial
        // zeros.
        this.loadLocation();

        layoutParams.x = locX;
        layoutParams.y = locY;

        floatView.setOnTouchListener(new View.OnTouchListener() {

            // touchPos is the press point inside the view, so the window's corner follows the
            // finger minus that offset; touchRawX and touchRawY keep the press point on screen for
            // tap detection.
            float[] touchPos = {0,0};
            float touchRawX = 0;
            float touchRawY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchPos[0] = event.getX();
                        touchPos[1] = event.getY();

                        touchRawX = event.getRawX();
                        touchRawY = event.getRawY();
                        break;
                    // The final corner is the raw release point minus the in-view offset, e.g.
                    // offset (10,12) and release (200,300) give (190,288); it is saved before the
                    // tap check, so a tap also re-saves the position.
                    case MotionEvent.ACTION_UP:
                        //update view
                        locX = (int)(event.getRawX() - touchPos[0]);
                        locY = (int)(event.getRawY() - touchPos[1]);
                        saveLocation();

                        // click
                        if(
                                (Math.abs(event.getRawX() - touchRawX) < 20) &&
                                        (Math.abs(event.getRawY() - touchRawY) < 20)
                                ){
                            // Reached only when the release is under 20 pixels from the press on
                            // both axes, e.g. press (100,100) and release (112,95).
                            openQuickSearch(null);
                        }

                        break;
                    // Moves the window on every move event, using the same offset rule as the
                    // release.
                    case MotionEvent.ACTION_MOVE:
                        //update position
                        updateWindowPosition((int)(event.getRawX() - touchPos[0]), (int)(event.getRawY() - touchPos[1]));
                        break;
                }
                // Consuming the down event is what lets the later move and up events reach this
                // listener.
                return true;
            }
        });
    }

    /**
     * Removes the view and stops the service before launching; NEW_TASK is required because the
     * activity is started from a service context.
     */
    private void openQuickSearch(CharSequence data){
        this.removeFloatView();
        this.stopSelf();
        Intent it = new Intent();
        it.setClass(this.getApplicationContext(), QuickSearchActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (data != null){
            it.putExtra("valnevia.android.quicksearch.Clipdata", data);
        }

        // 标记启动来源
        it.putExtra("source", "float");
        startActivity(it);
    }

    /**
     * commit writes synchronously, so the position is stored before the service can stop in
     * openQuickSearch.
     */
    public void saveLocation(){
        SharedPreferences prefs = getSharedPreferences("floatwinLoc", Service.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("loc_x", locX);
        editor.putInt("loc_y", locY);
        editor.putInt("stbheight", statusBarHeight);
        editor.commit();
    }

    /**
     * Without saved values the window starts at (45,45), and a zero status bar height makes
     * updateWindowPosition measure it.
     */
    public void loadLocation(){
        SharedPreferences prefs = getSharedPreferences("floatwinLoc", Service.MODE_PRIVATE);
        locX = prefs.getInt("loc_x", 45);
        locY = prefs.getInt("loc_y", 45);
        statusBarHeight = prefs.getInt("stbheight", 0);
    }

    /**
     * Converts a raw screen y into a window y by subtracting the status bar height, e.g. y 300
     * with height 60 gives 240. The first call adds the view; if adding throws, a toast asks for
     * the overlay permission and the floating-window setting is switched off.
     */
    public void updateWindowPosition(int x, int y){
        if (statusBarHeight == 0){
            // The status bar height is taken as the top of the visible display frame.
            View rootView = floatView.getRootView();
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            statusBarHeight = r.top;
        }

        layoutParams.x = x;
        layoutParams.y = y - statusBarHeight;

        // Once attached, the view is only relaid out, because adding it again would throw.
        if(isShowing){
            windowManager.updateViewLayout(floatView, layoutParams);
            return;
        }
        try{
            windowManager.addView(floatView, layoutParams);
            isShowing = true;
            PersonalizationSettings.floatingWindowOn = true;
        }catch (Exception e){
            isShowing = false;
            ToastUtil.showToast("显示悬浮窗失败，请先去权限管理配置悬浮窗权限");
            PersonalizationSettings.floatingWindowOn = false;
        }
    }

    @Override
    public int onStartCommand(Intent arg0, int arg1, int arg2) {
        int code = super.onStartCommand(arg0, arg1, arg2);
        updateWindowPosition(locX, locY);
        return code;
    }


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * The flag makes a second call a no-op, so openQuickSearch and onDestroy together remove the
     * view only once.
     */
    public void removeFloatView(){
        if(isShowing){
            isShowing = false;
            windowManager.removeView(floatView);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onDestroy() {
        super.onDestroy();
        removeFloatView();
        if (clipboardManager != null && clipListener != null){
            ((ClipboardManager)(clipboardManager)).removePrimaryClipChangedListener((ClipboardManager.OnPrimaryClipChangedListener)(clipListener));
        }
    }

    /**
     * On API 11 and above, returns the text of the first clip item only when the primary clip has
     * a plain-text MIME type, otherwise null; older levels read the legacy text clipboard.
     */
    @SuppressLint("NewApi")
    public static CharSequence getClipboardText(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager)AppContext.getContext().getSystemService(Service.CLIPBOARD_SERVICE);

            if (clipboard.hasPrimaryClip() && (clipboard.getPrimaryClipDescription()).hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {

                ClipData.Item item = (clipboard.getPrimaryClip()).getItemAt(0);
                CharSequence pasteData = item.getText();
                return pasteData;
            }
            return null;
        }
        else{
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)(AppContext.getContext()).getSystemService(Service.CLIPBOARD_SERVICE);
            return clipboard.getText();
        }

    }

    /**
     * Reports whether the top activity of the most recent task belongs to the package
     * "evratix.android.activity"; an empty or null task list gives false.
     */
    private boolean isAppForeground(Context context){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);
        if (list == null || list.isEmpty()){
            return false;
        }
        ActivityManager.RunningTaskInfo info = list.get(0);
        String  appPkg = info.topActivity.getPackageName();
        if (!TextUtils.isEmpty(appPkg) && appPkg.equals("evratix.android.activity")){
            return true;
        }
        else{
            return false;
        }
}
}

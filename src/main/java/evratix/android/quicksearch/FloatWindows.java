/*
 * Shows a draggable floating button over other apps and opens QuickSearchActivity when it is
 * tapped or when the clipboard changes. onCreate registers the clipboard listener, builds the
 * window parameters from the position saved in preferences and installs the touch handler; onStart
 * then adds the view, or moves it if already added, through refreshView. Dragging moves the window
 * live, and releasing it saves the position and the measured status bar height for the next
 * launch. Opening the search page removes the view and stops the service, whose onDestroy
 * unregisters the clipboard listener.
 */
package evratix.android.quicksearch;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import evratix.android.activity.QuickSearchActivity;
import evratix.android.activity.R;
import evratix.android.utility.ApplicationContextProvider;

public class FloatWindows extends Service {
	private WindowManager windowManager;// Android系统的窗口管理器,在更改view显示状态时使用  
	private WindowManager.LayoutParams layoutParams;// layoutParams:view的显示参数
    private View view;//需要在屏幕上浮动的view
    private boolean viewAdded = false;//view是否已添加到屏幕上
    private int winloc_x = 0;// view的初始x坐标
    private int winloc_y = 0;// view的初始y坐标
    private int statusBarHeight;//系统状态栏的高度
    /**
     * Kept as Object and cast where used; both stay null below API 11 or when no application
     * context is available, and onDestroy checks for that before unregistering.
     */
    private Object listener = null;
    private Object clipboardMgr = null;

	@Override  
    public IBinder onBind(Intent intent) {  
        return null;  
    }  
	
	@SuppressLint("NewApi")
	private void setClipboardListener(){
		//==for android 3.0 or higher==
		//设置clipboad的监听器
		if (Build.VERSION.SDK_INT >= 11 && ApplicationContextProvider.getContext() != null) {
			clipboardMgr = (ClipboardManager) ApplicationContextProvider.getContext().getSystemService(CLIPBOARD_SERVICE);
			// Any clipboard change hands its plain text, or null when it has none, to the search
			// page and closes the floating button.
			listener = new ClipboardManager.OnPrimaryClipChangedListener() {   
				@Override   
				public void onPrimaryClipChanged() {
					//clipboard changed, show the search result
					showSearchResult(getClipboardText());
				}  
			}; 
			((ClipboardManager)clipboardMgr).addPrimaryClipChangedListener((ClipboardManager.OnPrimaryClipChangedListener) listener);
		}
	}
	
	@Override  
    public void onCreate() {  
        super.onCreate();  
        
        //初始化clipboard监听器
        setClipboardListener();
        
        //初始化UI资源
        view = LayoutInflater.from(this).inflate(R.layout.floating, null);  
        windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        // FLAG_NOT_FOCUSABLE keeps key input with the window underneath, so the button does not
        // block typing in other apps.
        layoutParams = new WindowManager.LayoutParams( //使用非CompatViewpackage里的布局参数 WindowManager.LayoutParams.
        		WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
        		WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        		PixelFormat.TRANSLUCENT);
        // This type replaces the one passed to the constructor above.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // With top-left gravity, x and y are plain offsets from the screen's top-left corner,
        // matching the raw screen coordinates used while dragging.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP; 
        getLocation();
        layoutParams.x = winloc_x;
        layoutParams.y = winloc_y;
           
        //OnTouchListener与OnClickListener的区别：开发oncliclk方法时，必须触点抬起才会运行到oncliclk中执行。
        //后者：通过一个onTouch(View v, MotionEvent event)触发事件, 通过event.getAction()对用户的操作动作进行判断  
        view.setOnTouchListener(new View.OnTouchListener() {  
            // Offset of the finger inside the view at press time, subtracted from raw screen
            // coordinates so the view does not jump under the finger.
            float[] temp = { 0, 0 };//触摸控件时，手指落下fl的坐标为（event.getX(), event.getY()） 
            // Raw screen position at press time, used on release to tell a tap from a drag.
            float last_x = 0,last_y = 0;
            public boolean onTouch(View v, MotionEvent event) {  
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                int eventaction = event.getAction();  
                switch (eventaction) {  
                case MotionEvent.ACTION_DOWN: 
                	//记下手指落在fl上的位置
                    temp[0] = event.getX();
                    temp[1] = event.getY();

                    last_x = event.getRawX();
                    last_y = event.getRawY();
                    break;  
                case MotionEvent.ACTION_MOVE:  
                	//重新定位fl在屏幕中的位置
                	int x = (int) (event.getRawX() - temp[0]);
                	int y = (int) (event.getRawY() - temp[1]);
                	refreshView(x,y);
                    break;  
                // A release less than 20 px from the press point on both axes counts as a tap:
                // pressing at raw (100,300) and releasing at (110,305) moves 10 and 5, so the
                // search page opens with no text, while releasing at (130,300) is only a drag.
                case MotionEvent.ACTION_UP: 
                	//当手指抬起时，记录fl的位置
                	int winLeft = (int) (event.getRawX() - temp[0]);
                	// Stored without subtracting the status bar; refreshView subtracts it when the
                	// view is next placed, so the saved value must stay in raw screen terms.
                	winloc_x = winLeft;
                	winloc_y = (int) (event.getRawY() - temp[1]);

                	//get a record
                	saveLocation();

                	//differ click from drag
                	if(Math.abs(event.getRawX() - last_x) < 20 && Math.abs(event.getRawY() - last_y) < 20)
                		showSearchResult(null);
                	
                default:  
                    break;  
                }  
  
                // Returning true for every event claims the gesture, so the MOVE and UP events
                // keep arriving at this listener.
                return true;  
            }  
        });            
	}
	
	/**
	 * Passing null opens the search page without clipboard text, which is what a tap does.
	 */
	private void showSearchResult(CharSequence str){
		removeView();
		// Stopping the service leads to onDestroy, which unregisters the clipboard listener.
		stopSelf();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), QuickSearchActivity.class);
		// Required by Android when an activity is started from a non-activity context such as this
		// service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		//save to intent for transit the text in clipboard
		if(str != null)
			intent.putExtra("valnevia.android.quicksearch.Clipdata", str);
		startActivity(intent);    		
	}
	
	/**
	 * commit writes synchronously; storing the status bar height lets the next launch skip
	 * measuring it.
	 */
	public void saveLocation(){
    	SharedPreferences sp = getSharedPreferences("floatwinLoc",Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit();		
		editor.putInt("loc_x", winloc_x);
		editor.putInt("loc_y", winloc_y);
		editor.putInt("stbheight", statusBarHeight);
    	editor.commit();
    }
	
	/**
	 * Without saved values the button starts at (45,45), and a height of 0 makes refreshView
	 * measure the status bar on its first call.
	 */
	public void getLocation(){
    	SharedPreferences sp = getSharedPreferences("floatwinLoc",Context.MODE_PRIVATE);
    	winloc_x = sp.getInt("loc_x", 45);
    	winloc_y = sp.getInt("loc_y", 45);
		statusBarHeight = sp.getInt("stbheight", 0);
    }
	
	public void refreshView(int x,int y){
		//通过获取状态栏高度，来矫正悬浮窗的绝对位置     
		if(statusBarHeight == 0){     
			View rootView = view.getRootView();     
			Rect r = new Rect();     
			rootView.getWindowVisibleDisplayFrame(r);     
			statusBarHeight = r.top;     
		}  
		
		//更改fl在窗口中的位置  
        layoutParams.x = x;
        // Example: a requested y of 45 with a 25 px status bar places the window at y 20.
        layoutParams.y = y - statusBarHeight; 
        //更新view的显示位置  
        if (viewAdded){
            windowManager.updateViewLayout(view, layoutParams);  
        } else {
        	windowManager.addView(view, layoutParams);
        	viewAdded = true;
        }
	}	
     
	/**
	 * Runs on every startService call, showing the button at the last saved position.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
	  super.onStart(intent, startId);
	  
	  refreshView(winloc_x,winloc_y);
	}
	
	public void removeView(){
		// The flag is cleared before removal, so repeated calls from showSearchResult and
		// onDestroy remove the view only once.
		if(viewAdded){
			viewAdded = false;
			windowManager.removeView(view);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onDestroy() {
	  super.onDestroy();
	  
	  removeView();
	  
	  //remove the listener
	  if(clipboardMgr != null && listener != null)
		  ((ClipboardManager)clipboardMgr).removePrimaryClipChangedListener((ClipboardManager.OnPrimaryClipChangedListener) listener);
	}
	
	/**
	 * Returns null when the clipboard is empty or its primary clip is not plain text; only the
	 * first item of the clip is read.
	 */
	@SuppressLint("NewApi")
    public static CharSequence getClipboardText(){
        CharSequence text = null;
        if (Build.VERSION.SDK_INT >= 11){
        	android.content.ClipboardManager clipboard = (android.content.ClipboardManager)valnevia.android.query.ApplicationContextProvider.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        	if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(android.content.ClipDescription.MIMETYPE_TEXT_PLAIN)){	
        		ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
        		text = item.getText();	
        	}	
        }
        else {
        	// Before API 11 the older text clipboard is read directly, with no MIME type check.
        	android.text.ClipboardManager clipboard = (android.text.ClipboardManager) valnevia.android.query.ApplicationContextProvider.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        	text = clipboard.getText();
        }
        return text;
	}
}

/*
 * Runs a flash-card test over one unit of the current notebook, moving a card flipper forward on
 * leftward swipes. onCreate reads the unit number from the "unit" extra and takes
 * NotebookManager's current notebook. It then builds the views and loads that unit's words through
 * the adapter. A swipe on the last card counts the per-card statuses in PreferenceStore and shows
 * a result dialog, which marks the unit done only when every card passed. Logging follows the
 * activity's start and stop, and on stop a sync runs only when shouldSync is set.
 */
package evratix.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterViewFlipper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.adapter.FlashCardAdapter2;
import evratix.android.widget.NotebookManager;
import evratix.android.util.AppSettings;
import evratix.android.utility.PreferenceStore;
import evratix.android.module.personalization.LocaleHelper;
import valnevia.android.analytics.StatsManager;
import valnevia.android.instrumentation.LoggerWithQuasar;
import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.WordUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class FlashCardTestActivity extends BaseActivity implements GestureDetector.OnGestureListener{
	private  RelativeLayout toolbar;
	private  LinearLayout backLayout;
	private  Typeface typeface;
	private AdapterViewFlipper flipper;
	private FlashCardAdapter2 adapter;
	private TextView titleView;

	private PreferenceStore personalStore;
	private GestureDetector gestureDetector;

    private AppSettings settings;
	private ProgressBar progressBar;
	
	
	private List<WordUnit> cards = new ArrayList<WordUnit>();
	private NotebookUnit notebook = null;
	
	private boolean initialized = false;
	private boolean loaded = false;
	private int cursor=0;

	private String displayName = "";

	/**
	 * Set from the "unit" extra, which FlashCardUnitActivity fills with the tapped row's position;
	 * it selects the adapter's words and forms the completion key.
	 */
	public int unitIndex=0;
	boolean shouldSync = false;
	
	NotebookManager wordListManager = null;
	private  StatsManager dataManager = null;
	private Map<String, Integer> progressMap = new HashMap<String, Integer>();
	private String notebookGuid = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LocaleHelper.applyLocale(this);
		setContentView(R.layout.flashcard_test);
		
		personalStore = new PreferenceStore(this);
		dataManager = StatsManager.getInstance((Context) this);
		wordListManager = NotebookManager.getInstance(this);
		// Requires the starting intent to carry extras, since getExtras() returns null when there
		// are none.
		unitIndex = this.getIntent().getExtras().getInt("unit");
		
		initialized = true;
		notebook = wordListManager.currentNotebook;
		notebookGuid = notebook.getGUID();
		settings = new AppSettings(this);
		gestureDetector = new GestureDetector(this,this);
		// initViews must run first, because loadCards uses the adapter and title view it creates.
		initViews();
		loadCards();
		super.initCommon(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
	// 用户轻触触摸屏，由1个MotionEvent ACTION_DOWN触发 
	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}
	//用户按下触摸屏、快速移动后松开即触发这个事件
	//e1：第1个ACTION_DOWN MotionEvent
	//e2：最后一个ACTION_MOVE MotionEvent velocityX
	//velocityY：X轴上的移动速度，像素/秒
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A leftward swipe of more than 150 pixels counts: going from x=400 to x=200 gives 200 and
		// acts, while going from 400 to 300 gives only 100 and is ignored.
		if(e1.getX() - e2.getX() > 150){
			if(flipper.getDisplayedChild()==flipper.getCount()-1){
				int count=0;
				// Counts positions 0 to count-1 whose stored "fl_t_status_" + position value is
				// "1"; with 10 cards, all 10 must have it for the unit to count as finished.
				for(int i=0;i<flipper.getCount();i++){
					String status = personalStore.getString("fl_t_status_"+i);
					if(!status.isEmpty() && status.equals("1"))
						count++;
				}
				AlertDialog.Builder finishDialog = new AlertDialog.Builder(FlashCardTestActivity.this);
				finishDialog.setTitle("很抱歉，您没有完成本组测试！");
				// Only when every card passed is the failure title replaced and the unit stored as
				// "1" under "<notebook GUID>_<unit>", e.g. "abc_2" for unit 2 of notebook "abc".
				if(count == flipper.getCount()){
					finishDialog.setTitle("好厉害！您已经完成了本组测试！");
					personalStore.putString(notebook.getGUID()+"_"+this.unitIndex,"1");
				}
				finishDialog.setIcon(R.drawable.icon_gray);
				finishDialog.setNegativeButton("返回", new FinishDialogListener(FlashCardTestActivity.this));
				// Not cancelable, so the back key does not close it; only its one button does.
				finishDialog.setCancelable(false);
				finishDialog.show();
			}else{
				flipper.showNext();
				// Each step adds 10 to the bar, and the window progress is set to 100 times the
				// bar value: after 3 steps from 0 the bar holds 30 and the window gets 3000 on its
				// 0 to 10000 scale.
				progressBar.incrementProgressBy(10);
				this.setProgress(progressBar.getProgress() * 100);
				return true;
			}
		}else if(e1.getX() - e2.getX() < -150){   
			if(flipper.getSelectedItemPosition()==0){
				return false;
			}
		}
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	
	//类似onFling，不过更偏向于移动，可以看成好多个onFling
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	//手指在UI组件上摁下，而且尚未移动，尚未松开
	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	//手指（轻触触摸屏后）离开触摸屏的一瞬间
	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}
	
	@Override
	protected void onStart() {
        super.onStart();
        LoggerWithQuasar.getInstance().onStart(this);
    }

    
    @Override
	public void onResume() {

    	// Each resume, the first one included, puts the deck back on its first card.
    	flipper.setSelection(0);
    	super.onResume();
    	return;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
        LoggerWithQuasar.getInstance().onStop();
        if(shouldSync){ // any change?
        	NotebookManager.getInstance(this).sync();
        }
	}
	
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}
	
	private void loadCards() {
		cards.clear();
		
		// The adapter picks the words of unitIndex out of the whole notebook's word list; the
		// notebook's read-only flag goes along with them.
		cards.addAll(adapter.getUnitWords(
				notebook.getWords(), this.unitIndex, notebook.isIsReadOnly()));
		
		displayName = notebook.getDisplayName();
		titleView.setText(displayName);
		adapter.setEditable(!notebook.isIsReadOnly());
		
		
		this.flipper.setAdapter(adapter);
	}

	private void initViews(){
		toolbar = (RelativeLayout) findViewById(R.id.flashcard_t_bar);
		View ibMore = toolbar.findViewById(R.id.flashcard_btn_more);
		ibMore.setVisibility(View.INVISIBLE);
    	View ibWordList = toolbar.findViewById(R.id.btnWordlist);
    	ibWordList.setVisibility(View.INVISIBLE);

		typeface = Typeface.createFromAsset(getAssets(),"fonts/bing_font.ttf");
		backLayout = (LinearLayout) toolbar.findViewById(R.id.ll_btnback);
		backLayout.setOnClickListener(new TestBackClickListener(this));
		titleView = (TextView) toolbar.findViewById(R.id.wordlist_title);
		
		flipper=(AdapterViewFlipper)findViewById(R.id.flashcard_t_list);
		// Built before loadCards fills cards, from that same list object and with the same unit
		// and editability that loadCards uses.
		adapter = new FlashCardAdapter2(cards, this, this.unitIndex,!notebook.isIsReadOnly());
		
		progressBar = (ProgressBar)findViewById(R.id.progress_horizontal);
		this.setProgress(progressBar.getProgress() * 100);
		backLayout.setOnClickListener(new TestReturnClickListener(this));
	
	}
    
}

/*
 * Lists the units of the current notebook and opens the flash-card test for the unit the user
 * taps. onCreate takes the current notebook from NotebookManager and builds the list and its
 * adapter. It then loads the notebook's non-deleted words, from which the adapter builds its unit
 * rows. The scroll position and the explanations flag are kept in AppSettings per notebook GUID:
 * onPause writes the first visible row and onResume restores it.
 */
package evratix.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.adapter.FlashCardUnitAdapter;
import evratix.android.widget.NotebookManager;
import evratix.android.util.AppSettings;
import evratix.android.util.EventTracker;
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
public class FlashCardUnitActivity extends BaseActivity {
	private  RelativeLayout toolbar;
	private  LinearLayout backLayout;
	private  Typeface typeface;
	TextView toggleExpButton;
	private TextView emptyPrompt;
	private ListView listView;
	FlashCardUnitAdapter adapter;
	private TextView titleView;

	/**
	 * The same list object the adapter is built with in initViews; loadWords refills it in place.
	 */
	private List<WordUnit> words = new ArrayList<WordUnit>();
	private NotebookUnit notebook = null;
	
	private boolean initialized = false;
	private boolean showExp = false;
	private int cursor=0;

	private String displayName = "";
	private AppSettings settings;
	public int firstItem=0;
	/**
	 * Passed to the test screen as the "pron" extra; nothing in this class changes it.
	 */
	String pronunciation="US";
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
		setContentView(R.layout.flashcard_unit_select);

		dataManager = StatsManager.getInstance((Context) this);
		wordListManager = NotebookManager.getInstance(this);
		
		initialized = true;
		notebook = wordListManager.currentNotebook;
		notebookGuid = notebook.getGUID();
        settings = new AppSettings(this);
		// initViews must run first, because loadWords needs the adapter and title view it creates.
		initViews();
		loadWords();
		
		super.initCommon(this);
	}
	
	@Override
	protected void onStart() {
        super.onStart();
        LoggerWithQuasar.getInstance().onStart(this);
    }

	@Override
	public void onResume() {
		
		// Keys are the notebook GUID plus a suffix, e.g. "abc-firstItem" and "abc-showExp" for
		// GUID "abc".
		String savedFirstItem=this.settings.get(this.notebookGuid+"-firstItem");
		// A missing value (null) restores row 0; a stored value was written by onPause from an
		// int, so it parses back as a decimal number.
		firstItem=Integer.parseInt(savedFirstItem==null||savedFirstItem==""?"0":savedFirstItem);
		listView.setSelection(firstItem);
		// Boolean.parseBoolean gives true only for "true" (ignoring case), so a missing flag
		// leaves explanations hidden.
		adapter.showExplanations = Boolean.parseBoolean(this.settings.get(this.notebookGuid+"-showExp"));
    	super.onResume();
		return;
	}
	
	@Override
	public void onPause() {
		// Saved on every pause so that coming back to this list lands on the same unit row.
		int i=listView.getFirstVisiblePosition();
		this.settings.put(notebookGuid+"-firstItem", String.valueOf(i));
		System.err.println("onPause:  "+i+"   "+this.settings.put(notebookGuid+"-firstItem", String.valueOf(i)));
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
	
	private void loadWords() {
		words.clear();
		// Words with the deleted flag are dropped here, before the adapter builds its unit head
		// words from this list.
		words.addAll(filterDeleted(notebook.getWords()));
		
		
		displayName = notebook.getDisplayName();
		titleView.setText(displayName);
		adapter.buildUnitHeadWords();
		adapter.notifyDataSetChanged();
	}
	

	private void initViews(){
		toolbar = (RelativeLayout) findViewById(R.id.flashcard_bar);
		View ibMore = toolbar.findViewById(R.id.flashcard_btn_more);
		ibMore.setVisibility(View.INVISIBLE);
    	View ibWordList = toolbar.findViewById(R.id.btnWordlist);
    	ibWordList.setVisibility(View.INVISIBLE);
		typeface = Typeface.createFromAsset(getAssets(),"fonts/bing_font.ttf");
		backLayout = (LinearLayout) toolbar.findViewById(R.id.ll_btnback);
		backLayout.setOnClickListener(new UnitBackClickListener(this));
		titleView = (TextView) toolbar.findViewById(R.id.wordlist_title);
		
		listView = (ListView)findViewById(R.id.flashcard_utlist);
		toggleExpButton = (TextView) findViewById(R.id.toggle_exp);
		adapter = new FlashCardUnitAdapter(words, this, notebook.getGUID());
		listView.setAdapter(adapter);
		if(firstItem>0)listView.setSelectionFromTop(firstItem, 0);
		emptyPrompt = (TextView) findViewById(R.id.wordlist_nowordprompt);
		listView.setOnItemClickListener(new UnitItemClickListener(this));
		
		toggleExpButton.setOnClickListener(new ToggleExpClickListener(this));

		backLayout.setOnClickListener(new UnitReturnClickListener(this));
	}
    
    /**
     * Takes the tapped list position as the "unit" extra, which the test screen reads as its unit
     * index; the click is logged before the screen opens.
     */
    final void openFlashCard(AdapterView<?> parent, View view, int position, long rowID) {
    	EventTracker.log(null, this, EventTracker.FLASH_CARD_UNIT_CLICK);
		Intent testIntent = new Intent(FlashCardUnitActivity.this, FlashCardTestActivity.class);
		testIntent.putExtra("unit", position);
		testIntent.putExtra("pron", pronunciation);
		startActivity(testIntent);
    }

	/**
	 * Returns a new list, in input order, without the words whose deleted flag is set; the input
	 * list is left unchanged.
	 */
	private List<WordUnit> filterDeleted(List<WordUnit> words) {
		List<WordUnit> result = new ArrayList<WordUnit>();
		
		for(WordUnit w:words)
			if(!w.isDeletedFlag())
				result.add(w);
		
		return result;
		
	}
}

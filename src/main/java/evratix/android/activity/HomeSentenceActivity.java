/*
 * Shows daily sentences in a swipeable pager, either from the daily sentence book when opened from
 * the home page or from the items of the static sentenceList when opened from elsewhere. onCreate
 * runs its steps in order: reading the intent extras and creating the audio player, finding the
 * views, building the pager, then wiring the listeners, because each step uses fields set by the
 * one before. Five page layouts are reused for every position, and the audio player's view is
 * always pointed at the layout of the current position. Settings loaded on resume decide whether
 * the player is started and stopped with the screen.
 */
package evratix.android.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.adapter.home.DailySentenceAdapter;
import evratix.android.cache.PageExtra;
import evratix.android.module.compass.CompassRotator;
import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.module.sentence.Sentence;
import evratix.android.module.sentence.SentenceBookManager;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeSentenceActivity extends BaseActivity {
	/**
	 * Static, so another screen can fill it before this activity starts; it is read only when the
	 * activity is not opened from the home page.
	 */
	public static ListView sentenceList;
	
	private List<RelativeLayout> pageLayouts;
	private RelativeLayout rootLayout;
    private ViewPager sentencePager;
    /**
     * Read from the "count" extra but not used for paging; the page count comes from the adapter.
     */
    private int itemCount = 0;
    private int startOffset = 0;
    private boolean fromHomepage = true;
    private List<Sentence> sentences = new ArrayList<Sentence>();
    private PageExtra prevNextAdapter;
    private TextView titleText;
    private ImageView headerImage;
    private ProgressBar loadingProgress;
    private DailySentenceAdapter sentenceAdapter;
    private CompassRotator audioPlayer;
	private ImageView backButton;
	private ImageView moreButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_home_sentence);
        super.enableTranslucentStatus();
		
		initFromIntent();
		initViews();
		initPager();
		initListeners();
	}

	private void initFromIntent() {
		audioPlayer = new CompassRotator(this);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras the defaults stay: offset 0 and home-page mode.
			itemCount = extras.getInt("count");
			startOffset = extras.getInt("offset");
			fromHomepage = extras.getBoolean("isHomepage");
		}
		
		titleText = (TextView) findViewById(R.id.sentence_title);
		
		// Outside home-page mode the title is replaced with a fixed string.
		if (!fromHomepage)
			titleText.setText("每日一句");
		
		// From Lollipop the content is drawn behind transparent status and navigation bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().setNavigationBarColor(Color.TRANSPARENT);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
	}
	
	private void initViews() {
		sentencePager = (ViewPager) ViewUtils.findActivityView(this, R.id.home_sentence_pager);
        loadingProgress = (ProgressBar) ViewUtils.findActivityView(this, R.id.pb_image_loading);
        backButton = (ImageView) findViewById(R.id.iv_back);
        moreButton = (ImageView) findViewById(R.id.iv_more);
    }
	
	private void initPager() {
		pageLayouts = new ArrayList<RelativeLayout>();
        // Only five layouts exist, so position p uses layout p % 5; the adapter is given this same
        // list.
        for (int i = 0; i < 5; i ++) {
        	RelativeLayout l = (RelativeLayout)View.inflate(this, R.layout.pager_dailysentence_item, null);
        	pageLayouts.add(l);
        }
        
        if (fromHomepage)
        	sentences = SentenceBookManager.getDailyBook().getSentences();
        else {
        	// Each item is copied by position into the list; if sentenceList is null or empty, the
        	// pager gets no sentences.
        	if (sentenceList != null && sentenceList.getCount() > 0) {
        		for (int i = 0; i < sentenceList.getCount(); i++) {
            		sentences.add(i, (Sentence) sentenceList.getItemAtPosition(i));
            	}
        	}
        }
        
        sentenceAdapter = new DailySentenceAdapter(pageLayouts, sentences, this, loadingProgress, audioPlayer);
        sentencePager.setAdapter(sentenceAdapter);
		sentencePager.setCurrentItem(startOffset);
		// The player follows the image of the starting page, for example offset 7 uses layout 7 %
		// 5 = 2.
		audioPlayer.view = (ImageView) pageLayouts.get(startOffset % 5).findViewById(R.id.iv_sentence_item);
	}
	
	private void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 1 is the same code that onActivityResult handles by closing this
				// screen.
				setResult(1);
				finish();
			}
		});
		
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both branches open the sentence list at the current start offset and close this
				// screen; only the home-page path also passes isHomepage and logs the click event.
				if (fromHomepage) {
					Intent intent = new Intent(HomeSentenceActivity.this, HomeSentenceListActivity.class);
					intent.putExtra("offset", startOffset);
					intent.putExtra("SentenceBookType", "DailySentenceBook");
					intent.putExtra("isHomepage", true);
					startActivity(intent);
					finish();
					
					UmengEvents.logEvent(null, HomeSentenceActivity.this, UmengEvents.homeDailysentenceBookClick);
				} else {
					Intent intent = new Intent(HomeSentenceActivity.this, HomeSentenceListActivity.class);
					intent.putExtra("SentenceBookType", "DailySentenceBook");
					intent.putExtra("offset", startOffset);
					startActivity(intent);
					finish();
					
				}
			}
		});
		
		sentencePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the player on the image of the page now selected, using the same modulo-5
				// mapping.
				audioPlayer.view = (ImageView) pageLayouts.get(position % 5).findViewById(R.id.iv_sentence_item);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
			
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result 1 closes this screen; result 2 jumps to the "position" extra, which then requires
		// a data intent with extras. Other codes are ignored.
		switch (resultCode) {
		case 1:
			finish();
			break;
		case 2:
	        int offset = data.getExtras().getInt("position");
	        sentencePager.setCurrentItem(offset);
	        audioPlayer.view = (ImageView) pageLayouts.get(offset % 5).findViewById(R.id.iv_sentence_item);
			break;
		}
	}

	public void updateFavoriteIcon(View favoriteIcon, Sentence sentence) {
		SentenceBookManager manager = SentenceBookManager.getInstance();
		Resources res = this.getResources();
		
		// An ImageView gets its image changed, a Button gets its background changed, and any other
		// view is left as it is; both show whether the sentence is already in the daily books.
		if (favoriteIcon instanceof ImageView){
			ImageView favImgView = (ImageView) favoriteIcon;
			if (manager.containsInDailyBooks(sentence)) {	//update image
				favImgView.setImageResource(R.drawable.favorite_click);
			} else {
				favImgView.setImageResource(R.drawable.favorite_normal);
			}
		} else if (favoriteIcon instanceof Button) {
			if (manager.containsInDailyBooks(sentence)) {	//update image
				favoriteIcon.setBackgroundDrawable(res.getDrawable(R.drawable.favorite_click));
			} else {
				favoriteIcon.setBackgroundDrawable(res.getDrawable(R.drawable.favorite_normal));
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Settings are reloaded before the check so the effect flag matches the current settings;
		// onPause reads that same static flag to decide on stopping.
		PersonalizationSettings.loadSettings(this);
		if (PersonalizationSettings.dailySentenceEffect)
			audioPlayer.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (PersonalizationSettings.dailySentenceEffect)
			audioPlayer.stop();
	}

	@Override
	protected void onDestroy() {
		// The player is dropped before the parent's teardown; any later use of it in this activity
		// would fail.
		audioPlayer = null;
		super.onDestroy();
	}
}

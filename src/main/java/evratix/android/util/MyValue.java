/*
 * Loads, once per construction from a Context, the display resources the screens share: color
 * ints, a typeface from the app's assets, three-step text size tables, reusable layout parameter
 * objects and four slide animations. The constructor fills every field, so all of them are ready
 * as soon as the object exists. The three size getters then pick an entry from their table using
 * the font size choice read from SettingActivity on each call, so a changed setting takes effect
 * without rebuilding the object.
 */
package evratix.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import evratix.android.activity.R;
import evratix.android.activity.SettingActivity;

public class MyValue {
	public Resources r = null;
	public InputMethodManager imm = null; 
	public Typeface tf = null; 
	public LayoutInflater mInflater = null;
	/**
	 * Each size table holds three dimensions in pixels, ordered small, mid, large; a setting value
	 * outside 0 to 2 makes the getters throw ArrayIndexOutOfBoundsException.
	 */
	private float[] contentSize = null; 
	private float[] posSize = null; 
	private float[] urlSize = null; 
	
	/**
	 * Each of these is one instance made in the constructor, so a caller that changes one
	 * (margins, rules) changes it for every later user of this object.
	 */
	public LayoutParams wrap_wrap=null; 
	public LayoutParams wrap_fill=null; 
	public LayoutParams fill_wrap=null; 
	public LayoutParams fill_fill=null;
	public RelativeLayout.LayoutParams margin_wordInput_long = null; 
	public RelativeLayout.LayoutParams margin_wordInput_short = null; 
	public LinearLayout.LayoutParams item_paddingBottom = null;
	
	public int Color_wordSelectBack;
	public int Color_wordSelectFront;
	public int Color_senChiColor;
	public int Color_senEngColor;
	public int Color_navigation;
	public int Color_speech;
	public int Color_speaker;
	public int Color_logo;
	public int Color_word;
	public int Color_definition;
	public int Color_sentence;
	public int Color_attribution;
	public int Color_click_link;
	public int Color_visited_link;
	public int Color_setting_selected;
	public int Color_back0;
	public int Color_back1;
	public int Color_back2;
	public int Color_back3;

	public Animation downFromTop;
	public Animation upToTop;
	public Animation downToBottom;
	public Animation upFromBottom;
	
	
	public MyValue(Context context) {
		r = context.getResources();
		
		mInflater = LayoutInflater.from(context);
		
		// getSystemService returns Object, so the input method manager has to be cast to its type.
		imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Typeface.createFromAsset throws a RuntimeException when the font file is missing from
		// assets, which makes the whole constructor fail.
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/bing_font.ttf");
		
		/************************** Get Color Value ****************************/
		Color_wordSelectBack = r.getColor(R.color.wordSelectBack);
		Color_wordSelectFront = r.getColor(R.color.wordSelectFront);
		Color_senChiColor = r.getColor(R.color.senChiColor);
		Color_senEngColor = r.getColor(R.color.senEngColor);
		
		Color_navigation = r.getColor(R.color.navigation);
		Color_speech = r.getColor(R.color.Speech);
		Color_speaker = r.getColor(R.color.Speaker);
		Color_logo = r.getColor(R.color.Logo);
		
		Color_word = r.getColor(R.color.word);
		Color_definition = r.getColor(R.color.definition);
		Color_sentence = r.getColor(R.color.sententce);
		Color_attribution = r.getColor(R.color.attribution);
		Color_click_link = r.getColor(R.color.click_link);
		Color_visited_link = r.getColor(R.color.vistied_link);
		
		Color_setting_selected = r.getColor(R.color.setting_selected);

		Color_back0 = r.getColor(R.color.back0);
		Color_back1 = r.getColor(R.color.back1);
		Color_back2 = r.getColor(R.color.back2);
		Color_back3 = r.getColor(R.color.back3);
		
		/*********************** Get Font Size Value *****************************/
		contentSize = new float[3];
		contentSize[0] = r.getDimension(R.dimen.ContentText_small);
		contentSize[1] = r.getDimension(R.dimen.ContentText_mid);
		contentSize[2] = r.getDimension(R.dimen.ContentText_large);
		
		posSize = new float[3];
		posSize[0] = r.getDimension(R.dimen.PosText_small);
		posSize[1] = r.getDimension(R.dimen.PosText_mid);
		posSize[2] = r.getDimension(R.dimen.PosText_large);
		
		urlSize = new float[3];
		urlSize[0] = r.getDimension(R.dimen.urlText_small);
		urlSize[1] = r.getDimension(R.dimen.urlText_mid);
		urlSize[2] = r.getDimension(R.dimen.urlText_large);
		
		/************************** Create LayoutParams **************************/
		wrap_wrap = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fill_wrap = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		wrap_fill = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		fill_fill = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		// Long variant: fills the width up to the left edge of the search button, with a left
		// margin of 35 pixels (setMargins takes pixels, not dp).
		margin_wordInput_long = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT); 
		margin_wordInput_long.setMargins(35, 5, 0, 5);
		// -1 is the value of RelativeLayout.TRUE, which turns on a rule like CENTER_VERTICAL that
		// takes no anchor view id.
		margin_wordInput_long.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		margin_wordInput_long.addRule(RelativeLayout.LEFT_OF, R.id.main_searchBtn);
		
		// Short variant: starts right of the top bar back frame with a 10 pixel left margin, so
		// the input sits beside that frame instead of using the wider 35 pixel offset.
		margin_wordInput_short = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT); 
		margin_wordInput_short.setMargins(10, 5, 0, 5);
		margin_wordInput_short.addRule(RelativeLayout.RIGHT_OF, R.id.main_topBarBackFrame);
		margin_wordInput_short.addRule(RelativeLayout.LEFT_OF, R.id.main_searchBtn);
		margin_wordInput_short.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		
		// Gives a 12 pixel top margin and no other margins.
		item_paddingBottom = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		item_paddingBottom.setMargins(0, 12, 0, 0);
		
		/**************************** Create Animation ***************************/
		downFromTop = AnimationUtils.loadAnimation(context, R.anim.down_from_top);
		upToTop = AnimationUtils.loadAnimation(context, R.anim.up_to_top);
		downToBottom = AnimationUtils.loadAnimation(context, R.anim.down_to_bottom);
		upFromBottom = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom);
	}
	
	// setting 3 holds the selected font size index
	public float getContentSize() {
		// Example: if setting 3 returns 1, this returns contentSize[1], the ContentText_mid
		// dimension.
		return contentSize[SettingActivity.getSettingValue(3)];
	}
	
	public float getPosSize() {
		return posSize[SettingActivity.getSettingValue(3)];
	}
	
	public float getUrlSize() {
		return urlSize[SettingActivity.getSettingValue(3)];
	}
}

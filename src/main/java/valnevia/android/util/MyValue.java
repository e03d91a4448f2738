/*
 * Gathers values loaded once from a Context so UI code can share them: resources, inflater, input
 * method manager, a custom typeface, resolved colors, text size tables, prebuilt layout params and
 * animations. The constructor fills every field, so an instance must be built from a live Context
 * before any field is read. The three size getters choose from small, mid and large tables using
 * the font-size setting that SettingUtil holds.
 */
package valnevia.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import evratix.android.activity.R;

public class MyValue
{	
	//base resource
	public Resources r = null;
	public InputMethodManager imm = null;
	/**
	 * Loaded from the asset fonts/bing_font.ttf; createFromAsset throws a RuntimeException if that
	 * asset cannot be loaded.
	 */
	public Typeface tf = null;
	public LayoutInflater mInflater = null;
	
	//Size Values
	private float[] contentSize = null;
	/**
	 * Each size array has three entries: 0 small, 1 mid, 2 large.
	 */
	private float[] posSize = null;
	private float[] urlSize = null;
	
	//ColorValue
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
	
	//colorValue of four config layout
	public int Color_back0;
	public int Color_back1;
	public int Color_back2;
	public int Color_back3;
	
	//public layout params
	public LinearLayout.LayoutParams wrap_wrap = null;
	public LinearLayout.LayoutParams wrap_fill = null;
	public LinearLayout.LayoutParams fill_wrap = null;
	public LinearLayout.LayoutParams fill_fill = null;
	public RelativeLayout.LayoutParams margin_wordInput_long = null;
	public RelativeLayout.LayoutParams margin_wordInput_short = null;	
	public LinearLayout.LayoutParams item_paddingBottom = null;
	
	//some other BasicValue	
	public Animation downFromTop = null;
	public Animation upToTop = null;				
	public Animation downToBottom = null;
	public Animation upFromBottom = null;

	public MyValue(Context context)
	{
		r = context.getResources();
		mInflater = LayoutInflater.from(context);
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/bing_font.ttf");

		
		
		//init color
		Color_wordSelectBack = r.getColor(R.color.wordSelectBack);
		// Colors are resolved once here into ARGB ints, so the fields can be read without a
		// Resources lookup.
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
		
		// Filling order must match the indices 0, 1 and 2 that the getters read through the
		// font-size setting.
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

		
		//layout params
		wrap_wrap = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.WRAP_CONTENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT);

		fill_wrap = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.FILL_PARENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT);
		
		wrap_fill = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.WRAP_CONTENT,
		        LinearLayout.LayoutParams.FILL_PARENT);
		
		fill_fill = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.FILL_PARENT,
		        LinearLayout.LayoutParams.FILL_PARENT);
		
		margin_wordInput_long = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, so the 35-pixel left margin looks different on screens of
		// different density.
		margin_wordInput_long.setMargins(35, 5, 0, 5);
		margin_wordInput_long.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		// RelativeLayout rules work only when main_searchBtn is a sibling in the same
		// RelativeLayout as the view using these params.
		margin_wordInput_long.addRule(RelativeLayout.LEFT_OF,R.id.main_searchBtn);
		
		margin_wordInput_short = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
		margin_wordInput_short.setMargins(10, 3, 0, 3);
		// Unlike the long variant, this one also sits to the right of main_topBarBackFrame, which
		// leaves room for that frame.
		margin_wordInput_short.addRule(RelativeLayout.RIGHT_OF,R.id.main_topBarBackFrame);
		margin_wordInput_short.addRule(RelativeLayout.LEFT_OF,R.id.main_searchBtn);
		margin_wordInput_short.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		
		item_paddingBottom = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.WRAP_CONTENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT);
		// Adds a 12-pixel top margin with no other margins.
		item_paddingBottom.setMargins(0, 12, 0, 0);
		
		downFromTop = AnimationUtils.loadAnimation(context, R.anim.down_from_top);
		upToTop = AnimationUtils.loadAnimation(context, R.anim.up_to_top);				
		downToBottom = AnimationUtils.loadAnimation(context, R.anim.down_to_bottom);
		upFromBottom = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom);
	}
	
	//setting index 3 holds the font size choice
	public float getContentSize()
	{		
		// getSettingValue loads set.dat on first use. With the default file the font value is 1,
		// which gives the mid size; any value outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException.
		return contentSize[SettingUtil.getSettingValue(Const.Setting_Value_Index.FONT_SIZE)];		
	}
	
	public float getPosSize()
	{			
		return posSize[SettingUtil.getSettingValue(Const.Setting_Value_Index.FONT_SIZE)];
	}
	
	public float getUrlSize()
	{			
		return urlSize[SettingUtil.getSettingValue(Const.Setting_Value_Index.FONT_SIZE)];
	}	
}

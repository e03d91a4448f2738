/*
 * Shows the about screen. It has a title bar whose back area closes the activity, a version line,
 * three fully clickable texts that open fixed web addresses in whatever app handles ACTION_VIEW,
 * and a logo chosen by the language setting. onCreate loads the layout and applies
 * LanguageSetting. initView then finds the views, preloads both logos and hands off to
 * refreshUIText, which fills in all the text. Each clickable text gets its own MyClickable span
 * that holds its address.
 */
package evratix.android.personalization.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.personalization.LanguageSetting;
import evratix.android.personalization.PersonalData;
import evratix.android.personalization.R;
import valnevia.android.util.Const;

public class AboutActivity extends Activity
{
	private TextView stateTv;
    private TextView feedbackTv;
    private TextView userTv;
    private TextView versionTv;
    private ImageView aboutLogo;
    private Drawable chiDrawable;
    private Drawable engDrawable;
    
	private RelativeLayout mActionbar = null;
	private Resources mRes = null;	
	private Button tempbutton = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Runs before mRes is taken and before any text is read, so every string below is fetched
		// after this step.
		LanguageSetting.initLanguage(this);
		mRes = this.getResources();
		initView();
	}
	
	private void initView() {
		mActionbar = (RelativeLayout) findViewById(R.id.actionbar_main);
		TextView tv = (TextView)mActionbar.findViewById(R.id.main_dictTextView);
		tv.setText(mRes.getString(R.string.about));
		LinearLayout mBack = (LinearLayout)mActionbar.findViewById(R.id.ll_back);
		mBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		aboutLogo = (ImageView)findViewById(R.id.about_logo_img);
        // Both logos are loaded up front, so refreshUIText only has to pick one.
        chiDrawable = getResources().getDrawable(R.drawable.about_logo);
        engDrawable = getResources().getDrawable(R.drawable.about_logo_en);
        
		versionTv = (TextView)findViewById(R.id.about_version);
		userTv = (TextView)findViewById(R.id.about_user);
		stateTv = (TextView)findViewById(R.id.about_statement);
        feedbackTv = (TextView)findViewById(R.id.about_feedback);
        refreshUIText();
	}
	private void initClickTv(TextView clikTV, String _text, String _clickurl){
        SpannableString ss = new SpannableString(_text);
        // The span runs from 0 to the text's full length, so the whole text is the link;
        // EXCLUSIVE_EXCLUSIVE keeps it from growing over text inserted at either end.
        ss.setSpan(new MyClickable(_clickurl), 0, _text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        clikTV.setText(ss);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan, and
        // the link would not open.
        clikTV.setMovementMethod(LinkMovementMethod.getInstance());
    }
	private void refreshUIText(){
        String versionText =mRes.getString(R.string.VersionText);
        String versionTextSecondLine = mRes.getString(R.string.VersionTextSecondline);
        // The version name from Const is placed between the two resource strings, with no
        // separator added here.
        versionTv.setText(versionText+Const.VersionName+versionTextSecondLine);
        
        String useStatement = mRes.getString(R.string.TOUStatement);
        String userStatement_url = "http://windows.microsoft.com/zh-CN/windows-live/microsoft-services-agreement";
        initClickTv(userTv,useStatement,userStatement_url);
        
        String privacyStatement = mRes.getString(R.string.PrivacyStatement);
        String privacyStatement_url = "http://privacy.microsoft.com/ZH-CN/fullnotice.mspx";
        initClickTv(stateTv,privacyStatement,privacyStatement_url);
        
        String technologicSupportandFeedback = mRes.getString(R.string.TechnologicSupportandFeedback);
        String feedback_url = "http://bing.msn.cn/dict/feedback/mobile";
        initClickTv(feedbackTv,technologicSupportandFeedback,feedback_url);
        
        // 0 is LANGUAGEINDEX.Chinese; every other value, including out-of-range ones, shows the
        // English logo.
        if(PersonalData.LanguageOption == 0)
    	{
    	    aboutLogo.setImageDrawable(chiDrawable);      
        }
        else
        {
            aboutLogo.setImageDrawable(engDrawable);       
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	/**
	 * An inner class, so onClick and updateDrawState can call the activity's startActivity and
	 * getResources; ClickableSpan's onClick(View) also satisfies View.OnClickListener.
	 */
	class MyClickable extends ClickableSpan implements View.OnClickListener{
		String url;
		public MyClickable(String u){
	    	url= u;
	    }

		@Override
		public void onClick(View widget) {
			// The address is parsed on each click, and the system chooses the app to open from the
			// Intent's action and URI.
			Uri uri = Uri.parse(url);
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        startActivity(intent);
		}
	    
		@Override
	    public void updateDrawState(TextPaint ds){
	    	// Replaces the default link look with the click_link color and an underline.
	    	ds.setColor(getResources().getColor(R.color.click_link));
	    	ds.setUnderlineText(true);
	    }
	}
}

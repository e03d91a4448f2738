package evratix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.component.TopBar;
import valnevia.android.util.Const;
import valnevia.android.util.DictUtil;
import evratix.android.util.UIString;

public class AboutActivity extends Activity {

	private TextView versionTv;
	private TextView userTv ;
	private TextView stateTv ;
	private TextView feedbackTv ;
	private ImageView aboutLogo;
	private Drawable engDrawable;
	private Drawable chiDrawable;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}
	
	private void initView(){
		aboutLogo = (ImageView)this.findViewById(R.id.about_logo_img);
		// Both logos are loaded once here, so a language change only swaps which drawable is shown
		// and never reloads a resource.
		chiDrawable = MainActivity.value.r.getDrawable(R.drawable.about_logo);
		engDrawable = MainActivity.value.r.getDrawable(R.drawable.about_logo_en);
		versionTv = (TextView) findViewById(R.id.about_version);
		userTv = (TextView) findViewById(R.id.about_user);
		stateTv = (TextView) findViewById(R.id.about_statement);
		feedbackTv = (TextView) findViewById(R.id.about_feedback);
		
		// Setting the flag forces the first refreshUIText to fill the texts. Without it, the
		// screen could open blank if the flag had been left false.
		SettingActivity.aboutRefresh = true;
		refreshUIText();
	}
	
	private void initClickTv(TextView tv,String preText, String url){
		SpannableString ss = new SpannableString(preText);
		// The span runs from 0 to the full text length, so every character of the line is one
		// link.
		ss.setSpan(new MyClickable(url), 0, preText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(ss);
		// Taps only reach a ClickableSpan when the TextView has LinkMovementMethod set.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}
	private void refreshUIText(){
		if(SettingActivity.aboutRefresh){
			versionTv.setText(UIString.getUIString(UIString.StrIndex.Copy_Right));
			initClickTv(userTv,UIString.getUIString(UIString.StrIndex.User),"http://windows.microsoft.com/zh-CN/windows-live/microsoft-services-agreement");
			initClickTv(stateTv,UIString.getUIString(UIString.StrIndex.Privercy),"http://privacy.microsoft.com/ZH-CN/fullnotice.mspx");
			initClickTv(feedbackTv,UIString.getUIString(UIString.StrIndex.FeedBack),"http://dict.bing.msn.cn/contact/");
			// logo by UI language
			int LanguageSetValue = SettingActivity.getSettingValue(1);
			if(LanguageSetValue == 0){
				aboutLogo.setImageDrawable(chiDrawable);
			}// switch to EN UI
			else{
				aboutLogo.setImageDrawable(engDrawable);
			}
			// Clearing the flag makes later onResume calls skip the rebuild until another class
			// sets the flag again.
			SettingActivity.aboutRefresh = false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * The link span: onClick checks the network first, and updateDrawState draws the text in the
	 * app's link colour with an underline.
	 */
	class MyClickable extends ClickableSpan implements View.OnClickListener{
		String url;
		public MyClickable(String u){
			 url =u;
		}
		@Override
		public void onClick(View widget) {
			if(DictUtil.getNetworkType(AboutActivity.this) == Const.Web_State.NO_NET){
				int LanguageSetValue = SettingActivity.getSettingValue(1);
				// The language value is used directly as the row index into uiStrs to pick the
				// offline message.
				String temp = UIString.uiStrs[LanguageSetValue][UIString.StrIndex.Web_Err];
				Toast t = Toast.makeText(getApplicationContext(), temp, Toast.LENGTH_LONG);
				t.show();
			}
			else{
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(it);
			}	
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(MainActivity.value.Color_click_link);
			ds.setUnderlineText(true);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// A lastState of 1 returns to the result tab, and any other value returns to home.
			// Returning true consumes the key, so this activity is not finished.
			if(TopBar.lastState == 1){
				((MainActivity) getParent()).topBar.changeTab("ResultPage");
				((MainActivity) getParent()).topBar.toResultState();
			}
			else{
				((MainActivity) getParent()).topBar.changeTab("HomePage");
				((MainActivity) getParent()).topBar.toHomeState();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshUIText();
	}
}

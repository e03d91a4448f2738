/*
 * Shows the about screen: an action bar with a back button, the app version line, and
 * user-agreement and privacy-statement links that open in the in-app browser. It also shows a logo
 * chosen by the language setting. onCreate applies the locale and captures resources. initViews
 * then looks up the views and drawables, and bindContent fills them. bindContent therefore relies
 * on initViews having run first.
 */
package evratix.android.module.personalization.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.module.browsers.activity.DefaultBrowserActivity;
import evratix.android.module.personalization.LocaleHelper;
import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.utility.AppConfig;
import evratix.android.utility.ViewUtils;

public class AboutActivity extends Activity {
	private ImageView logoView;
	
	private TextView versionText;
	private TextView userAgreementText;
	private TextView privacyText;
	
	private Drawable logoDrawable;
	private Drawable logoDrawableEn;
	private Resources resources;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Runs before resources is captured and before initViews reads any strings.
		LocaleHelper.applyLocale(this);
		
		resources = getResources();
		initViews();
	}
	
	private void initViews()
	{
		RelativeLayout actionbar = (RelativeLayout)findViewById(R.id.actionbar_main);
		TextView tv_navi_header = (TextView)actionbar.findViewById(R.id.tv_navi_header);
		tv_navi_header.setText(resources.getString(evratix.android.utility.R.string.about));
		
		ImageView backBtn = (ImageView)ViewUtils.findChildView(actionbar, R.id.iv_navi_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Back simply closes this activity.
				finish();
			}
		});

		logoView = (ImageView)findViewById(R.id.about_logo_img);
		// Both logos are loaded up front; bindContent picks one.
		logoDrawable = getResources().getDrawable(R.drawable.about_logo);
		logoDrawableEn = getResources().getDrawable(R.drawable.about_logo_en);
		
		versionText = (TextView)findViewById(R.id.about_version);
		userAgreementText = (TextView)findViewById(R.id.about_user);
		privacyText = (TextView)findViewById(R.id.about_statement);
		
		bindContent();
	}

	/**
	 * Clickable span that opens its URL in DefaultBrowserActivity, passing a hideSearch flag of 1
	 * and the link text as the title.
	 */
	class LinkSpan extends ClickableSpan implements View.OnClickListener
	{
		String url;
		String title;
		
		public LinkSpan(String url, String title)
		{
			this.url = url;	
			this.title = title;
		}
		
		@Override
		public void onClick(View view) {
			Intent launchBrowserIntent = new Intent(AboutActivity.this, DefaultBrowserActivity.class);
			launchBrowserIntent.putExtra("URL", url);
			launchBrowserIntent.putExtra("hideSearch", 1);
			launchBrowserIntent.putExtra("title", title);		
			AboutActivity.this.startActivity(launchBrowserIntent);
		}
		
		@Override
		public void updateDrawState(TextPaint ds) 
		{
			// Draws the link in the click_link color with an underline instead of the default link
			// style.
			ds.setColor(getResources().getColor(evratix.android.utility.R.color.click_link));
			ds.setUnderlineText(true);	
		}
	}
	
	private void setLinkText(TextView textView, String content, String url)
	{
		SpannableString text = new SpannableString(content);		
		// The span covers the whole string, so the entire text acts as one link.
		text.setSpan(new LinkSpan(url, content), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(text);
		// Without LinkMovementMethod the TextView would not dispatch taps to the span.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	private void bindContent()
	{
		String versionFirstline = resources.getString(evratix.android.utility.R.string.VersionText);
		String versionSecondline = resources.getString(evratix.android.utility.R.string.VersionTextSecondline);
		// The version line is the two resource strings with AppConfig.versionName placed between
		// them.
		versionText.setText(versionFirstline + AppConfig.versionName + versionSecondline);
		
		setLinkText(userAgreementText, resources.getString(evratix.android.utility.R.string.TOUStatement), "https://www.vendor.example/zh-cn/servicesagreement/");
		setLinkText(privacyText, resources.getString(evratix.android.utility.R.string.PrivacyStatement), "https://privacy.vendor.example/zh-cn/privacystatement");
		
		// Any nonzero languageOption selects the English logo, not only one specific value.
		if (PersonalizationSettings.languageOption == 0)
		{
			// show the default logo
			logoView.setImageDrawable(logoDrawable);
		}
		else
		{
			// show logo in English
			logoView.setImageDrawable(logoDrawableEn);
		}
	}
	
	@Override
	public void onResume() {		
		// Adds nothing beyond the base behavior.
		super.onResume();
	}
}

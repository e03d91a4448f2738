/*
 * Settings screen that wires a list of text entries to click handlers, shows the sign-in state
 * held in UserSession, and can start an update check. onCreate inflates the layout and calls
 * bindViews, and onResume calls it again, so the greeting and the sign-off button follow changes
 * to UserSession.userName made while the screen was away. checkUpdate writes two PersonalStore
 * keys and then runs an UpdateChecker, which reports back through the UpdateListener methods this
 * class implements.
 */
package evratix.android.module.personalization.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.BaseActivity;
import evratix.android.activity.R;
import evratix.android.e.UserHelper;
import evratix.android.utility.DateUtil;
import evratix.android.module.personalization.PersonalStore;
import evratix.android.module.personalization.PersonalizationHelper;
import evratix.android.module.personalization.UserSession;
import evratix.android.module.personalization.b.UpdateChecker;
import valnevia.android.analytics.StatsManager;

public class SettingActivity extends BaseActivity  implements UpdateChecker.UpdateListener {

	private TextView aboutText;
	private TextView shareText;
	private TextView feedbackText;
	private TextView checkUpdateText;

	private StatsManager dictManager = null;

	private LinearLayout backLayout = null;

	private PersonalStore settingsStore = null;
	Context context = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		dictManager = StatsManager.getInstance(context);
		setContentView(R.layout.activity_settings);
		// Runs after setContentView, so it sees the inflated layout.
		PersonalizationHelper.applyTo(this);

		actionBarLayout = (android.widget.RelativeLayout) findViewById(R.id.actionbar_main);

		bindViews();

		settingsStore = new PersonalStore();

		userHelper = new UserHelper(this);

		// Called last, once the layout, views, store and helper above are in place.
		super.initBase(context);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinding on every resume refreshes the sign-in label and the sign-off button after a
		// sign-in or sign-out done on another screen.
		bindViews();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private RelativeLayout actionBarLayout = null;

	private TextView lookupText = null;
	private TextView appearanceText = null;

	/**
	 * Looks up every settings view, sets the sign-in area from UserSession, and attaches a new
	 * listener to each entry on every call.
	 */
	private void bindViews() {
		LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setOnClickListener(new BackClickListener(this));
		TextView main_dictTextView = (TextView)llBack.findViewById(R.id.main_dictTextView);
		main_dictTextView.setText(getResources().getString(R.string.Settings));

		lookupText = (TextView) findViewById(R.id.setting_lookup);
		appearanceText = (TextView) findViewById(R.id.setting_appearance);
		aboutText = (TextView) findViewById(R.id.setting_about);
		shareText = (TextView) findViewById(R.id.setting_share_with_friends);
		checkUpdateText = (TextView) findViewById(R.id.setting_checkupdate);
		feedbackText = (TextView)findViewById(R.id.about_feedback);
		signInText = (TextView) findViewById(R.id.tv_signin);
		signOffButton = (Button) findViewById(R.id.btn_signoff);
		// The layout's own label is captured only on the first call, before any greeting
		// overwrites it, so later calls can restore it after sign-out.
		if (signInDefaultText == null) {
			signInDefaultText = signInText.getText();
		}

		// An empty name means signed out, so the original label returns and sign-off is hidden.
		// Otherwise the label shows a greeting followed by the name, and the sign-off button is
		// shown.
		if (UserSession.userName.isEmpty()) {
			signInText.setText(signInDefaultText);
			signOffButton.setVisibility(View.GONE);
		} else {
			signInText.setText("您好，" + UserSession.userName);
			signOffButton.setVisibility(View.VISIBLE);
		}
		signOffButton.setOnClickListener(new SignOffClickListener(this));

		lookupText.setOnClickListener(new LookupClickListener(this));
		appearanceText.setOnClickListener(new AppearanceClickListener(this));
		((TextView)findViewById(R.id.tv_downloadbutton)).setOnClickListener(new DownloadClickListener(this));
		aboutText.setOnClickListener(new AboutClickListener(this));
		checkUpdateText.setOnClickListener(new CheckUpdateClickListener(this));
		feedbackText.setOnClickListener(new FeedbackClickListener(this));
		shareText.setOnClickListener(new ShareClickListener(this));
		signInText.setOnClickListener(new SignInClickListener(this));
		findViewById(R.id.setting_praise).setOnClickListener(new PraiseClickListener(this));
	}

	/**
	 * Stamps today's date under LastChecked and resets UserPostpone to "na" before the check
	 * starts. Any exception is printed and swallowed, so a failed check leaves the screen running.
	 */
	final void checkUpdate() {
		try {
			String checkDate = DateUtil.getCurrentDate();
			settingsStore.put("LastChecked", checkDate);
			settingsStore.put("UserPostpone", "na");

			UpdateChecker checker = new UpdateChecker(context, true);
			checker.setListener(this);
			checker.check(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	Button signOffButton;
	TextView signInText;
	/**
	 * Null until the first bindViews call; after that it holds the layout's signed-out label text.
	 */
	private CharSequence signInDefaultText = null;
	UserHelper userHelper = null;

	/**
	 * UpdateListener callback that lets the checker ask whether this screen is finishing.
	 */
	@Override
	public boolean isActivityFinishing() {
		return isFinishing();
	}
}

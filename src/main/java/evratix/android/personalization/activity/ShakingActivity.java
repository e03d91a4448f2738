/*
 * Shows a screen where the user picks one of six learning modules and then shakes the device to
 * run it. onCreate reads the starting choice from the launching intent, looks up the views in
 * initView and highlights that row in initIcon. Row clicks in onClick change mCurrentModule and
 * move the highlight, using the previous* fields to restore the row that was highlighted before.
 * An accelerometer listener is registered in onResume and removed in onPause; its onShake hands
 * off to the chosen module through ComponentCommunicationUtility. RANDOM is resolved at shake time
 * by randomModule.
 */
package evratix.android.personalization.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.personalization.R;
import evratix.android.personalization.ShakeSensorListener;
import evratix.android.utility.ComponentCommunicationUtility;

import java.util.Random;

/**
 * Module list screen: the chosen module is run when the device is shaken.
 */
public class ShakingActivity extends Activity implements View.OnClickListener {

	// shaking sensor
	private SensorManager manager;
	/**
	 * Replaced with a new instance on every onResume; unRegistSensor removes whichever instance is
	 * stored here, so it always matches the latest registration.
	 */
	private ShakeSensorListener listener;

	// about module choose
	private final int WORDNOTE = 0, RECITEWORD = 1, CHALLENGE = 2, RADIO = 3, ORAL = 4, RANDOM = 5;
	/**
	 * Values 0 to 5 select the branch in onShake, onClick and initIcon; a value outside that range
	 * matches no case, so shaking then does nothing.
	 */
	private int mCurrentModule = RANDOM;

	// for 6 image view
	private ImageView mWordNoteImage = null;
	private ImageView mReciteImage = null;
	private ImageView mChallengeImage = null;
	private ImageView mRadioImage = null;
	private ImageView mOralImage = null;
	private ImageView mRandomImage = null;

	// for 6 textview
	private TextView mWordNoteText = null;
	private TextView mReciteText = null;
	private TextView mChallengeText = null;
	private TextView mRadioText = null;
	private TextView mOralText = null;
	private TextView mRandomText = null;

	// for 6 view
	private View mWordNoteView = null;
	private View mReciteView = null;
	private View mChallengeView = null;
	private View mRadioView = null;
	private View mOralView = null;
	private View mRandomView = null;

	// after clicked different module
	private ImageView previousImageView = null;
	private TextView previousTextView = null;
	private View previousView = null;
	/**
	 * Drawable resource of the gray, unselected icon for the row in previousImageView, put back
	 * when another row is chosen.
	 */
	private int previousDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shaking);
		// Missing extra falls back to RANDOM; any other value from the caller is used as is, even
		// one outside 0 to 5.
		mCurrentModule = this.getIntent().getIntExtra("currentchoose", RANDOM);

		// create sensor manager
		manager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// init all the components
		initView();
		// init the six subjects icon
		initIcon();

	}

	/**
	 * Registration lives in onResume/onPause rather than onCreate, so shakes are only handled
	 * while this screen is in the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// regist sensor
		registSensor();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// unregist sensor
		unRegistSensor();
	}

	@Override
	public void onClick(View v) {

		// Every row branch follows the same three steps: un-highlight the previously selected row,
		// highlight this row's icon, text and indicator view, then record this row as the previous
		// one. Clicking the row that is already selected resets it and then highlights it again,
		// so it stays selected.
		if (v.getId() == R.id.ll_shake_wordnote) {
			mCurrentModule = WORDNOTE;
			// clear previous one
			if (previousImageView != null && previousTextView != null && previousView != null) {
				previousImageView.setBackgroundResource(previousDrawable);
				// Unselected rows use a fixed gray (0x666666) text colour rather than a resource
				// colour.
				previousTextView.setTextColor(Color.rgb(0x66, 0x66, 0x66));
				previousView.setVisibility(View.INVISIBLE);
			}
			mWordNoteImage.setBackgroundResource(R.drawable.shaking_wordlist_blue);
			mWordNoteText.setTextColor(getResources().getColor(R.color.navigation));
			mWordNoteView.setVisibility(View.VISIBLE);

			// set previous component params
			previousImageView = mWordNoteImage;
			previousTextView = mWordNoteText;
			previousView = mWordNoteView;
			previousDrawable = R.drawable.shaking_wordlist_gray;
		}

		if (v.getId() == R.id.ll_shake_reciteword) {
			mCurrentModule = RECITEWORD;
			// clear previous one
			if (previousImageView != null && previousTextView != null && previousView != null) {
				previousImageView.setBackgroundResource(previousDrawable);
				previousTextView.setTextColor(Color.rgb(0x66, 0x66, 0x66));
				previousView.setVisibility(View.INVISIBLE);
			}
			mReciteImage.setBackgroundResource(R.drawable.shaking_recite_blue);
			mReciteText.setTextColor(getResources().getColor(R.color.navigation));
			mReciteView.setVisibility(View.VISIBLE);

			// set previous component params
			previousImageView = mReciteImage;
			previousTextView = mReciteText;
			previousView = mReciteView;
			previousDrawable = R.drawable.shaking_recite_gray;
		}

		if (v.getId() == R.id.ll_shake_challenge) {
			mCurrentModule = CHALLENGE;
			// clear previous one
			if (previousImageView != null && previousTextView != null && previousView != null) {
				previousImageView.setBackgroundResource(previousDrawable);
				previousTextView.setTextColor(Color.rgb(0x66, 0x66, 0x66));
				previousView.setVisibility(View.INVISIBLE);
			}
			mChallengeImage.setBackgroundResource(R.drawable.shaking_challenge_blue);
			mChallengeText.setTextColor(getResources().getColor(R.color.navigation));
			mChallengeView.setVisibility(View.VISIBLE);

			// set previous component params
			previousImageView = mChallengeImage;
			previousTextView = mChallengeText;
			previousView = mChallengeView;
			previousDrawable = R.drawable.shaking_challenge_gray;
		}

		if (v.getId() == R.id.ll_shake_radio) {
			mCurrentModule = RADIO;
			// clear previous one
			if (previousImageView != null && previousTextView != null && previousView != null) {
				previousImageView.setBackgroundResource(previousDrawable);
				previousTextView.setTextColor(Color.rgb(0x66, 0x66, 0x66));
				previousView.setVisibility(View.INVISIBLE);
			}
			mRadioImage.setBackgroundResource(R.drawable.shaking_radio_blue);
			mRadioText.setTextColor(getResources().getColor(R.color.navigation));
			mRadioView.setVisibility(View.VISIBLE);

			// set previous component params
			previousImageView = mRadioImage;
			previousTextView = mRadioText;
			previousView = mRadioView;
			previousDrawable = R.drawable.shaking_radio_gray;
		}

		if (v.getId() == R.id.ll_shake_oral) {
			mCurrentModule = ORAL;
			// clear previous one
			if (previousImageView != null && previousTextView != null && previousView != null) {
				previousImageView.setBackgroundResource(previousDrawable);
				previousTextView.setTextColor(Color.rgb(0x66, 0x66, 0x66));
				previousView.setVisibility(View.INVISIBLE);
			}
			mOralImage.setBackgroundResource(R.drawable.shaking_oral_blue);
			mOralText.setTextColor(getResources().getColor(R.color.navigation));
			mOralView.setVisibility(View.VISIBLE);

			// set previous component params
			previousImageView = mOralImage;
			previousTextView = mOralText;
			previousView = mOralView;
			previousDrawable = R.drawable.shaking_oral_gray;
		}

		if (v.getId() == R.id.ll_shake_random) {
			mCurrentModule = RANDOM;
			// clear previous one
			if (previousImageView != null && previousTextView != null && previousView != null) {
				previousImageView.setBackgroundResource(previousDrawable);
				previousTextView.setTextColor(Color.rgb(0x66, 0x66, 0x66));
				previousView.setVisibility(View.INVISIBLE);
			}
			mRandomImage.setBackgroundResource(R.drawable.shaking_random_blue);
			mRandomText.setTextColor(getResources().getColor(R.color.navigation));
			mRandomView.setVisibility(View.VISIBLE);

			// set previous component params
			previousImageView = mRandomImage;
			previousTextView = mRandomText;
			previousView = mRandomView;
			previousDrawable = R.drawable.shaking_random_gray;
		}

		// The ids are tested one after another, not with else-if; at most one branch runs because
		// each click has a single view id.
		if (v.getId() == R.id.shaking_topBarBackFrame) {
			finish();
		}

		if (v.getId() == R.id.shaking_share) {
			doShare();
		}
	}

	/**
	 * operate different module after shaking event
	 */
	private void registSensor() {
		// An anonymous subclass supplies onShake; ShakeSensorListener decides when a shake has
		// happened, and this code only decides what to run.
		listener = new ShakeSensorListener(this) {

			@Override
			public void onShake() {
				// shake the module
				switch (mCurrentModule) {

				case WORDNOTE:

					// The word-note and recite handlers receive the dialog shown here; the
					// indeterminate spinner stays up until something else dismisses it.
					ProgressDialog wordNoteDialog = ProgressDialog.show(ShakingActivity.this, "加载中",
							"生词本加载中", true);
					// word note
					ComponentCommunicationUtility.getInstance().onShakingWordNote
							.shakingWordNote(wordNoteDialog);
					break;
				case RECITEWORD:

					ProgressDialog reciteDialog = ProgressDialog.show(ShakingActivity.this, "加载中",
							"生词本加载中", true);
					// recite word
					ComponentCommunicationUtility.getInstance().onShakingReciteWord
							.shakingReciteWord(reciteDialog);

					break;
				case CHALLENGE:
					// challenge
					ComponentCommunicationUtility.getInstance().onShakingChallenge.shakingChallenge();

					break;
				case RADIO:
					// radio
					ComponentCommunicationUtility.getInstance().onShakingRadio.shakingRadio();

					break;
				case ORAL:
					// oral
					ComponentCommunicationUtility.getInstance().onShakingOral.shakingOral();

					break;
				// RANDOM picks a concrete module anew on each shake instead of fixing one at
				// selection time.
				case RANDOM:
					randomModule();
					break;
				default:

					break;
				}
			}
		};
		// SENSOR_DELAY_FASTEST asks for accelerometer events at the highest rate the device
		// allows.
		manager.registerListener(listener,
				manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_FASTEST);
	}

	/**
	 * random operate the module
	 */
	private void randomModule() {
		// random operate the module
		Random random = new Random();
		// nextInt(5) returns 0 to 4, matching WORDNOTE through ORAL; it never returns RANDOM (5),
		// so this cannot call itself. For example, a draw of 3 runs the RADIO handler.
		int num = random.nextInt(5);
		switch (num) {
		case WORDNOTE:

			ProgressDialog wordNoteDialog = ProgressDialog.show(ShakingActivity.this, "加载中", "生词本加载中",
					true);
			// word note
			ComponentCommunicationUtility.getInstance().onShakingWordNote.shakingWordNote(wordNoteDialog);
			break;
		case RECITEWORD:

			ProgressDialog reciteDialog = ProgressDialog.show(ShakingActivity.this, "加载中", "生词本加载中",
					true);
			// recite word
			ComponentCommunicationUtility.getInstance().onShakingReciteWord.shakingReciteWord(reciteDialog);

			break;
		case CHALLENGE:
			// challenge
			ComponentCommunicationUtility.getInstance().onShakingChallenge.shakingChallenge();

			break;
		case RADIO:
			// radio
			ComponentCommunicationUtility.getInstance().onShakingRadio.shakingRadio();

			break;
		case ORAL:
			// oral
			ComponentCommunicationUtility.getInstance().onShakingOral.shakingOral();

			break;
		// Not reachable with the bound above; kept so the switch covers every int.
		default:

			break;
		}

	}

	/**
	 * unregist shaking listener
	 */
	private void unRegistSensor() {
		// Unregisters only the listener stored in the field; called from onPause, and the next
		// onResume registers a fresh one.
		manager.unregisterListener(listener);
	}

	/**
	 * init all the components
	 */
	private void initView() {
		// linearlayout listener
		findViewById(R.id.ll_shake_wordnote).setOnClickListener(this);
		findViewById(R.id.ll_shake_reciteword).setOnClickListener(this);
		findViewById(R.id.ll_shake_challenge).setOnClickListener(this);
		findViewById(R.id.ll_shake_radio).setOnClickListener(this);
		findViewById(R.id.ll_shake_oral).setOnClickListener(this);
		findViewById(R.id.ll_shake_random).setOnClickListener(this);
		findViewById(R.id.shaking_share).setOnClickListener(this);
		findViewById(R.id.shaking_topBarBackFrame).setOnClickListener(this);

		// These lookups must run before initIcon and onClick, which dereference the image, text
		// and view fields without null checks.
		mWordNoteImage = (ImageView) findViewById(R.id.shake_img_wordnote);
		mReciteImage = (ImageView) findViewById(R.id.shake_img_reciteword);
		mChallengeImage = (ImageView) findViewById(R.id.shake_img_challenge);
		mRadioImage = (ImageView) findViewById(R.id.shake_img_radio);
		mOralImage = (ImageView) findViewById(R.id.shake_img_oral);
		mRandomImage = (ImageView) findViewById(R.id.shake_img_random);

		mWordNoteText = (TextView) findViewById(R.id.shake_text_wordnote);
		mReciteText = (TextView) findViewById(R.id.shake_text_reciteword);
		mChallengeText = (TextView) findViewById(R.id.shake_text_challenge);
		mRadioText = (TextView) findViewById(R.id.shake_text_radio);
		mOralText = (TextView) findViewById(R.id.shake_text_oral);
		mRandomText = (TextView) findViewById(R.id.shake_text_random);

		mWordNoteView = findViewById(R.id.shake_view_wordnote);
		mReciteView = findViewById(R.id.shake_view_reciteword);
		mChallengeView = findViewById(R.id.shake_view_challenge);
		mRadioView = findViewById(R.id.shake_view_radio);
		mOralView = findViewById(R.id.shake_view_oral);
		mRandomView = findViewById(R.id.shake_view_random);
	}

	/**
	 * init the six subjects icon
	 */
	private void initIcon() {
		// init the six subjects icon
		switch (mCurrentModule) {

		case WORDNOTE:
			mWordNoteImage.setBackgroundResource(R.drawable.shaking_wordlist_blue);
			mWordNoteText.setTextColor(getResources().getColor(R.color.navigation));
			mWordNoteView.setVisibility(View.VISIBLE);

			// set previous component params
			previousImageView = mWordNoteImage;
			previousTextView = mWordNoteText;
			previousView = mWordNoteView;
			previousDrawable = R.drawable.shaking_wordlist_gray;
			break;
		case RECITEWORD:
			mReciteImage.setBackgroundResource(R.drawable.shaking_recite_blue);
			mReciteText.setTextColor(getResources().getColor(R.color.navigation));
			mReciteView.setVisibility(View.VISIBLE);

			// set previous component params
			previousImageView = mReciteImage;
			previousTextView = mReciteText;
			previousView = mReciteView;
			previousDrawable = R.drawable.shaking_recite_gray;
			break;
		case CHALLENGE:
			mChallengeImage.setBackgroundResource(R.drawable.shaking_challenge_blue);
			mChallengeText.setTextColor(getResources().getColor(R.color.navigation));
			mChallengeView.setVisibility(View.VISIBLE);

			// set previous component params
			previousImageView = mChallengeImage;
			previousTextView = mChallengeText;
			previousView = mChallengeView;
			previousDrawable = R.drawable.shaking_challenge_gray;
			break;
		case RADIO:
			mRadioImage.setBackgroundResource(R.drawable.shaking_radio_blue);
			mRadioText.setTextColor(getResources().getColor(R.color.navigation));
			mRadioView.setVisibility(View.VISIBLE);

			// set previous component params
			previousImageView = mRadioImage;
			previousTextView = mRadioText;
			previousView = mRadioView;
			previousDrawable = R.drawable.shaking_radio_gray;
			break;
		case ORAL:
			mOralImage.setBackgroundResource(R.drawable.shaking_oral_blue);
			mOralText.setTextColor(getResources().getColor(R.color.navigation));
			mOralView.setVisibility(View.VISIBLE);

			// set previous component params
			previousImageView = mOralImage;
			previousTextView = mOralText;
			previousView = mOralView;
			previousDrawable = R.drawable.shaking_oral_gray;
			break;
		case RANDOM:
			mRandomImage.setBackgroundResource(R.drawable.shaking_random_blue);
			mRandomText.setTextColor(getResources().getColor(R.color.navigation));
			mRandomView.setVisibility(View.VISIBLE);

			// set previous component params
			previousImageView = mRandomImage;
			previousTextView = mRandomText;
			previousView = mRandomView;
			previousDrawable = R.drawable.shaking_random_gray;
			break;
		// An out-of-range starting module leaves every row unhighlighted and the previous* fields
		// null, which the null check in onClick handles.
		default:
			break;
		}
	}

	/**
	 * share this app
	 */
	private void doShare() {
		// share this app
		String text = getResources().getString(R.string.ShareAppTextShake);
		// android.intent.action.SEND
		Intent intent = new Intent(Intent.ACTION_SEND);
		// set type
		intent.setType("text/plain");
		// extra
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The subject extra is fixed text; only the body comes from the ShareAppTextShake string
		// resource.
		intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
		// createChooser makes the system show a picker of apps that accept plain-text ACTION_SEND
		// intents.
		startActivity(Intent.createChooser(intent, "选择推荐方式"));
	}
}

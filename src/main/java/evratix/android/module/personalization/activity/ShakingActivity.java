/*
 * Shake screen where the user picks one of six modes, and accelerometer events go to a
 * ShakeSensorListener while the screen is in the foreground. The chosen mode comes in through the
 * "currentchoose" Intent extra. onCreate must call bindViews before restoreSelection, because
 * restoreSelection uses the view fields that bindViews fills. Later clicks go through onClick,
 * which swaps the highlight using the shared selected* fields. loadRandomWords starts one of five
 * data loaders at random. The sensor listener is registered in onResume and removed in onPause.
 */
package evratix.android.module.personalization.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.activity.BaseActivity;
import evratix.android.activity.R;
import evratix.android.j.DataLoaderHub;
import evratix.android.module.personalization.ShakeListener;
import valnevia.android.analytics.StatsManager;
import valnevia.android.analytics.AnalyticsEvent;

import java.util.Random;

/**
 * 摇一摇Activity
 */

public class ShakingActivity extends BaseActivity implements OnClickListener {

	// 当前使用摇一摇模式的数字标识
	private final int modeWordNote = 0;
	private final int modeReciteWord = 1;
	private final int modeChallenge = 2;
	private final int modeRadio = 3;
	private final int modeOral = 4;
	private final int modeRandom = 5;
	/**
	 * Starts as modeRandom, then onCreate replaces it with the "currentchoose" extra, falling back
	 * to modeRandom when the extra is absent.
	 */
	int currentMode = modeRandom;

	// 传感器管理器和摇晃检测监听者
	private SensorManager sensorManager;
	/**
	 * A new instance is made on each resume and unregistered on pause, so the activity holds one
	 * registration per foreground period.
	 */
	private ShakeListener shakeListener;

	// 定义不同模式的控件
	private ImageView wordNoteImage = null, reciteWordImage = null, challengeImage = null, radioImage = null,
			oralImage = null, randomImage = null;
	private TextView wordNoteText = null, reciteWordText = null, challengeText = null, radioText = null,
			oralText = null, randomText = null;
	private View wordNoteView = null, reciteWordView = null, challengeView = null, radioView = null,
			oralView = null, randomView = null;

	// 定义一个全局变量选择行view和对应的文字
	private ImageView selectedImage = null;
	/**
	 * Gray drawable of the highlighted mode, kept so the next click can put that icon back to its
	 * unselected look.
	 */
	private int selectedGrayRes;
	private TextView selectedText = null;
	private View selectedView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_shaking);
		// 获取选中的模式
		currentMode = this.getIntent().getIntExtra("currentchoose", modeRandom);
		// 一些初始化设置
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Must come before restoreSelection, which dereferences the view fields set here.
		bindViews();
		restoreSelection();
		super.initBase(this);

		// 只要进入这个页面就发送统计信息
		StatsManager.getInstance(this).logClick(AnalyticsEvent.shaking);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with unregisterSensor in onPause, so shake events arrive only while the screen is
		// visible.
		registerSensor();

		// Page analytics start here and end in onPause, bracketing each visible period.
		com.umeng.analytics.MobclickAgent.onPageStart("ShakingActivity");
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterSensor();
		com.umeng.analytics.MobclickAgent.onPageEnd("ShakingActivity");
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	/**
	 * Each mode branch takes the same three steps. It grays the previous selection (gray icon,
	 * text 0x666666, indicator hidden), highlights the clicked mode with its blue icon and
	 * navigation color, then records that mode as the selection. Clicking the mode already
	 * selected grays it and highlights it again.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_shake_wordnote) {
			currentMode = modeWordNote;
			// 还原本子
			if (selectedImage != null && selectedText != null && selectedView != null) {
				selectedImage.setBackgroundResource(selectedGrayRes);
				selectedText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
				selectedView.setVisibility(View.INVISIBLE);
			}
			// 点击的本子加蓝
			wordNoteImage.setBackgroundResource(R.drawable.shaking_wordlist_blue);
			wordNoteText.setTextColor(getResources().getColor(R.color.navigation));
			wordNoteView.setVisibility(View.VISIBLE);

			selectedImage = wordNoteImage;
			selectedText = wordNoteText;
			selectedView = wordNoteView;
			selectedGrayRes = R.drawable.shaking_wordlist_gray;
		}
		if (v.getId() == R.id.ll_shake_reciteword) {
			currentMode = modeReciteWord;
			// 还原本子
			if (selectedImage != null && selectedText != null && selectedView != null) {
				selectedImage.setBackgroundResource(selectedGrayRes);
				selectedText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
				selectedView.setVisibility(View.INVISIBLE);
			}
			// 点击的本子加蓝
			reciteWordImage.setBackgroundResource(R.drawable.shaking_recite_blue);
			reciteWordText.setTextColor(getResources().getColor(R.color.navigation));
			reciteWordView.setVisibility(View.VISIBLE);

			selectedImage = reciteWordImage;
			selectedText = reciteWordText;
			selectedView = reciteWordView;
			selectedGrayRes = R.drawable.shaking_recite_gray;
		}
		if (v.getId() == R.id.ll_shake_challenge) {
			currentMode = modeChallenge;
			// 还原本子
			if (selectedImage != null && selectedText != null && selectedView != null) {
				selectedImage.setBackgroundResource(selectedGrayRes);
				selectedText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
				selectedView.setVisibility(View.INVISIBLE);
			}
			// 点击的本子加蓝
			challengeImage.setBackgroundResource(R.drawable.shaking_challenge_blue);
			challengeText.setTextColor(getResources().getColor(R.color.navigation));
			challengeView.setVisibility(View.VISIBLE);

			selectedImage = challengeImage;
			selectedText = challengeText;
			selectedView = challengeView;
			selectedGrayRes = R.drawable.shaking_challenge_gray;
		}
		if (v.getId() == R.id.ll_shake_radio) {
			currentMode = modeRadio;
			// 还原本子
			if (selectedImage != null && selectedText != null && selectedView != null) {
				selectedImage.setBackgroundResource(selectedGrayRes);
				selectedText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
				selectedView.setVisibility(View.INVISIBLE);
			}
			// 点击的本子加蓝
			radioImage.setBackgroundResource(R.drawable.shaking_radio_blue);
			radioText.setTextColor(getResources().getColor(R.color.navigation));
			radioView.setVisibility(View.VISIBLE);

			selectedImage = radioImage;
			selectedText = radioText;
			selectedView = radioView;
			selectedGrayRes = R.drawable.shaking_radio_gray;
		}
		if (v.getId() == R.id.ll_shake_oral) {
			currentMode = modeOral;
			// 还原本子
			if (selectedImage != null && selectedText != null && selectedView != null) {
				selectedImage.setBackgroundResource(selectedGrayRes);
				selectedText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
				selectedView.setVisibility(View.INVISIBLE);
			}
			// 点击的本子加蓝
			oralImage.setBackgroundResource(R.drawable.shaking_oral_blue);
			oralText.setTextColor(getResources().getColor(R.color.navigation));
			oralView.setVisibility(View.VISIBLE);

			selectedImage = oralImage;
			selectedText = oralText;
			selectedView = oralView;
			selectedGrayRes = R.drawable.shaking_oral_gray;
		}
		if (v.getId() == R.id.ll_shake_random) {
			currentMode = modeRandom;
			// 还原本子
			if (selectedImage != null && selectedText != null && selectedView != null) {
				selectedImage.setBackgroundResource(selectedGrayRes);
				selectedText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
				selectedView.setVisibility(View.INVISIBLE);
			}
			// 点击的本子加蓝
			randomImage.setBackgroundResource(R.drawable.shaking_random_blue);
			randomText.setTextColor(getResources().getColor(R.color.navigation));
			randomView.setVisibility(View.VISIBLE);

			selectedImage = randomImage;
			selectedText = randomText;
			selectedView = randomView;
			selectedGrayRes = R.drawable.shaking_random_gray;
		}
		// Back and share are checked after the mode ids. Because view ids differ, at most one
		// branch acts on a click.
		if (v.getId() == R.id.shaking_topBarBackFrame) {
			this.finish();
		}
		if (v.getId() == R.id.shaking_share) {
			shareApp();
		}
	}

	/**
	 * Listens to the default accelerometer at the fastest delivery rate. Each call builds a new
	 * ShakeSensorListener that gets this activity as both of its arguments.
	 */
	private void registerSensor() {
		shakeListener = new ShakeSensorListener(this, this);
		// 注册传感器监听器
		sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_FASTEST);
	}

	/**
	 * nextInt(5) returns 0 to 4, one of the five concrete modes, so modeRandom itself is never
	 * picked and default is never reached. Cases 0 and 1 show a non-cancelable indeterminate
	 * ProgressDialog and hand it to their loader. Cases 2 to 4 start their loader without one.
	 */
	final void loadRandomWords() {

		Random random = new Random();
		switch (random.nextInt(5)) {
		case 0:
			ProgressDialog progressDialog1 = ProgressDialog.show(this, "加载中", "生词本加载中", true);
			DataLoaderHub.getInstance().wordNoteLoader.start(progressDialog1);
			break;
		case 1:
			ProgressDialog progressDialog2 = ProgressDialog.show(this, "加载中", "生词本加载中", true);
			DataLoaderHub.getInstance().reciteWordLoader.start(progressDialog2);
			break;
		case 2:
			DataLoaderHub.getInstance().challengeLoader.start();
			break;
		case 3:
			DataLoaderHub.getInstance().radioLoader.start();
			break;
		case 4:
			DataLoaderHub.getInstance().oralLoader.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Removes the listener created by the latest registerSensor call.
	 */
	private void unregisterSensor() {
		sensorManager.unregisterListener(shakeListener);
	}

	// 绑定UI组件
	private void bindViews() {
		// All eight clickable areas route to onClick on this activity, which tells them apart by
		// view id.
		findViewById(R.id.ll_shake_wordnote).setOnClickListener(this);
		findViewById(R.id.ll_shake_reciteword).setOnClickListener(this);
		findViewById(R.id.ll_shake_challenge).setOnClickListener(this);
		findViewById(R.id.ll_shake_radio).setOnClickListener(this);
		findViewById(R.id.ll_shake_oral).setOnClickListener(this);
		findViewById(R.id.ll_shake_random).setOnClickListener(this);
		findViewById(R.id.shaking_share).setOnClickListener(this);
		findViewById(R.id.shaking_topBarBackFrame).setOnClickListener(this);

		wordNoteImage = (ImageView) findViewById(R.id.shake_img_wordnote);
		reciteWordImage = (ImageView) findViewById(R.id.shake_img_reciteword);
		challengeImage = (ImageView) findViewById(R.id.shake_img_challenge);
		radioImage = (ImageView) findViewById(R.id.shake_img_radio);
		oralImage = (ImageView) findViewById(R.id.shake_img_oral);
		randomImage = (ImageView) findViewById(R.id.shake_img_random);

		wordNoteText = (TextView) findViewById(R.id.shake_text_wordnote);
		reciteWordText = (TextView) findViewById(R.id.shake_text_reciteword);
		challengeText = (TextView) findViewById(R.id.shake_text_challenge);
		radioText = (TextView) findViewById(R.id.shake_text_radio);
		oralText = (TextView) findViewById(R.id.shake_text_oral);
		randomText = (TextView) findViewById(R.id.shake_text_random);

		wordNoteView = (View) findViewById(R.id.shake_view_wordnote);
		reciteWordView = (View) findViewById(R.id.shake_view_reciteword);
		challengeView = (View) findViewById(R.id.shake_view_challenge);
		radioView = (View) findViewById(R.id.shake_view_radio);
		oralView = (View) findViewById(R.id.shake_view_oral);
		randomView = (View) findViewById(R.id.shake_view_random);
	}

	/**
	 * Highlights the mode in currentMode without graying anything first, since nothing is selected
	 * when onCreate runs. A value outside 0 to 5 matches no case, which leaves every mode gray and
	 * the selected fields null.
	 */
	private void restoreSelection() {
		switch (currentMode) {
		case modeWordNote:
			wordNoteImage.setBackgroundResource(R.drawable.shaking_wordlist_blue);
			wordNoteText.setTextColor(getResources().getColor(R.color.navigation));
			wordNoteView.setVisibility(View.VISIBLE);
			selectedImage = wordNoteImage;
			selectedText = wordNoteText;
			selectedView = wordNoteView;
			selectedGrayRes = R.drawable.shaking_wordlist_gray;
			break;
		case modeReciteWord:
			reciteWordImage.setBackgroundResource(R.drawable.shaking_recite_blue);
			reciteWordText.setTextColor(getResources().getColor(R.color.navigation));
			reciteWordView.setVisibility(View.VISIBLE);
			selectedImage = reciteWordImage;
			selectedText = reciteWordText;
			selectedView = reciteWordView;
			selectedGrayRes = R.drawable.shaking_recite_gray;
			break;
		case modeChallenge:
			challengeImage.setBackgroundResource(R.drawable.shaking_challenge_blue);
			challengeText.setTextColor(getResources().getColor(R.color.navigation));
			challengeView.setVisibility(View.VISIBLE);
			selectedImage = challengeImage;
			selectedText = challengeText;
			selectedView = challengeView;
			selectedGrayRes = R.drawable.shaking_challenge_gray;
			break;
		case modeRadio:
			radioImage.setBackgroundResource(R.drawable.shaking_radio_blue);
			radioText.setTextColor(getResources().getColor(R.color.navigation));
			radioView.setVisibility(View.VISIBLE);
			selectedImage = radioImage;
			selectedText = radioText;
			selectedView = radioView;
			selectedGrayRes = R.drawable.shaking_radio_gray;
			break;
		case modeOral:
			oralImage.setBackgroundResource(R.drawable.shaking_oral_blue);
			oralText.setTextColor(getResources().getColor(R.color.navigation));
			oralView.setVisibility(View.VISIBLE);
			selectedImage = oralImage;
			selectedText = oralText;
			selectedView = oralView;
			selectedGrayRes = R.drawable.shaking_oral_gray;
			break;
		case modeRandom:
			randomImage.setBackgroundResource(R.drawable.shaking_random_blue);
			randomText.setTextColor(getResources().getColor(R.color.navigation));
			randomView.setVisibility(View.VISIBLE);
			selectedImage = randomImage;
			selectedText = randomText;
			selectedView = randomView;
			selectedGrayRes = R.drawable.shaking_random_gray;
			break;
		}
	}

	// 推荐应用功能
	private void shareApp() {
		String shareText = getResources().getString(R.string.ShareAppTextShake);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
		startActivity(Intent.createChooser(intent, "选择推荐方式"));
	}

}

/*
 * Hosts one radio fragment and connects it to the radio playback service. onCreate binds the
 * service and adds the fragment in the same pass. When the binding completes, the connection
 * callback hands the binder to the fragment, and other code can read it through getBinder. Back
 * presses go to the fragment first, and the binding is released in onDestroy.
 */
package evratix.android.module.radio.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import evratix.android.activity.R;
import evratix.android.module.personalization.LocaleHelper;
import evratix.android.module.radio.fragment.RadioMainFragment;
import evratix.android.module.radio.service.Radioservice;

import valnevia.android.analytics.AnalyticsEvent;
import valnevia.android.analytics.StatsManager;

import com.umeng.analytics.MobclickAgent;

public class BingRadioContainerActivity extends FragmentActivity {

	private static final int READ_TIMEOUT_MS = 20 * 1000;
	private static final int CONNECT_TIMEOUT_MS = 15 * 1000;
	/**
	 * Null until onServiceConnected runs, so getBinder returns null before the service is
	 * connected.
	 */
	private Radioservice.PlayerBinder serviceBinder;
	private RadioMainFragment radioFragment;
	Context context=null;

	public Radioservice.PlayerBinder getBinder() {
		return serviceBinder;
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Connection callbacks are delivered on the main thread after onCreate has returned,
			// so showRadioFragment has normally already created radioFragment by the time this
			// runs.
			serviceBinder = (Radioservice.PlayerBinder) service;
			if (radioFragment != null) {
				radioFragment.bindPlayer(serviceBinder);
			}
		}

		public void onServiceDisconnected(ComponentName arg0) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_blank);
		LocaleHelper.applyLocale(this);
		Intent serviceIntent = new Intent(this, Radioservice.class);
		// BIND_AUTO_CREATE creates the service if it is not running; the matching unbindService
		// call is in onDestroy.
		bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
		showRadioFragment();
		StatsManager.getInstance(this).logClick(AnalyticsEvent.bingRadioFragment);
	}

	@Override
	public void onResume() {
		context = getApplicationContext();
		super.onResume();
		MobclickAgent.onPageStart("BingRadioContainerActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BingRadioContainerActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		unbindService(serviceConnection);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The fragment decides first: true lets the default back handling run and close the
			// activity, while false returns false without calling it.
			boolean canGoBack = radioFragment.onBackPressed();
			if(canGoBack) {
				return super.onKeyDown(keyCode, event);
			}
			return canGoBack;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showRadioFragment() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		radioFragment = new RadioMainFragment();
		// The fragment is not added to the back stack, so a back press never pops it off on its
		// own.
		transaction.replace(R.id.activity_blank, radioFragment);
		transaction.commit();
	}
}

/*
 * Hosts a two-page download list in an AutoHeightViewPager, with two check boxes acting as
 * mutually exclusive tabs above it. onCreate finds the views, hands the pager to an
 * OfflineDownloadController that fills and shows it, and then wires the listeners. Tab touches
 * move the pager and page changes update the boxes, so either path leaves one box checked. The
 * controller is released on pause and refreshed on resume, but only once its listLoaded flag is
 * set.
 */
package evratix.android.module.offlineDownload.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import evratix.android.activity.R;
import evratix.android.module.offlineDownload.OfflineDownloadController;
import evratix.android.view.AutoHeightViewPager;

public class OfflineDownloadActivity extends AppCompatActivity {

	private RelativeLayout backLayout;
	private CheckBox leftCheckBox;
	private CheckBox rightCheckBox;
	private AutoHeightViewPager downloadPager;
	private OfflineDownloadController downloadManager;

	private static final int TAB_LEFT = 0;
	private static final int TAB_RIGHT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_download);
		// Views must be found first, because initDownloadManager passes downloadPager to the
		// controller and bindListeners uses all four views.
		initViews();
		initDownloadManager();
		bindListeners();
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		leftCheckBox = (CheckBox) findViewById(R.id.cb_left);
		rightCheckBox = (CheckBox) findViewById(R.id.cb_right);
		downloadPager = (AutoHeightViewPager) findViewById(R.id.vp_download_list);
	}

	private void bindListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OfflineDownloadActivity.this.finish();
			}
		});

		// Returning true consumes every touch event, so the box never toggles itself. A touch on
		// the already checked tab is ignored, while a touch on the other tab checks it, unchecks
		// its partner and moves the pager to page 0.
		leftCheckBox.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (!leftCheckBox.isChecked()) {
					leftCheckBox.setChecked(true);
					rightCheckBox.setChecked(false);
					downloadPager.setCurrentItem(TAB_LEFT);
				}
				return true;
			}
		});
		// Mirror of the left tab: an unchecked right box becomes checked, the left box is cleared
		// and the pager moves to page 1.
		rightCheckBox.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (!rightCheckBox.isChecked()) {
					leftCheckBox.setChecked(false);
					rightCheckBox.setChecked(true);
					downloadPager.setCurrentItem(TAB_RIGHT);
				}
				return true;
			}
		});

		// Keeps the boxes in step when the page changes by swiping. Positions other than 0 and 1
		// leave both boxes as they are.
		downloadPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageSelected(int position) {
				if (position == TAB_RIGHT) {
					rightCheckBox.setChecked(true);
					leftCheckBox.setChecked(false);
				} else if (position == TAB_LEFT) {
					leftCheckBox.setChecked(true);
					rightCheckBox.setChecked(false);
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
	}

	private void initDownloadManager() {
		downloadManager = new OfflineDownloadController(this, downloadPager);
		downloadManager.show();
	}

	@Override
	protected void onPause() {
		// Before listLoaded is set there is nothing to release or refresh, so both lifecycle hooks
		// skip the controller.
		if (downloadManager != null && downloadManager.listLoaded) {
			downloadManager.release();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (downloadManager != null && downloadManager.listLoaded) {
			downloadManager.refreshDownloadList();
		}
		super.onResume();
	}
}

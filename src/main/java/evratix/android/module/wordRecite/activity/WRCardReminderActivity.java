/*
 * Reminder screen with an on/off switch and a 24-hour time picker. The picker starts from
 * settings' getFontSize and getFontStyle pair, and every time change writes it back through
 * setFontSizeAndStyle. Saving stores the switch through setShuffled, starts PushService with the
 * next trigger time or stops it, and shows a toast. In the plan flow (showFooter) the header
 * "finish" text saves and goes to the main card. Otherwise a confirm icon saves and closes.
 */
package evratix.android.module.wordRecite.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TimePicker;

import evratix.android.activity.R;
import evratix.android.service.PushService;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;

import com.kyleduo.switchbutton.SwitchButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 提醒设定
 *
 */
public class WRCardReminderActivity extends WRBaseActivity{
	
	//view
	private TimePicker timePicker;
	private SwitchButton reminderSwitch;
	private ImageView confirmIcon;//只有查看计划时显示
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void inflateLayout() {
		contentView = getLayoutInflater().inflate(R.layout.activity_wrcard_reminder, null);
		super.setContentView(contentView);
	}

	@Override
	protected void initData() {
		if (headerText!=null) {
			headerText.setText(getText(evratix.android.utility.R.string.wr_title_reminder));
		}
		if (showFooter) {
			headerRightText.setText(getText(evratix.android.utility.R.string.btn_finish));
		}

		// Only one of the header icon and the confirm icon is meant to appear per mode: the header
		// icon shows outside the plan flow and hides within it, and the confirm icon does the
		// same.
		headerRightIcon.setVisibility(showFooter?View.GONE:View.VISIBLE);
		timePicker = (TimePicker)findViewById(R.id.tp_reminder);
		timePicker.setIs24HourView(true);
		confirmIcon = findView(R.id.iv_wr_remind_confirm);
		confirmIcon.setVisibility(showFooter?View.GONE:View.VISIBLE);
		
		reminderSwitch = (SwitchButton) findViewById(R.id.sb_reminder);
		reminderSwitch.setText("On", "Off");
		// The switch starts from the stored isShuffled flag, which saveReminder writes back.
		reminderSwitch.setChecked(settings.isShuffled());

		// The thumb colour follows the checked state: page background when off, blue when on.
		reminderSwitch.setBackColorRes(evratix.android.utility.R.color.toolbar_background);
		//自定义叶片的着色器  
		ColorStateList csl = new ColorStateList(  
				new int[][] {   
						new int[] {-android.R.attr.state_checked},
						new int[] {android.R.attr.state_checked}
				},  
				new int[] {  
						getResources().getColor(evratix.android.utility.R.color.page_background),  
						getResources().getColor(evratix.android.utility.R.color.blue)  
				}  
				);  
		reminderSwitch.setThumbColor(csl);

	}

	@Override
	protected void refreshData() {

		//时间选择器
		if (Build.VERSION.SDK_INT >= 23) {
			timePicker.setHour(settings.getFontSize()); 
			timePicker.setMinute(settings.getFontStyle()); 
		} else {
			timePicker.setCurrentHour(settings.getFontSize());
			timePicker.setCurrentMinute(settings.getFontStyle());
		}
	}

	@Override
	protected void bindListeners() {
		if (headerBackIcon!=null) {
			headerBackIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		if (headerRightText!=null) {
			headerRightText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					//统计
					UmengEvents.logEvent(settings.getSubtitle(), WRCardReminderActivity.this, UmengEvents.wordReciteAddInToList);
					// Settings are saved and the service scheduled before the main card is
					// launched and this screen closes.
					saveReminder();
					
					launchAndFinish(WRCardMainActivity.class, null);
				}
			});
		}
		
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				
				// Each tick stores the picker's current hour and minute, so settings always hold
				// the latest choice even if the user leaves without saving.
				settings.setFontSizeAndStyle(timePicker.getCurrentHour(), timePicker.getCurrentMinute());

			}});
		
		if (!showFooter) {//只有查看计划时显示
			
			confirmIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					saveReminder();
					finish();
				}
			});
		}
	}
	
	/**
	 * 保存提醒设置
	 */
	private void saveReminder(){
		boolean isOn = reminderSwitch.isChecked();
		settings.setShuffled(isOn);
		scheduleReminder(isOn);
		if (isOn) {
			ToastUtil.showToast(String.format("每日%1$s:%2$s提醒",timePicker.getCurrentHour(),timePicker.getCurrentMinute()));
		} else {
			ToastUtil.showToast("每日提醒已关闭");
		}
	}
	
	/**
	 * 安排背单词提醒
	 * @param isOn
	 */
	private void scheduleReminder(boolean isOn){
		//定时每天推送
		Intent intent = new Intent(this, PushService.class);
		if (isOn) {
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR); 
			// Calendar months are zero-based, hence the +1 before building the date string.
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH); 

			int hour,minute;
			if (Build.VERSION.SDK_INT >= 23) {
				hour = timePicker.getHour();
				minute = timePicker.getMinute();
			} else {
				hour = timePicker.getCurrentHour();
				minute = timePicker.getCurrentMinute();
			}
			// Fields are not zero-padded, e.g. hour 7 and minute 5 end in " 7:5:00". Lenient
			// numeric parsing in SimpleDateFormat still reads this against "yyyy-MM-dd HH:mm:ss".
			String timeStr = year+"-"+month+"-"+day+" "+hour+":"+minute+":00";
			long stime = parseTime(timeStr);

			// A time at or before now is moved to the same time tomorrow: 07:00 picked at 09:30
			// fires at 07:00 next day. 24*3600*1000 is 86,400,000 and fits in an int.
			if (System.currentTimeMillis()>=stime) {//如果设置的时间小于当前时间，设定为次日的提醒时间
				stime += 24*3600*1000;
			}

			intent.putExtra("time", stime);
			startService(intent);
		} else {
			//cancel
			stopService(intent);
		}
	}

	public long parseTime(String str){
		// On a parse failure this returns 0, which lies before now, so scheduleReminder adds one
		// day to it.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		long stime = 0;

		Date date;
		try {
			date = sdf.parse(str);
			stime = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return stime;
	}

}

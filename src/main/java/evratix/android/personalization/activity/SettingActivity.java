/*
 * Builds the main settings screen: a title bar with back, sign-in and sign-off, links to
 * sub-screens for lookup, appearance and downloads, plus about, share, update check and store
 * rating. onCreate gets the instrumentation logger, loads the layout, applies LanguageSetting and
 * binds every view and listener in initViews. It then creates the SettingUtility that CheckUpdate
 * uses and the SyncAPI that sign-off uses. onResume calls initViews again, so the sign-in text and
 * the sign-off button follow PersonalData.userName each time the screen returns to the front. The
 * download and update actions first ask NetworkUtility whether there is no network, and show a
 * toast instead of going on.
 */
package evratix.android.personalization.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.module.personalization.activity.AboutActivity;
import evratix.android.module.personalization.activity.BasicSettingActivity;
import evratix.android.module.personalization.activity.setting_appearance_activity;
import evratix.android.module.personalization.activity.setting_downloaditems_activity;
import evratix.android.personalization.LanguageSetting;
import evratix.android.personalization.PersonalData;
import evratix.android.personalization.R;
import evratix.android.personalization.SettingUtility;
import evratix.android.personalization.update.UpdateHelper;
import evratix.android.utility.ComponentCommunicationUtility;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.NetworkUtility;
import evratix.android.utility.NotificationUtility;
import evratix.android.utility.SharingUtil;
import evratix.android.utility.TimeUtility;
import evratix.android.wordlist.sync.SyncAPI;

import zendezo.android.instrumentation.InstrumentationLogger;

import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveStatus;

public class SettingActivity extends Activity {
	
	private InstrumentationLogger mlogger = null;
	private LinearLayout settingFrame = null;
	private SettingUtility extraSettings = null;
	private Context mContext = null;
	private RelativeLayout mActionbar = null;
	private TextView aboutItem,shareAppBtn,checkUpdateBtn,dataTitle,downloadItem; 
	private TextView tv_lookup = null, tv_appearance = null, signinBtn = null;
	private Button btn_signoff=null;
	private SyncAPI mSyncAPI = null;
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mlogger = InstrumentationLogger.getInstance(mContext);
        setContentView(R.layout.activity_settings);
        LanguageSetting.initLanguage(this);
        mActionbar = (RelativeLayout) findViewById(R.id.actionbar_main);
        // initViews runs before extraSettings and mSyncAPI are assigned; this works because the
        // listeners read those fields only when clicked, by which time onCreate has finished.
        initViews();
        // The constructor reads the context saved by an earlier SettingUtility.getInstance call,
        // so getInstance must already have been called in this process.
        extraSettings = new SettingUtility();
        mSyncAPI = new SyncAPI(this);
    }
    
    @Override
	public void onResume() {
		super.onResume();		
		// Because onCreate is followed by onResume, initViews runs twice on first launch;
		// setOnClickListener replaces earlier listeners, so repeated calls do not stack them.
		initViews();
	}
	@Override
	public void onPause() {		
		super.onPause();		
	}
   
    private void initViews() {
    	LinearLayout ll_btnback = (LinearLayout)findViewById(R.id.ll_back);
    	ll_btnback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});	
    	TextView tv_text =  (TextView)ll_btnback.findViewById(R.id.main_dictTextView);
    	tv_text.setText(getResources().getString(R.string.Settings));
    	tv_lookup = (TextView) findViewById(R.id.setting_lookup);
    	tv_appearance = (TextView) findViewById(R.id.setting_appearance);
        aboutItem = (TextView)findViewById(R.id.setting_about);
        shareAppBtn = (TextView)findViewById(R.id.setting_share_with_friends);
        checkUpdateBtn = (TextView)findViewById(R.id.setting_checkupdate);
	    signinBtn = (TextView)findViewById(R.id.tv_signin);       
        btn_signoff=(Button)findViewById(R.id.btn_signoff);
        // An empty name means no signed-in user, and only the sign-off button is hidden; the
        // sign-in text keeps whatever the layout or the sign-off callback last set.
        if(PersonalData.userName.isEmpty())
        {
        	btn_signoff.setVisibility(View.GONE);
        }
        else
        {
        	// Greets the user by the stored name in place of the sign-in label.
        	signinBtn.setText("您好，" + PersonalData.userName);
        	btn_signoff.setVisibility(View.VISIBLE);
        }
        btn_signoff.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// The callbacks update the views directly; success clears only the in-memory
				// userName, and the stored copy changes only when PersonalData.savePersonalData
				// runs.
				mSyncAPI.signOff(new LiveAuthListener()
				{
					@Override
                    public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState)
                    {
						NotificationUtility.showShortToastNotification(getString(R.string.sucessSignoff));
						PersonalData.userName="";
						signinBtn.setText(getString(R.string.signin));
						btn_signoff.setVisibility(View.GONE);
                    }
                    
                    @Override
                    public void onAuthError(LiveAuthException e, Object userState)
                    {
						// On failure the name and the buttons stay unchanged, and a fixed
						// "sign-off failed" message is shown.
						NotificationUtility.showShortToastNotification("注销失败");
                    }
                });		
			}
		});
        tv_lookup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(
						mContext,
						BasicSettingActivity.class));				
			}
		});
       
        tv_appearance.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext,
						setting_appearance_activity.class));
			}
		});
        
        TextView tv_downloadbutton = (TextView) findViewById(R.id.tv_downloadbutton);
        tv_downloadbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {	
				// Only NETWORK_NONE blocks the download list; any connected type, Wi-Fi or not,
				// opens it, and PersonalData.allowNetwork is not consulted here.
				if (NetworkUtil.NETWORK_NONE == NetworkUtility.getNetworkType(SettingActivity.this)) {
					NotificationUtility.showShortToastNotification(getString(R.string.NoNetworkError));
					return;
				} else {
					mContext.startActivity(new Intent(
						mContext,
						setting_downloaditems_activity.class));
				}				
			}
		});
       aboutItem.setOnClickListener(new View.OnClickListener() {
           public void onClick(View arg0) {
               Intent intent = new Intent();
               intent.setClass(SettingActivity.this, AboutActivity.class);
               startActivity(intent);
           }
       });
       checkUpdateBtn.setOnClickListener(new View.OnClickListener() {
          public void onClick(View arg0) {    
        	  if (NetworkUtility.getNetworkType(mContext) == NetworkUtil.NETWORK_NONE) {
        		  NotificationUtility.showShortToastNotification(SettingActivity.this.getResources().getString(R.string.NoNetworkError));
        		  return;
        	  }
              else
            	  CheckUpdate();
          }
       });
       shareAppBtn.setOnClickListener(new View.OnClickListener() {
           public void onClick(View arg0) {
        	   String Text = getResources().getString(R.string.ShareAppText);
        	   SharingUtil.doShare(SettingActivity.this,Text);
           }
       });
		signinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sign-in is handed to the callback object held by the
				// ComponentCommunicationUtility singleton; any new userName appears after this
				// screen's next onResume.
				ComponentCommunicationUtility.getInstance().onStartWordlistActivityWithSync.StartWordlistActivityWithSync();
			}
		});
       findViewById(R.id.setting_praise).setOnClickListener(
    		   new View.OnClickListener(){
				public void onClick(View view) {
					try {
						Uri uri = Uri.parse("market://details?id="+getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(SettingActivity.this, "对不起,检测到您的手机上没有应用商店", Toast.LENGTH_SHORT).show();
				 }
			  }
           }
       );
    }
    
    /**
     * Writes the current date under LastChecked and resets UserPostpone to "na" before
     * UpdateHelper is created, so both values are already saved if the check then throws; any
     * exception is printed and otherwise ignored.
     */
    private void CheckUpdate() {
		try {
			String curDate = TimeUtility.getCurDateStr();
			extraSettings.putSettingValue("LastChecked", curDate);			
			extraSettings.putSettingValue("UserPostpone", "na");
		    UpdateHelper updatehelper = new UpdateHelper(mContext,true);
			updatehelper.checkUpdate(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
       
}

/*
 * A settings screen that shows and edits the static fields of PersonalizationSettings: on/off
 * preferences through switches, and single-choice options (language, network mode and two voice
 * groups) through rows where only the chosen row shows its icon and highlighted label. Settings
 * are loaded in onResume and saved in onPause, while the listeners write straight into the static
 * fields and then redraw through setSwitchOption, setIconOption, updateOptionViews or
 * updateLanguageSelection. When the overlay permission is missing, the floating window switch
 * sends the user to the system permission screen, and onActivityResult finishes turning it on. A
 * logout row asks for confirmation in a dialog and swaps itself for a progress bar. When the
 * screen is opened with the realtime-STT extra and the guide flag is set, it scrolls to the bottom
 * and highlights the pronunciation section.
 */
package evratix.android.module.personalization.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import evratix.android.activity.BaseActivity;
import evratix.android.activity.BingDictionaryApplication;
import evratix.android.activity.R;
import evratix.android.module.login.auth.SocialLoginHelper;
import evratix.android.module.login.model.LoginManager;
import evratix.android.module.personalization.LocaleHelper;
import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.query.dictionary.AppDirs;
import evratix.android.service.FloatWindows;
import evratix.android.utility.AppConstants;
import evratix.android.utility.ListenerHub;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.NotificationUtil;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnHighlightDrewListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.File;

public class BasicSettingActivity extends BaseActivity {

    /**
     * Intent extra key read in onCreate; when it is true and settingGuideEnable is set, the
     * pronunciation guide is shown after layout.
     */
    public static final String comeFromRealtimeSttExtra = "come_from_realtime_stt";

    private Resources resources;
    private Context context = null;
    private RelativeLayout actionBarLayout = null;
    private RelativeLayout logoutLayout;
    private ProgressBar logoutProgress;
    private RelativeLayout chineseLayout;
    private RelativeLayout englishLayout;
    private RelativeLayout alwaysOnlineLayout;
    private RelativeLayout onlyWifiLayout;
    private RelativeLayout manuallyLayout;
    private RelativeLayout wrAsOnlineLayout;
    private RelativeLayout wrManuallyLayout;
    private RelativeLayout quickSearchLayout;
    private TextView chineseLabel;
    private TextView englishLabel;
    private TextView alwaysOnlineLabel;
    private TextView onlyWifiLabel;
    private TextView manuallyLabel;
    private TextView wrAsOnlineLabel;
    private TextView wrManuallyLabel;
    private TextView quickSearchLabel;
    private ImageView chineseIcon;
    private ImageView englishIcon;
    private ImageView alwaysOnlineIcon;
    private ImageView onlyWifiIcon;
    private ImageView manuallyIcon;
    private ImageView wrAsOnlineIcon;
    private ImageView wrManuallyIcon;
    private SwitchButton collectQuerySwitch;
    private SwitchButton dailySentenceSwitch;
    private SwitchButton monitorClipboardSwitch;
    private SwitchButton quickSearchSwitch;
    private SwitchButton diffAppSearchSwitch;
    private SwitchButton floatingWindowSwitch;
    private TextView collectQueryLabel, dailySentenceLabel, monitorClipboardLabel, diffAppSearchLabel;
    private TextView floatingWindowLabel;
    private RelativeLayout floatingWindowLayout;
    private RelativeLayout diffAppSearchLayout;
    private LoginManager loginHelper;
    /**
     * Copied from the launching intent in onCreate; it stays false when the extra is absent.
     */
    private boolean cameFromRealtimeStt = false;

    private RelativeLayout pronounceNetworkLayout;
    private RelativeLayout pronounceManuallyLayout;
    private TextView pronounceNetworkLabel;
    private TextView pronounceManuallyLabel;
    private ImageView pronounceNetworkIcon;
    private ImageView pronounceManuallyIcon;
    private LinearLayout pronounceLayout;
    private ScrollView settingScrollView;

    /**
     * Assigned in showGuide just before show(); the highlight's click listener uses it to remove
     * the overlay.
     */
    private Controller guideHelper;
    private RelativeLayout spareLayout;
    private TextView spareLabel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call in initViews, or every lookup
        // returns null.
        setContentView(R.layout.activity_setting_lookup);
        cameFromRealtimeStt = getIntent().getBooleanExtra(comeFromRealtimeSttExtra, false);
        // The locale is applied before resources is captured and before the views are filled with
        // text.
        LocaleHelper.applyLocale(this);
        context = this;
        resources = getResources();
        // Must be found before initViews, which looks up the title and back button inside this
        // action bar.
        actionBarLayout = (RelativeLayout) findViewById(R.id.actionbar_main);
        initViews();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Writes the static settings changed by this screen's listeners back through
        // PersonalizationSettings each time the screen leaves the foreground.
        PersonalizationSettings.saveSettings(this);
    }
    @Override
    public void onResume(){
        super.onResume();
        // Reloads the static settings on every resume; the views were filled in onCreate from the
        // values in memory then, and they are not redrawn here.
        PersonalizationSettings.loadSettings(this);
        BingDictionaryApplication.registerActivity(this);
        BingDictionaryApplication.currentActivity = this;
    }

    @Override
    protected void onDestroy(){
        loginHelper = null;
        super.onDestroy();
    }

    /**
     * Gets the login manager, hides the logout row when there is no user id, and installs a
     * listener that shows the row again on status 0 and closes the screen on sign-out;
     * logoutLayout must already be found.
     */
    private void initLoginListener(){
        loginHelper = LoginManager.getInstance(context);
        if (loginHelper.getUserId() == null || loginHelper.getUserId().isEmpty()) {
            logoutLayout.setVisibility(View.GONE);
        }
        loginHelper.listener = new LoginManager.LoginListener() {
            @Override
            public void onStatusChanged(final int status) {
                // The visibility change is posted to the UI thread because views may only be
                // touched there; it is skipped once the activity is finishing.
                BasicSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (status == 0) {
                            if (!isFinishing()) {
                                logoutLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }

            @Override
            public void onSignOut() {
                // After sign-out the settings screen closes itself unless it is already finishing.
                if (!isFinishing()) {
                    finish();
                }
            }
        };
    }

    /**
     * Selected state gives the label the navigation colour and checks the switch; otherwise the
     * label turns dark gray and the switch is unchecked. A null switch is allowed, and then only
     * the label is recoloured. The switch listeners call this with the value they just received,
     * so the switch is set to the state it already shows.
     */
    private void setSwitchOption(TextView label, SwitchButton switchButton, boolean isChecked){
        if(isChecked){
            label.setTextColor(resources.getColor(evratix.android.utility.R.color.navigation));
            if (switchButton != null){
                switchButton.setChecked(true);
            }
        } else{
            label.setTextColor(resources.getColor(evratix.android.utility.R.color.word_darkergray));
            if (switchButton != null){
                switchButton.setChecked(false);
            }
        }
    }

    /**
     * Same colouring as setSwitchOption, but the selected row shows its check icon and the others
     * hide it with GONE; a null icon is allowed, as in the collect-query call in initViews.
     */
    private void setIconOption(TextView label, ImageView icon, boolean isChecked){
        if(isChecked){
            label.setTextColor(resources.getColor(evratix.android.utility.R.color.navigation));
            if (icon != null){
                icon.setVisibility(View.VISIBLE);
            }
        }
        else{
            label.setTextColor(resources.getColor(evratix.android.utility.R.color.word_darkergray));
            if (icon != null){
                icon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws the network, word-voice and pronunciation groups from their int options,
     * highlighting one row per group. A value that matches no case leaves that group as it was;
     * networkOption 3, for example, changes none of the three network rows.
     */
    private void updateOptionViews(){
        switch (PersonalizationSettings.networkOption) {
            case 0:
                setIconOption(alwaysOnlineLabel, alwaysOnlineIcon, true);
                setIconOption(onlyWifiLabel, onlyWifiIcon, false);
                setIconOption(manuallyLabel, manuallyIcon, false);
                break;
            case 1:
                setIconOption(alwaysOnlineLabel, alwaysOnlineIcon, false);
                setIconOption(onlyWifiLabel, onlyWifiIcon, true);
                setIconOption(manuallyLabel, manuallyIcon, false);
                break;
            case 2:
                setIconOption(alwaysOnlineLabel, alwaysOnlineIcon, false);
                setIconOption(onlyWifiLabel, onlyWifiIcon, false);
                setIconOption(manuallyLabel, manuallyIcon, true);
                break;
        }

        switch (PersonalizationSettings.wrVoiceOption) {
            case 0:
                setIconOption(wrAsOnlineLabel, wrAsOnlineIcon, true);
                setIconOption(wrManuallyLabel, wrManuallyIcon, false);
                break;
            case 1:
                setIconOption(wrAsOnlineLabel, wrAsOnlineIcon, false);
                setIconOption(wrManuallyLabel, wrManuallyIcon, true);
                break;
        }
        // sttPronounceOption 0 selects the network row and 1 the manual row; the default branch
        // leaves both unchanged.
        switch (PersonalizationSettings.sttPronounceOption){
            case 0:
                setIconOption(pronounceNetworkLabel, pronounceNetworkIcon, true);
                setIconOption(pronounceManuallyLabel, pronounceManuallyIcon, false);
                break;
            case 1:
                setIconOption(pronounceNetworkLabel, pronounceNetworkIcon, false);
                setIconOption(pronounceManuallyLabel, pronounceManuallyIcon, true);
                break;
            default:break;
        }
    }

    /**
     * Finds views, sets their starting state from the static settings and wires listeners. Order
     * matters: logoutLayout is found before initLoginListener, which may hide it, and every option
     * row is found before the first updateOptionViews call, because setIconOption dereferences
     * each label.
     */
    private void initViews() {
        floatingWindowLayout = (RelativeLayout) findViewById(R.id.rl_floatingWindow);
        floatingWindowLabel = (TextView) floatingWindowLayout.findViewById(R.id.tv_floatingWindow);
        floatingWindowSwitch = (SwitchButton)ViewUtils.findActivityView(this, R.id.sb_floatingWindow);
        // Gives the switch the same "On"/"Off" text as the other switches on this screen.
        floatingWindowSwitch.setText("On", "Off");
        quickSearchLayout = (RelativeLayout) findViewById(R.id.rl_quickSearch);
        quickSearchLabel = (TextView) quickSearchLayout.findViewById(R.id.tv_quickSearch);
        quickSearchSwitch = (SwitchButton)ViewUtils.findActivityView(this, R.id.sb_quickSearch);
        quickSearchSwitch.setText("On", "Off");
        settingScrollView = (ScrollView) findViewById(R.id.settingScrollView);

        diffAppSearchLayout = (RelativeLayout) findViewById(R.id.rl_diffAppSearch);
        diffAppSearchLabel = (TextView) findViewById(R.id.tv_diffAppSearch);
        diffAppSearchSwitch = (SwitchButton)ViewUtils.findActivityView(this, R.id.sb_open_diffAppSearch);
        diffAppSearchSwitch.setText("On", "Off");

        chineseLayout = (RelativeLayout) findViewById(R.id.rl_Chinese);
        englishLayout = (RelativeLayout) findViewById(R.id.rl_English);
        chineseLabel = (TextView) findViewById(R.id.tv_Chinese);
        englishLabel = (TextView) findViewById(R.id.tv_English);
        chineseIcon = (ImageView) findViewById(R.id.iv_Chinese);
        englishIcon = (ImageView) findViewById(R.id.iv_English);
        logoutLayout = (RelativeLayout) findViewById(R.id.rl_logout);
        logoutProgress = (ProgressBar) findViewById(R.id.pb_logout);
        collectQueryLabel = (TextView)ViewUtils.findActivityView(this, R.id.tv_collect_query);
        collectQuerySwitch = (SwitchButton)ViewUtils.findActivityView(this, R.id.sb_collect_query);
        collectQuerySwitch.setText("On", "Off");
        dailySentenceLabel = (TextView)ViewUtils.findActivityView(this, R.id.tv_dailySentenceSwitch);
        dailySentenceSwitch = (SwitchButton)ViewUtils.findActivityView(this, R.id.sb_dailySentenceSwitch);
        dailySentenceSwitch.setText("On", "Off");
        monitorClipboardLabel = (TextView)ViewUtils.findActivityView(this, R.id.tv_monitorClipboard);
        monitorClipboardSwitch = (SwitchButton)ViewUtils.findActivityView(this, R.id.sb_monitorClipboard);
        monitorClipboardSwitch.setText("On", "Off");

        initLoginListener();

        // Starting states come from the static values in memory when the screen is created.
        updateLanguageSelection();
        setSwitchOption(dailySentenceLabel, dailySentenceSwitch, PersonalizationSettings.dailySentenceEffect);
        setSwitchOption(monitorClipboardLabel, monitorClipboardSwitch, PersonalizationSettings.monitorClipboard);
        setSwitchOption(collectQueryLabel, collectQuerySwitch, PersonalizationSettings.autoCollectQuery);
        setSwitchOption(floatingWindowLabel, floatingWindowSwitch, PersonalizationSettings.floatingWindowOn);
        setSwitchOption(quickSearchLabel, quickSearchSwitch, PersonalizationSettings.quickSearchOn);
        setSwitchOption(diffAppSearchLabel, diffAppSearchSwitch, PersonalizationSettings.enableDiffAppSearch);
        setIconOption(collectQueryLabel, null, PersonalizationSettings.autoCollectQuery);

        // Each switch listener writes the new value into its static field and then recolours its
        // label from that field.
        collectQuerySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PersonalizationSettings.autoCollectQuery = isChecked;
                setSwitchOption(collectQueryLabel, collectQuerySwitch, PersonalizationSettings.autoCollectQuery);
            }
        });
        dailySentenceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PersonalizationSettings.dailySentenceEffect = isChecked;
                setSwitchOption(dailySentenceLabel, dailySentenceSwitch, PersonalizationSettings.dailySentenceEffect);
            }
        });
        monitorClipboardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PersonalizationSettings.monitorClipboard = isChecked;
                setSwitchOption(monitorClipboardLabel, monitorClipboardSwitch, PersonalizationSettings.monitorClipboard);
            }
        });
        quickSearchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PersonalizationSettings.quickSearchOn = isChecked;
                setSwitchOption(quickSearchLabel, quickSearchSwitch, PersonalizationSettings.quickSearchOn);
                // Quick search also controls a notification: it is shown when the setting turns on
                // and cancelled when it turns off.
                if(PersonalizationSettings.quickSearchOn){
                    NotificationUtil.showNotification(BasicSettingActivity.this);
                } else{
                    NotificationUtil.cancelNotification(BasicSettingActivity.this);
                }
            }
        });
        diffAppSearchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PersonalizationSettings.enableDiffAppSearch = isChecked;
                setSwitchOption(diffAppSearchLabel, diffAppSearchSwitch, PersonalizationSettings.enableDiffAppSearch);
            }
        });
        floatingWindowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stays false on devices below API 23, where overlays need no runtime grant.
                boolean permissionMissing = false;
                // Without the overlay permission, ask for it first; the setting is left unchanged
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(BasicSettingActivity.this)) {
                    // The permission screen opens only when the user actually changes the value.
                    // If resetting the switch below triggers this listener again, isChecked then
                    // equals the stored value, so the screen is not launched a second time.
                    if (isChecked != PersonalizationSettings.floatingWindowOn) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, AppConstants.requestCode);
                        // Puts the switch back to the stored value, because the setting only
                        // changes after the permission is granted.
                        setSwitchOption(floatingWindowLabel, floatingWindowSwitch, PersonalizationSettings.floatingWindowOn);
                    }
                    permissionMissing = true;
                }

                // permissionMissing is true only when the overlay permission is missing. In that case
                // floatingWindowOn keeps its old value and the listener hub is not notified.
                if (!permissionMissing){
                    PersonalizationSettings.floatingWindowOn = isChecked;
                    setSwitchOption(floatingWindowLabel, floatingWindowSwitch, PersonalizationSettings.floatingWindowOn);
                    // Turning the setting on calls the hub's close listener and turning it off
                    // calls its update listener; both are read from ListenerHub.getInstance(), so
                    // they must be assigned before this switch is toggled.
                    if (PersonalizationSettings.floatingWindowOn){
                        ListenerHub.getInstance().closeListener.onClose();
                    } else{
                        ListenerHub.getInstance().updateListener.onUpdate();
                    }
                }
            }
        });

        // Network option rows; each label and icon is looked up so updateOptionViews can recolour
        // them.
        alwaysOnlineLayout = (RelativeLayout) findViewById(R.id.rl_alwaysonline);
        alwaysOnlineLabel = (TextView) alwaysOnlineLayout.findViewById(R.id.tv_alwaysonline);
        alwaysOnlineIcon = (ImageView) alwaysOnlineLayout.findViewById(R.id.iv_alwaysonline);

        onlyWifiLayout = (RelativeLayout) findViewById(R.id.rl_onlywifi);
        onlyWifiLabel = (TextView) findViewById(R.id.tv_onlywifi);
        onlyWifiIcon = (ImageView) findViewById(R.id.iv_onlywifi);

        manuallyLayout = (RelativeLayout) findViewById(R.id.rl_manually);
        manuallyLabel = (TextView) findViewById(R.id.tv_manually);
        manuallyIcon = (ImageView) findViewById(R.id.iv_manually);

        // Language rows set languageOption to 0 or 1 and redraw only the language group.
        chineseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalizationSettings.languageOption = 0;
                updateLanguageSelection();
            }
        });
        englishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalizationSettings.languageOption = 1;
                updateLanguageSelection();
            }
        });
        // Network rows store 0, 1 or 2 and redraw all three groups through updateOptionViews.
        alwaysOnlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalizationSettings.networkOption = 0;
                updateOptionViews();
            }
        });
        onlyWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalizationSettings.networkOption = 1;
                updateOptionViews();
            }
        });
        manuallyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalizationSettings.networkOption = 2;
                updateOptionViews();
            }
        });

        // Word-voice and pronunciation rows must be found before the updateOptionViews call below,
        // which touches their labels.
        wrAsOnlineLayout = (RelativeLayout) findViewById(R.id.rl_wrAsOnline);
        wrAsOnlineLabel = (TextView) wrAsOnlineLayout.findViewById(R.id.tv_wrAsOnline);
        wrAsOnlineIcon = (ImageView) wrAsOnlineLayout.findViewById(R.id.iv_wrAsOnline);
        wrManuallyLayout = (RelativeLayout) findViewById(R.id.rl_wrManually);
        wrManuallyLabel = (TextView) wrManuallyLayout.findViewById(R.id.tv_wrManually);
        wrManuallyIcon = (ImageView) wrManuallyLayout.findViewById(R.id.iv_wrManually);

        pronounceNetworkLayout = (RelativeLayout)findViewById(R.id.rl_pronounce_network);
        pronounceNetworkLabel = (TextView) findViewById(R.id.tv_pronounce_network);
        pronounceNetworkIcon = (ImageView) findViewById(R.id.iv_pronounce_network);
        pronounceManuallyLayout = (RelativeLayout)findViewById(R.id.rl_pronounce_manually);
        pronounceManuallyLabel = (TextView) findViewById(R.id.tv_pronounce_manually);
        pronounceManuallyIcon = (ImageView) findViewById(R.id.iv_pronounce_manually);
        // Container of the pronunciation rows; showGuide uses its location as the highlight
        // target.
        pronounceLayout = (LinearLayout) findViewById(R.id.ll_pronounce);

        // Word-voice rows store 0 or 1 in wrVoiceOption; the pronunciation rows store 0 or 1 in
        // sttPronounceOption.
        wrAsOnlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalizationSettings.wrVoiceOption = 0;
                updateOptionViews();
            }
        });
        wrManuallyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalizationSettings.wrVoiceOption = 1;
                updateOptionViews();
            }
        });
        pronounceNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalizationSettings.sttPronounceOption = 0;
                updateOptionViews();
            }
        });
        pronounceManuallyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalizationSettings.sttPronounceOption = 1;
                updateOptionViews();
            }
        });
        // First draw of the three option groups, after all their views are found.
        updateOptionViews();

        // Title and back arrow live inside the action bar; the back arrow simply finishes the
        // screen.
        TextView tvNaviTitleView = (TextView) actionBarLayout.findViewById(R.id.tv_navi_header);
        tvNaviTitleView.setText(resources.getString(evratix.android.utility.R.string.setting));
        ImageView ivBackView = (ImageView) ViewUtils.findChildView(actionBarLayout, R.id.iv_navi_back);
        ivBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a user name there is nothing to sign out of, so the row is hidden and no
                // dialog is shown.
                if (loginHelper.getUserName() == null || loginHelper.getUserName().isEmpty()) {
                    logoutLayout.setVisibility(View.GONE);
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(BasicSettingActivity.this);
                builder.setIcon(evratix.android.utility.R.drawable.app_icon_transparent);
                builder.setTitle("退出登录");
                // Network state is checked once when the dialog is built; it picks the message and
                // is reused by the confirm handler.
                final boolean hasNetwork = NetworkUtil.getNetworkType(context) != NetworkUtil.NETWORK_NONE;
                if (hasNetwork) {
                    builder.setMessage("确定退出当前帐号吗？");
                } else {
                    builder.setMessage("无网络连接，直接退出可能导致数据丢失，是否继续退出？");
                }

                // Cancelling logs an event and calls setLoggingOut(false), so the logout row is
                // visible and the progress bar hidden.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UmengEvents.logEvent(null, context, UmengEvents.logoutCancel);
                        setLoggingOut(false);
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The logout row is hidden and the progress bar shown while signing out.
                        setLoggingOut(true);
                        // With a network, local data is synced through SocialLoginHelper for the
                        // current site type and a waiting toast is shown; without one,
                        // LoginManager signs out at once.
                        if (hasNetwork) {
                            SocialLoginHelper.syncLocalData(LoginManager.getInstance(context).getSiteType(), BasicSettingActivity.this);
                            ToastUtil.showLongMessage("正在退出, 请稍等..");
                        } else {
                            LoginManager.getInstance(BasicSettingActivity.this).signOut();
                        }
                        UmengEvents.logEvent(null, context, UmengEvents.logout);
                        // The stored user id is reset to 0 and saved right away on both paths.
                        PersonalizationSettings.userId = 0;
                        PersonalizationSettings.saveSettings(BasicSettingActivity.this);
                        File file = new File(AppDirs.getProfileImagePath());
                        file.deleteOnExit();
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        // The guide needs the flag and the realtime-STT extra; the work is posted so scrolling and
        // measuring happen after the first layout pass.
        if(PersonalizationSettings.settingGuideEnable && cameFromRealtimeStt){
            settingScrollView.post(new Runnable() {
                @Override
                public void run() {
                    // Scrolls to the bottom before showGuide, whose highlight maths assumes the
                    // bottom-scrolled position.
                    settingScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    showGuide();
                }
            });
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code used for the overlay permission screen is matched. resultCode and
        // data are not read, and the float window service is started only once the permission is granted.
        if (requestCode == AppConstants.requestCode) {
            // Below API 23 the check passes without a grant. setChecked(true) lets the switch
            // listener store the setting when it fires, and the float window service is started
            // directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
                floatingWindowSwitch.setChecked(true);
                startFloatWindows();
            }
        }
    }
    /**
     * Starts the FloatWindows service with an explicit intent.
     */
    private void startFloatWindows() {
        startService(new Intent(this, FloatWindows.class));
    }

    /**
     * Exactly one of the logout row and its progress bar is visible at a time.
     */
    private void setLoggingOut(boolean isLoggingOut) {
        logoutLayout.setVisibility(isLoggingOut ? View.GONE : View.VISIBLE);
        logoutProgress.setVisibility(isLoggingOut ? View.VISIBLE : View.GONE);
    }

    /**
     * languageOption 0 highlights the Chinese row and 1 the English row; any other value leaves
     * both rows unchanged.
     */
    private void updateLanguageSelection() {
        switch (PersonalizationSettings.languageOption) {
            case 0:
                setIconOption(chineseLabel, chineseIcon, true);
                setIconOption(englishLabel, englishIcon, false);
                break;
            case 1:
                setIconOption(chineseLabel, chineseIcon, false);
                setIconOption(englishLabel, englishIcon, true);
                break;
        }
    }

    /**
     * Builds a one-page guide that highlights the pronunciation section, draws a line, a dot and a
     * label above it, and removes itself when the highlight is clicked.
     */
    private void showGuide(){
        HighlightOptions guide = new HighlightOptions.Builder()
                .setOnHighlightDrewListener(new OnHighlightDrewListener() {
            @Override
            public void onHighlightDrew(Canvas canvas, RectF rectF) {
                // The guide flag is cleared and saved from the draw callback, so once the
                // highlight has been drawn the onCreate condition fails on later visits.
                PersonalizationSettings.settingGuideEnable = false;
                PersonalizationSettings.saveSettings(context);
                Paint linePaint = new Paint();
                linePaint.setColor(Color.parseColor("#4ba69c"));
                float guideLabelStartX = rectF.centerX();
                float guideLabelStartY = rectF.top;
                float guideLabelStopX = rectF.centerX();
                float guideLabelStopY = rectF.top - 50;
                linePaint.setStrokeWidth(10);
                canvas.drawLine(guideLabelStartX, guideLabelStartY, guideLabelStopX, guideLabelStopY, linePaint);
                Paint dotPaint = new Paint();
                dotPaint.setColor(Color.parseColor("#4ba69c"));
                float radius = 10;
                float centerX = rectF.centerX();
                // The dot sits at the line's upper end: with top 300 the line ends at 250 and the
                // centre is 300 - 50 - 10 + 1 = 241, so the dot of radius 10 spans 231 to 251 and
                // covers the line's end.
                float centerY = rectF.top - 50 - radius + 1;
                canvas.drawCircle(centerX, centerY, radius, dotPaint);

                String text = getResources().getString(evratix.android.utility.R.string.settingpronumciation_guideLabel);
                Paint textPaint = new Paint();
                textPaint.setStrokeWidth(4);
                textPaint.setTextSize(60);
                textPaint.setColor(Color.WHITE);
                textPaint.setTextAlign(Paint.Align.CENTER);
                Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
                textPaint.setTypeface(typeface);
                Rect textRect = new Rect();
                textPaint.getTextBounds(text, 0, text.length(), textRect);
                Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
                // Align.CENTER centres the text on centerX - 20; the baseline is raised above the
                // dot centre by half the font height, bottom minus top, using integer division.
                canvas.drawText(text, rectF.centerX() - 20, centerY - (fontMetrics.bottom - fontMetrics.top) / 2, textPaint);
            }
        }).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the highlighted area removes the guide overlay through the stored
                // controller.
                if (guideHelper != null) {
                    guideHelper.remove();
                }
            }
        })
        .build();

        // Both heights come from the latest measure pass, which is why showGuide runs from a
        // posted Runnable.
        int childHeight = settingScrollView.getChildAt(0).getMeasuredHeight();
        int scrollViewHeight = settingScrollView.getMeasuredHeight();
        // Location of the pronunciation container relative to the activity's content root.
        Rect target = com.app.hubert.guide.util.ViewUtils.getLocationInView((ViewGroup) findViewById(android.R.id.content), pronounceLayout);
        RectF targetRect = new RectF(target);
        // Shift the highlight to where the view sits once the scroll view is scrolled to the bottom
        float adjustedSpareRectTop = scrollViewHeight - (childHeight - targetRect.top);
        // Example: with a child height of 2000, a scroll view height of 800, top 1500 and bottom
        // 1700, the new top is 800 - (2000 - 1500) = 300 and the new bottom is 800 - (2000 - 1700)
        // = 500. The height of 200 is kept, and so is the distance from the child's bottom.
        float adjustedSpareRectBottom = scrollViewHeight - (childHeight - targetRect.bottom);
        targetRect.bottom = adjustedSpareRectBottom;
        targetRect.top = adjustedSpareRectTop;
        // One rectangular highlight drawn with the options above; a tap anywhere cancels the page.
        GuidePage guidePage = GuidePage.newInstance()
                .addHighLight(targetRect, HighLight.Shape.RECTANGLE, guide)
                .setEverywhereCancelable(true);
        // The guide is built under the label "guide_setting" and shown right away; the controller
        // is kept for the click handler.
        guideHelper = NewbieGuide.with(this)
                .setLabel("guide_setting")
                .addGuidePage(guidePage)
                .build();
        guideHelper.show();
    }
}

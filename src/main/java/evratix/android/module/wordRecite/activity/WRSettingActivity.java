/*
 * Settings screen for the selected word book. initData sets the sound and pronunciation switches
 * from settings, and bindListeners, which runs after it, writes each switch change straight back
 * into settings. The base then saves those changes with the shared book list on pause. Rows open
 * the card list, plan and reminder screens, and onResume fills the reminder text from settings.
 * The back key and the header back button both leave; the key also opens the main screen.
 */
package evratix.android.module.wordRecite.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.module.wordRecite.common.NotebookConstants;

import com.kyleduo.switchbutton.SwitchButton;

import java.util.HashMap;

public class WRSettingActivity extends WRBaseActivity {
    private SwitchButton actionSoundSwitch;
    private SwitchButton pronsSwitch;
    private TextView reminderText;
    private LinearLayout planLayout;
    private LinearLayout cardListLayout;
    private LinearLayout reminderLayout;
    /**
     * Hides the inherited contentView; inflateLayout here sets only this field.
     */
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void inflateLayout() {
        contentView = getLayoutInflater().inflate(R.layout.activity_wrsetting, null);
        super.setContentView(contentView);
    }

    @Override
    protected void initData() {
        // Repeats the base's lookup of the selected book; each use of settings below is guarded
        // against null.
        this.settings = bookList.getSelectedBook();
        this.headerRightIcon.setVisibility(View.GONE);
        actionSoundSwitch = (SwitchButton) findView(R.id.sb_actionSound);
        pronsSwitch = (SwitchButton) findView(R.id.sb_Prons);
        // Labels for the on and off states of each switch.
        pronsSwitch.setText("US", "UK");
        actionSoundSwitch.setText("On", "Off");

        if (settings != null) {
            // The action-sound switch is stored in soundEnabled, which the study screen checks
            // before playing sounds.
            actionSoundSwitch.setChecked(settings.isSoundEnabled());
            // Checked when reciteIndex is 0; any other index shows the off position.
            pronsSwitch.setChecked(settings.getReciteIndex() == 0);
        }
        reminderText = (TextView) findView(R.id.tv_reminder_text);
        cardListLayout = (LinearLayout) findView(R.id.ll_myCardList);
        planLayout = (LinearLayout) findView(R.id.ll_myPlan);
        reminderLayout = (LinearLayout) findView(R.id.ll_wr_card_reminder);
    }

    @Override
    protected void bindListeners() {
        if (headerBackIcon != null) {
            headerBackIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
        }

        // Listeners are attached only after initData has set the initial states, so those calls do
        // not write back into settings; checked stores 0, unchecked stores 1.
        pronsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchButton, boolean checked) {
                if (settings != null) {
                    settings.setReciteIndex(checked ? 0 : 1);
                }
            }
        });
        actionSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton switchButton, boolean checked) {
                if (settings != null) {
                    settings.setSoundEnabled(checked);
                }
            }
        });

        cardListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                HashMap <String,String> value = new HashMap<String,String>();
                value.put(NotebookConstants.FOOTER_DISPLAY_KEY, "true" );
                launch(WRCardListActivity.class, null);
            }
        });

        planLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launch(WRCardPlanActivity.class, null);
            }
        });

        reminderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {launch(WRCardReminderActivity.class, null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (settings != null) {
            // The reminder row shows fontSize and fontStyle joined by a colon when isShuffled is
            // set, and off otherwise; this runs after the base has re-read settings.
            if (settings.isShuffled())
                reminderText.setText(String.format("%1$s:%2$s", settings.getFontSize(), settings.getFontStyle()));
            else
                reminderText.setText("off");
        }
    }

    @Override
    protected void refreshData(){
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // On key-up the main screen opens and this one finishes; the event still goes on to
            // super for both key-down and key-up.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                try {
                    launchAndFinish(WRCardMainActivity.class, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }
}

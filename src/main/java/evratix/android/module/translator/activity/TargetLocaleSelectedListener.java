/*
 * Mirrors the source listener for the target spinner, logging the position and updating
 * voiceInputButton2 instead. Locales 0 to 5 get an enabled, blue hold-to-talk button with a new
 * VoiceTouchListener, and higher positions get a gray, inert button. It indexes the same
 * localeNames array, so both spinners must share its order.
 */
package evratix.android.module.translator.activity;

import android.view.View;
import android.widget.AdapterView;

import evratix.android.activity.R;
import evratix.android.utility.UmengEvents;

/**
 * The target locale spinner: the first six locales take speech input, and the voice button
 * says which language to speak; for the others the button is off.
 */
class TargetLocaleSelectedListener implements AdapterView.OnItemSelectedListener {
    private final TranslatorHomeActivity activity;

    TargetLocaleSelectedListener(TranslatorHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        UmengEvents.logEvent(String.valueOf(position), activity, UmengEvents.voiceTranTLangSelect);
        // Disabling here removes the touch listener, so a gray button cannot start recording even
        // though it still receives touches.
        if (5 < position) {
            activity.voiceInputButton2.setText("暂不支持语音输入");
            activity.voiceInputButton2.setClickable(false);
            activity.voiceInputButton2.setBackgroundColor(activity.getResources().getColor(R.color.gray));
            activity.voiceInputButton2.setOnTouchListener(null);
        } else {
            // Substitutes "普通话" for "简体中文" in the label, as the source side does.
            String locale = activity.localeNames[position].equals("简体中文") ? "普通话" : activity.localeNames[position];
            activity.voiceInputButton2.setText("按住说" + locale);
            activity.voiceInputButton2.setClickable(true);
            activity.voiceInputButton2.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.blue_button_bg));
            activity.voiceInputButton2.setOnTouchListener(activity.new VoiceTouchListener());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

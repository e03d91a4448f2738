/*
 * Shows a settings screen with two single-choice groups: a display language with two rows and a
 * content font size with three rows, where each row is a layout, a label and a check icon.
 * Clicking a row writes a number into a static field of PersonalizationSettings and then redraws
 * that whole group from the field, so the marks always follow the shared static value rather than
 * the row that was tapped. Nothing is saved on click; the values are written out through
 * PersonalizationSettings.saveSettings when the screen pauses. initViews must look up every view
 * before either update method runs, because both update methods use the stored view fields.
 */
package evratix.android.module.personalization.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.BaseActivity;
import evratix.android.activity.R;
import evratix.android.module.personalization.LocaleHelper;
import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.utility.ViewUtils;

public class setting_appearance_activity extends BaseActivity
{
    private Context context = null;
    private RelativeLayout actionBar = null;
    private Resources resources = null;

    private TextView textChinese;
    private TextView textEnglish;
    private TextView textSmall;
    private TextView textMiddle;
    private TextView textLarge;

    private RelativeLayout layoutChinese;
    private RelativeLayout layoutEnglish;
    private RelativeLayout layoutSmall;
    private RelativeLayout layoutMiddle;
    private RelativeLayout layoutLarge;

    private ImageView iconChinese;
    private ImageView iconEnglish;
    private ImageView iconSmall;
    private ImageView iconMiddle;
    private ImageView iconLarge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_appearance);

        LocaleHelper.applyLocale(this);

        context = this;
        resources = this.getResources();
        // actionBar is the container holding the header title and the back arrow, and initViews
        // searches inside it, so it must be set before initViews is called.
        actionBar = (RelativeLayout) findViewById(R.id.actionbar_main);

        initViews();
    }

    @Override
    public void onPause()
    {
        // Saving on every pause keeps whatever was chosen, including when the user leaves through
        // the back arrow, because finish also passes through onPause; the save runs before
        // super.onPause.
        PersonalizationSettings.saveSettings(this);
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    private void initViews() {
        ((TextView) actionBar.findViewById(R.id.tv_navi_header)).setText(resources.getString(evratix.android.utility.R.string.lookupappearance));

        ((ImageView) ViewUtils.findChildView(actionBar, R.id.iv_navi_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setting_appearance_activity.this.finish();
            }
        });

        layoutChinese = (RelativeLayout)findViewById(R.id.rl_Chinese);
        layoutEnglish = (RelativeLayout)findViewById(R.id.rl_English);
        layoutSmall = (RelativeLayout)findViewById(R.id.rl_small);
        layoutMiddle = (RelativeLayout)findViewById(R.id.rl_middle);
        layoutLarge = (RelativeLayout)findViewById(R.id.rl_large);

        textChinese = (TextView)findViewById(R.id.tv_Chinese);
        textEnglish = (TextView)findViewById(R.id.tv_English);
        textSmall = (TextView)findViewById(R.id.tv_small);
        textMiddle = (TextView)findViewById(R.id.tv_middle);
        textLarge = (TextView)findViewById(R.id.tv_large);

        iconChinese = (ImageView)findViewById(R.id.iv_Chinese);
        iconEnglish = (ImageView)findViewById(R.id.iv_English);
        iconLarge = (ImageView)findViewById(R.id.iv_large);
        iconMiddle = (ImageView)findViewById(R.id.iv_middle);
        iconSmall = (ImageView)findViewById(R.id.iv_small);

        // Both groups are painted from the stored values before any listener is attached, so the
        // screen opens with the earlier language and size already marked.
        updateLanguageSelection();
        updateFontSizeSelection();

        layoutChinese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Language codes are 0 for the Chinese row and 1 for the English row;
                // updateLanguageSelection reads the field back to repaint both rows.
                PersonalizationSettings.languageOption = 0;
                updateLanguageSelection();
            }
        });

        layoutEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalizationSettings.languageOption = 1;
                updateLanguageSelection();
            }
        });

        layoutSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Font size indices do not follow row order: small is 1, middle is 0 and large is
                // 2, matching the cases in updateFontSizeSelection.
                PersonalizationSettings.contentFontSizeIndex = 1;
                updateFontSizeSelection();
            }
        });

        layoutMiddle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalizationSettings.contentFontSizeIndex = 0;
                updateFontSizeSelection();
            }
        });

        layoutLarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalizationSettings.contentFontSizeIndex = 2;
                updateFontSizeSelection();
            }
        });
    }

    /**
     * Marks one row. A selected row gets the navigation colour and a visible check icon; an
     * unselected row gets the dark grey colour and an icon set to GONE, so the icon takes no
     * space.
     */
    private void setItemSelected(TextView text,  ImageView icon, boolean selected) {
        if (selected) {
            text.setTextColor(resources.getColor(evratix.android.utility.R.color.navigation));
            icon.setVisibility(View.VISIBLE);
        } else {
            text.setTextColor(resources.getColor(evratix.android.utility.R.color.word_darkergray));
            icon.setVisibility(View.GONE);
        }
    }

    private void updateLanguageSelection() {
        // Both rows are set in each case, so switching never leaves two rows marked; a value other
        // than 0 or 1 matches no case and leaves the rows as they were.
        switch (PersonalizationSettings.languageOption)
        {
            case 0:
                setItemSelected(textChinese, iconChinese, true);
                setItemSelected(textEnglish, iconEnglish, false);
                break;

            case 1:
                setItemSelected(textChinese, iconChinese, false);
                setItemSelected(textEnglish, iconEnglish, true);
                break;
        }
    }

    private void updateFontSizeSelection() {
        // Each case sets all three rows. For example, after a tap on the small row the field is 1,
        // so case 1 marks small and clears middle and large. A value outside 0 to 2 changes
        // nothing.
        switch (PersonalizationSettings.contentFontSizeIndex)
        {
            case 0:
                setItemSelected(textSmall, iconSmall, false);
                setItemSelected(textMiddle, iconMiddle, true);
                setItemSelected(textLarge, iconLarge, false);
                break;

            case 1:
                setItemSelected(textSmall, iconSmall, true);
                setItemSelected(textMiddle, iconMiddle, false);
                setItemSelected(textLarge, iconLarge, false);
                break;

            case 2:
                setItemSelected(textSmall, iconSmall, false);
                setItemSelected(textMiddle, iconMiddle, false);
                setItemSelected(textLarge, iconLarge, true);
                break;
        }
    }
}

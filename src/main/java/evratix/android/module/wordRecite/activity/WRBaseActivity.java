/*
 * Shared base for the word-recitation screens. onCreate applies the locale and reads the footer
 * flag. It then calls inflateLayout, initViews, initData and bindListeners in that order, so a
 * subclass's initData can already use the header views and settings. The book list is static and
 * shared by all subclasses: it is reloaded in every onCreate, saved in every onPause, and its
 * selected book is re-read into settings on every onResume before refreshData runs. The launch
 * helpers start another screen with string extras, optionally adding the footer flag.
 */
package evratix.android.module.wordRecite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.module.personalization.LocaleHelper;
import evratix.android.module.wordRecite.model.ReciteBookList;
import evratix.android.module.wordRecite.model.ReciteSettings;
import evratix.android.module.wordRecite.common.NotebookConstants;
import evratix.android.module.wordRecite.common.NotebookStorage;
import evratix.android.utility.ViewUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public abstract class WRBaseActivity extends AppCompatActivity {
    /**
     * Static, so every screen in the module works on the same list; each onCreate replaces it with
     * a fresh load.
     */
    protected static ReciteBookList bookList;
    protected ReciteSettings settings;

    protected ImageView headerBackIcon;
    protected ImageView headerRightIcon;

    protected TextView headerText;
    protected TextView headerRightText;
    protected TextView subtitleView;

    protected TextView footerTip;
    protected View contentView;

    protected RelativeLayout footerLayout;
    /**
     * False unless the starting intent carries FOOTER_DISPLAY_KEY as true.
     */
    protected boolean showFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.applyLocale(this);
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            showFooter = bundle.getBoolean(NotebookConstants.FOOTER_DISPLAY_KEY, false);
        }

        // inflateLayout has to set the content view first, since initViews looks the header and
        // footer up in it.
        inflateLayout();
        initViews();
        initData();
        bindListeners();
    }
    protected abstract void initData();
    protected abstract void refreshData();
    protected abstract void bindListeners();
    protected abstract void inflateLayout();
    public <E extends View> E findView(int resId){
        return ViewUtils.findActivityView(this, resId);
    }
    public <E extends View> E findView(int resId, View ancestor) {
        // A null parent yields null without a lookup.
        if (ancestor == null)
            return null;
        return ViewUtils.findChildView(ancestor, resId);
    }
    private void initViews() {
        bookList = NotebookStorage.load(this);
        this.settings = bookList.getSelectedBook();
        headerBackIcon = (ImageView) findView(R.id.iv_header_back);
        headerText = (TextView) findView(R.id.tv_headerText);
        headerRightIcon = (ImageView) findView(R.id.iv_header_right);
        headerRightText = (TextView) findView(R.id.tv_header_right);
        subtitleView = (TextView) findView(R.id.tv_header_subtitle);
        footerLayout = (RelativeLayout) findView(R.id.rl_wr_footer);
        footerTip =(TextView) findView(R.id.tv_footer_tip);
        // Layouts without the footer skip this; otherwise the footer shows only when the intent
        // asked for it.
        if (footerLayout != null) {
            if (showFooter) {
                footerLayout.setVisibility(View.VISIBLE);
            }else {
                footerLayout.setVisibility(View.GONE);
            }
        }
    }
    protected void launch(Class<?> cls, HashMap<String, String> extras) {
        Intent intent = new Intent(this, cls);

        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        startActivity(intent);
    }

    protected void launchAndFinish(Class<?> cls, HashMap<String, String> extras) {
        launch(cls, extras);
        finish();
    }

    /**
     * With showTip, the target gets FOOTER_DISPLAY_KEY as a boolean, which its onCreate reads.
     */
    protected void launchAndFinish(Class<?> cls, HashMap<String, String> extras, boolean showTip) {
        launchWithFooter(cls, extras, showTip);
        finish();
    }
    protected void launchWithFooter(Class<?> cls, HashMap<String, String> extras, boolean showTip) {
        Intent intent = new Intent(this, cls);
        // Only true is written; without it the target's onCreate uses false. String extras are
        // added afterwards, so one with the same key would replace this flag.
        if (showTip){
            intent.putExtra(NotebookConstants.FOOTER_DISPLAY_KEY, true);
        }
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        startActivity(intent);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-read because another screen may have changed the selection in the shared list while
        // this one was paused.
        this.settings = bookList.getSelectedBook();
        refreshData();
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause, before the next screen's onCreate reloads the list.
        NotebookStorage.save(this, bookList);
        //友盟统计时长
        MobclickAgent.onPause(this);
    }

}

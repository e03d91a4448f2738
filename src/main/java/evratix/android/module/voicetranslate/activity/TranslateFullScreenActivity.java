/*
 * Shows one VoiceTranslateBean's result text full screen, taking the bean from the intent extra
 * "data" and growing the font until the text fills the screen. The base-class hooks share fields:
 * initViews binds the views that initData fills, and configViews reads the bean that initData
 * loads. configViews wires speak, copy, close and share buttons. Share goes through the
 * SharePresenter created in getPresenter, which answers through showShareLink or showError.
 */
package evratix.android.module.voicetranslate.activity;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.base.BaseActivity2;
import evratix.android.base.contract.MvpContract;
import evratix.android.activity.BingDictionaryApplication;
import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.module.translate.parser.TranslateVoiceSupport;
import evratix.android.module.speech.TtsPlayer;
import evratix.android.module.voicetranslate.contract.VoiceTranslateContract;
import evratix.android.module.voicetranslate.presenter.SharePresenter;
import evratix.android.module.voicetranslate.entity.VoiceTranslateBean;
import evratix.android.utility.ClipboardUtils;
import evratix.android.utility.DensityUtil;
import evratix.android.utility.R;
import evratix.android.utility.ShareHelper;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;

public class TranslateFullScreenActivity extends BaseActivity2 implements VoiceTranslateContract.ShareView {
    private TextView resultTextView;
    private ImageView voiceButton;
    private ImageView copyButton;
    private ImageView shrinkButton;
    private ImageView shareButton;
    private VoiceTranslateBean translateBean;
    /**
     * Assigned in getPresenter; the share button dereferences it, so getPresenter must have run
     * before any click.
     */
    private SharePresenter presenter;

    @Override
    protected MvpContract.MvpPresenter<? extends MvpContract.MvpView> getPresenter() {
        presenter = new SharePresenter();
        return presenter;
    }

    @Override
    protected int getLayoutId() {
        // Full screen without a title bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature throws once content has been added, so this method must be called
        // before the layout is inflated.
        requestWindowFeature(1);

        return evratix.android.activity.R.layout.activity_voice_translate_full_screen;
    }

    @Override
    protected void initViews() {
        resultTextView = (TextView) ViewUtils.findActivityView(this, evratix.android.activity.R.id.tv_result);
        voiceButton = (ImageView) ViewUtils.findActivityView(this, evratix.android.activity.R.id.iv_voice);
        copyButton = (ImageView) ViewUtils.findActivityView(this, evratix.android.activity.R.id.iv_copy);
        shrinkButton = (ImageView) ViewUtils.findActivityView(this, evratix.android.activity.R.id.iv_shrink);
        shareButton = (ImageView) ViewUtils.findActivityView(this, evratix.android.activity.R.id.iv_share);
    }

    @Override
    protected void initData() {
        // The intent must carry a VoiceTranslateBean under "data"; the next line dereferences it
        // without a check.
        translateBean = getIntent().getParcelableExtra("data");
        resultTextView.setText(translateBean.getResultText());
        fitTextSize();
    }

    private void fitTextSize() {
        // The usable area is the screen width minus 50 px and 64 dp, and the screen height minus
        // 32 dp. At 1080×1920 and density 3 that gives 838 by 1824 px.
        final int dp_offset = 32;
        final int naviMargin = 50;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels - naviMargin - DensityUtil.dpToPx(dp_offset << 1, this);
        int height = dm.heightPixels - DensityUtil.dpToPx(dp_offset, this);

        // A null result is measured as an empty string.
        String resultText = translateBean.getResultText() != null ? translateBean.getResultText() : "";
        Rect bounds = new Rect();
        TextPaint paint = resultTextView.getPaint();
        paint.getTextBounds(resultText, 0, resultText.length(), bounds);
        // This single-line height decides whether the loop runs at all.
        int measuredHeight = bounds.height();
        int textWidth = bounds.width();

        // Pre-increment makes the first size tried 34 sp, and each pass adds 1 sp.
        int sp = 33;
        StaticLayout layout;
        // Each pass re-measures the single-line width, wraps the text at the usable width and
        // estimates the height as lines × ceil(descent − ascent). It stops once that exceeds the
        // height, or once the text wraps and lines × width exceeds the single-line width. With
        // width 838 and a single-line width of 900 wrapping to 2 lines, 1676 > 900 stops it.
        while (measuredHeight <= height) {
            resultTextView.setTextSize(++sp);
            paint.getTextBounds(resultText, 0, resultText.length(), bounds);

            textWidth = bounds.width();
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            double fontHeight = Math.ceil(fontMetrics.descent - fontMetrics.ascent);
            layout = new StaticLayout(resultText, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

            // Line count after line wrapping
            int line = layout.getLineCount();
            measuredHeight = (int) (line * fontHeight);
            if (line > 1 && line * width > textWidth)
                break;
        }
        // Steps back one sp from the size that ended the loop; a stop at 50 sp leaves 49 sp.
        resultTextView.setTextSize(--sp);
        resultTextView.setText(resultText);
    }

    @Override
    protected void configViews() {
        // The voice button is visible, and gets a listener, only when TranslateVoiceSupport
        // accepts the bean's result code.
        boolean isSupported = TranslateVoiceSupport.isTargetSupported(translateBean.getResultCode());
        voiceButton.setVisibility(isSupported ? View.VISIBLE : View.GONE);

        if (isSupported) {
            voiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = translateBean.getResultText() != null ? translateBean.getResultText() : "";
                    // Speaks through the application context rather than this activity, with the
                    // bean's result code as the language.
                    TtsPlayer.getInstance().speak(BingDictionaryApplication.getAppContext(), text, translateBean.getResultCode());
                    UmengEvents.logEvent(null, TranslateFullScreenActivity.this, UmengEvents.voiceTransResultPronounce);
                }
            });
        }

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = translateBean.getResultText() != null ? translateBean.getResultText() : "";
                ClipboardUtils.copyText(content, TranslateFullScreenActivity.this);
                // Besides the system clipboard, the copied text is also stored in
                // PersonalizationSettings.clipboardData.
                PersonalizationSettings.clipboardData = content;
                toast(getResources().getString(R.string.translate_copy_));
                UmengEvents.logEvent(null, TranslateFullScreenActivity.this, UmengEvents.voiceTransResultCopy);
            }
        });

        shrinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter answers through showShareLink on success or showError on failure.
                presenter.showResult(translateBean);
                UmengEvents.logEvent(null, TranslateFullScreenActivity.this, UmengEvents.voiceTransResultShare);
            }
        });
    }

    @Override
    public void complete() {

    }

    @Override
    public void showError(Throwable throwable) {
        // Every share error shows the same no-network message, whatever the throwable holds.
        toast(getResources().getString(R.string.NoNetworkError));
    }

    @Override
    public void showShareLink(String shareLink, String logoUrl) {
        // Shares the presenter's link and logo URL under a fixed title string.
        ShareHelper.shareWebPage(this, "示例应用", shareLink, logoUrl);
    }
}

/*
 * Runs a live speech-translation screen in which the user edits recognised text and sends it for
 * translation from a popup that sits above the soft keyboard. The keyboard watcher creates, moves
 * and rebuilds that popup as the keyboard shows, changes size or hides. The popup's translate
 * action passes the languages and the query to speechClient and shows a spinner. The callback
 * registered on speechClient then fills the result view from a JSON "text" field, hides the
 * spinner and may speak the result through TtsPlayer. onCreate also wires the header buttons and
 * ends by showing a NewbieGuide overlay on the settings button.
 */
package evratix.android.module.voicetranslate.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.activity.R;
import evratix.android.dictionary.TranslateResultEvent;
import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.module.personalization.activity.BasicSettingActivity;
import evratix.android.module.speech.TtsPlayer;
import evratix.android.utility.AndroidUtil;
import evratix.android.utility.Analytics;
import evratix.android.utility.KeyboardVisibilityListener;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;
import evratix.android.view.TranslatePopup;

import com.microsoft.translating.defaulttranslator.layout.XISpeechTranslatorLayout;
import com.microsoft.xiaoicesdk.translating.core.base.a.c_2;
import com.microsoft.xiaoicesdk.translating.core.base.b.a_2;
import com.microsoft.xiaoicesdk.translating.core.gatewaytext.d_2;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnHighlightDrewListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RealTimeVoiceTranslateActivity extends AppCompatActivity {
    public static final String TAG = "VoiceTranslateActivity";

    private XISpeechTranslatorLayout translatorLayout;
    private EditText voiceResultEdit;
    /**
     * Created in onCreate as a d_2 and used both by the popup's translate action and by the
     * callback registered right after creation.
     */
    private c_2 speechClient;
    private TextView translateResultText;
    private ImageView settingsButton;
    private ImageView backButton;
    private ImageView playButton;
    private ImageView gotoResultButton;
    /**
     * Added at runtime to rootLayout. It is shown when a query is handed to speechClient and
     * hidden by either method of the speechClient callback.
     */
    private View progressView;
    private FrameLayout rootLayout;
    private KeyboardVisibilityListener keyboardWatcher;
    private KeyboardVisibilityListener.OnSoftKeyboardListener keyboardListener;
    /**
     * Null until the keyboard first appears; after that it is reused on later shows and replaced
     * on every keyboard size change.
     */
    private TranslatePopup resultDialog;
    private View contentView;
    private Controller guideController;
    /**
     * Pixel difference between the real and usable display heights, handed to
     * KeyboardVisibilityListener together with contentView.
     */
    private int softButtonsBarHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_new_voice_translate);
        translatorLayout = (XISpeechTranslatorLayout) ViewUtils.findActivityView(this, R.id.sttlayout_valnevia);
        voiceResultEdit = (EditText) ViewUtils.findActivityView(this, R.id.xi_et_voiceresult);
        translateResultText = (TextView) ViewUtils.findActivityView(this, R.id.xi_tv_result_translate);
        settingsButton = (ImageView) ViewUtils.findActivityView(this, R.id.xi_iv_translate_settings);
        backButton = (ImageView) ViewUtils.findActivityView(this, R.id.xi_iv_back);
        playButton = (ImageView) ViewUtils.findActivityView(this, R.id.xi_iv_voiceplay);
        gotoResultButton = (ImageView) ViewUtils.findActivityView(this, R.id.xi_iv_gotoresult);
        rootLayout = (FrameLayout) ViewUtils.findActivityView(this, R.id.fl_root);
        // Must follow the rootLayout lookup, because the spinner is added as a child of
        // rootLayout.
        initProgressView();
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RealTimeVoiceTranslateActivity.this, BasicSettingActivity.class).putExtra("come_from_realtime_stt", true);
                startActivity(intent);
                UmengEvents.logEvent(null, RealTimeVoiceTranslateActivity.this, UmengEvents.basicSetting);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playTranslation();
            }
        });
        gotoResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the source and target language strings and the current edited text to any
                // subscriber on EventBus's default bus, then closes this screen.
                EventBus.getDefault().post(new TranslateResultEvent(translatorLayout.getSourceLanguage().getLanguageStr(), translatorLayout.getTargetLanguage().getLanguageStr(), voiceResultEdit.getText().toString()));
                finish();
            }
        });
        // Only two of these callbacks act. The String one ignores its argument and calls
        // translateIfOnline. The no-argument a() shows a no-network toast only when the network
        // type is NETWORK_NONE.
        translatorLayout.setSpeechTranslateProcessListener(new com.microsoft.translating.defaulttranslator.a.c_2() {
            @Override
            public void d() {

            }

            @Override
            public void a(Throwable throwable) {

            }

            @Override
            public void a(String s) {
                translateIfOnline();
            }

            @Override
            public void b() {

            }

            @Override
            public void c() {

            }

            @Override
            public void a() {
                if (NetworkUtil.getNetworkType(RealTimeVoiceTranslateActivity.this) == NetworkUtil.NETWORK_NONE)
                    Toast.makeText(RealTimeVoiceTranslateActivity.this, evratix.android.utility.R.string.NoNetworkError, Toast.LENGTH_SHORT).show();
            }
        });
        // Both this height and contentView must be set before setupKeyboardWatcher runs, since
        // that method passes them to the watcher's constructor.
        softButtonsBarHeight = getSoftButtonsBarHeight();
        contentView = getWindow().getDecorView().findViewById(
                android.R.id.content);
        setupKeyboardWatcher();
        speechClient = new d_2();
        speechClient.a(new a_2() {
            @Override
            public void a(String result) {
                try {
                    // Expects a JSON object with a string "text". For {"text":"Hola"} the result
                    // view shows Hola and translateIfOnline may then speak it. A missing field or
                    // invalid JSON throws JSONException, and the view is cleared instead.
                    JSONObject resultJson = new JSONObject(result);
                    String resultTx = resultJson.getString("text");
                    translateResultText.setText(resultTx);
                    translateIfOnline();
                } catch (JSONException e) {
                    e.printStackTrace();
                    translateResultText.setText("");
                }
                // Runs after both the success and the parse-failure branches, so the spinner never
                // stays up once this method is called.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void a(Throwable t) {
                t.printStackTrace();
                // The failure path clears only the result view; the user's edited text is left as
                // it was.
                translateResultText.setText("");
                progressView.setVisibility(View.GONE);
            }
        });
        // Called last so that settingsButton, the view the guide highlights, is already bound.
        showGuide();
    }

    private void initProgressView() {
        progressView = ViewUtils.inflateView(this, R.layout.actionbar_progress);
        progressView.setVisibility(View.GONE);
        // Wrap-content size with centre gravity places the spinner in the middle of the root
        // frame, over the other content.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        rootLayout.addView(progressView, lp);
    }

    private void setupKeyboardWatcher() {
        // Builds the watcher and listener only when one of them is missing. The listener is
        // attached only if the watcher has none yet, so repeated calls do not register a second
        // listener.
        if (keyboardWatcher == null || keyboardListener == null) {
            keyboardWatcher = new KeyboardVisibilityListener(contentView, softButtonsBarHeight);
            keyboardListener = new KeyboardVisibilityListener.OnSoftKeyboardListener() {
                @Override
                public void onKeyboardShown(int keyboardHeight, int bottomMargin, boolean animated) {
                    // The first show creates the popup, passing bottomMargin as its third
                    // constructor argument. Later shows reuse it and only update its Y offset to
                    // the new keyboard height.
                    if (null == resultDialog) {
                        showResultDialog(keyboardHeight, bottomMargin);
                    }
                    resultDialog.setYOffset(keyboardHeight);
                    resultDialog.showAt(contentView, animated);
                }

                @Override
                public void onKeyboardHidden() {
                    // The popup does not exist until the keyboard has been shown once, hence the
                    // null check.
                    if (resultDialog != null) {
                        resultDialog.dismiss();
                    }
                }

                @Override
                public void onKeyboardChanged(int keyboardHeight, int bottomMargin, boolean animated) {
                    // On a size change the old popup is dismissed and a new one is built from the
                    // new height and margin. Nothing happens if the keyboard was never shown.
                    if (resultDialog != null) {
                        resultDialog.dismiss();
                        showResultDialog(keyboardHeight, bottomMargin);
                        resultDialog.showAt(contentView, animated);
                    }
                }
            };
        }
        if (keyboardWatcher != null && !keyboardWatcher.hasListeners()) {
            keyboardWatcher.addListener(keyboardListener);
        }
    }

    /**
     * Creates the popup and overwrites resultDialog but does not display it; every caller follows
     * with showAt.
     */
    private void showResultDialog(final int keyboardHeight, final int xOffset) {
        resultDialog = new TranslatePopup(this, keyboardHeight, xOffset,
                new TranslatePopup.PopupActionListener() {
                    @Override
                    public void onTranslate() {
                        // Both language setters run before the empty check, so they are applied to
                        // speechClient even when the query is empty.
                        speechClient.a(translatorLayout.getSourceLanguage());
                        speechClient.b(translatorLayout.getTargetLanguage());
                        String query = voiceResultEdit.getText().toString();
                        // Only a zero-length query returns early, skipping keyboard hiding, the
                        // spinner and analytics. Whitespace such as " " is not trimmed and goes
                        // through.
                        if (query.isEmpty()) {
                            return;
                        }
                        AndroidUtil.hideSoftKeyboard(RealTimeVoiceTranslateActivity.this);
                        speechClient.a(query);
                        // Stays visible until one of the two speechClient callback methods hides
                        // it.
                        progressView.setVisibility(View.VISIBLE);
                        Map<String, String> map = new HashMap<>();
                        // The raw query text goes into the analytics payload under
                        // Analytics.queryKey.
                        map.put(Analytics.queryKey, query);
                        Analytics.trackEvent(RealTimeVoiceTranslateActivity.this, Analytics.realtimeSttEvent, Analytics.popupTranslate, map);
                    }

                    @Override
                    public void onHideKeyboard() {
                        AndroidUtil.hideSoftKeyboard(RealTimeVoiceTranslateActivity.this);
                        Analytics.trackEvent(RealTimeVoiceTranslateActivity.this, Analytics.realtimeSttEvent, Analytics.popupHideKeyboard, null);
                    }

                    @Override
                    public void onClearAll() {
                        // Clears both the recognised text and the result, so a later
                        // playTranslation finds nothing to speak.
                        voiceResultEdit.setText("");
                        translateResultText.setText("");
                        Analytics.trackEvent(RealTimeVoiceTranslateActivity.this, Analytics.realtimeSttEvent, Analytics.popupClear, null);
                    }
                });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getSoftButtonsBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }

    private void translateIfOnline() {
        // Calls playTranslation only when the network type is NETWORK_WIFI and sttPronounceOption
        // equals 0. Any other network type or option value does nothing.
        if (NetworkUtil.getNetworkType(this) == NetworkUtil.NETWORK_WIFI && PersonalizationSettings.sttPronounceOption == 0) {
            playTranslation();
        }
    }

    private void playTranslation() {
        // Skips null, empty and whitespace-only text. Otherwise the untrimmed text and the target
        // language's STT code go to the TtsPlayer singleton.
        if (translateResultText.getText() != null && !"".equals(translateResultText.getText().toString().trim())) {
            TtsPlayer.getInstance().speak(RealTimeVoiceTranslateActivity.this,
                    translateResultText.getText().toString(), translatorLayout.getTargetLanguage().getSttLanguageCode());
        }
    }

    private void showGuide() {
        final HighlightOptions overlay = new HighlightOptions.Builder().setOnHighlightDrewListener(new OnHighlightDrewListener() {
            @Override
            public void onHighlightDrew(Canvas canvas, RectF rectF) {
                // The display width in pixels becomes the right edge of the cut-out rectangle.
                WindowManager wm = RealTimeVoiceTranslateActivity.this.getWindowManager();
                int width = 0;
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                width = metrics.widthPixels;
                Paint paint = new Paint();
                paint.setColor(Color.parseColor("#FFFFFFFF"));
                paint.setStyle(Paint.Style.FILL);
                // DST_OUT with an opaque source erases the overlay wherever this paint draws, so
                // the shapes below become see-through holes.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                // The radius r is centerX minus left plus 20, meaning half the highlight width
                // plus 20 px. For left 900 and right 1000 at centre y 100, r is 70. The rectangle
                // then spans x 950 to the screen width and y 30 to 170, and together with the
                // circle forms a hole open to the right.
                canvas.drawRect(rectF.centerX(), rectF.centerY() - (rectF.centerX() - rectF.left + 20), width, rectF.centerY() + (rectF.centerX() - rectF.left + 20), paint);
                canvas.drawCircle(rectF.centerX(),
                        rectF.centerY(),
                        rectF.centerX() - rectF.left + 20,
                        paint);
                //draw line
                Paint linePaint = new Paint();
                linePaint.setColor(Color.parseColor("#4ba69c"));
                // lineX is the circle's left edge, centerX minus r, which equals rectF.left minus
                // 20. In the example it is 880, so the 10 px thick line runs left to 830.
                float lineX = rectF.centerX() - (rectF.centerX() - rectF.left + 20);
                float lineY = rectF.centerY();
                float lineLen = 50;
                linePaint.setStrokeWidth(10);
                canvas.drawLine(lineX, lineY, lineX - lineLen, lineY, linePaint);
                //draw small circle
                Paint smallCircle = new Paint();
                smallCircle.setColor(Color.parseColor("#4ba69c"));
                float circleRadius = 10;
                // The dot's centre is 50 + 10 − 1 px left of lineX, which makes it overlap the
                // line's end by 1 px. With lineX 880 the centre is 821 and the dot spans 811 to
                // 831.
                canvas.drawCircle(lineX - lineLen - circleRadius + 1, rectF.centerY(), circleRadius, smallCircle);
                String text = RealTimeVoiceTranslateActivity.this.getResources().getString(evratix.android.utility.R.string.realtimesttsetting_guideLabel);
                TextPaint textPaint = new TextPaint();
                textPaint.setStrokeWidth(4);
                textPaint.setTextSize(60);
                textPaint.setColor(Color.WHITE);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
                Rect rect = new Rect();
                // Measures the label as a single line; only its width is used below, to size the
                // wrapped layout and to place it.
                textPaint.getTextBounds(text, 0, text.length(), rect);
                final Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
                int baseline = (fontMetrics.bottom - fontMetrics.top) / 2;
                int startY = fontMetrics.top;
                // The layout is half the single-line width plus 60 px wide, so the label wraps
                // onto roughly two lines. A 600 px label gets a 360 px wide layout.
                final StaticLayout staticLayout = new StaticLayout(text, textPaint, rect.width() / 2 + 60, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                // Moves the canvas origin so the layout draws at x = left − 90 − textWidth/4 − 60
                // and y = top − 20. For left 900 and a 600 px label, x is 600.
                canvas.translate((int) rectF.left - 20 - 50 - 20 - rect.width() / 4 - 60, rectF.top - 20);
                staticLayout.draw(canvas);
            }
        }).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks for null because guideController is assigned only after these options are
                // built; a tap on the highlight removes the guide.
                if (RealTimeVoiceTranslateActivity.this.guideController != null)
                    RealTimeVoiceTranslateActivity.this.guideController.remove();
            }
        }).build();
        // The page highlights settingsButton with a circle and uses the overlay options above. The
        // label names this guide to NewbieGuide, and setEverywhereCancelable(true) lets a tap
        // anywhere dismiss it.
        guideController = NewbieGuide.with(this).setLabel("guide_realtime_setting").addGuidePage(
                GuidePage.newInstance().addHighLight(settingsButton, HighLight.Shape.CIRCLE, 0, 0, overlay).setEverywhereCancelable(true)).build();
        guideController.show();
    }
}

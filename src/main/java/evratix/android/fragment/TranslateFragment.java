/*
 * Runs translations through the presenter, which asks this fragment for the language codes and
 * answers through its view methods. translate writes the text into the input box because
 * getTargetLanguageCode reads the box, not the argument, to pick the target. Text that arrives
 * before the view exists waits in the fragment arguments until onViewCreated. Streams end and the
 * presenter detaches in onDestroyView, while the fragment object itself may live on and build a
 * new view.
 */
package evratix.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.microsoft.xiaoicesdk.ocrtranslator.gateway.ui.XIOCRActivity;

import evratix.android.activity.R;
import evratix.android.module.translate.result.TranslateResult;
import evratix.android.mvp.contract.TranslateContract;
import evratix.android.mvp.presenter.TranslatePresenterImpl;
import evratix.android.utility.PermissionHelper;
import evratix.android.utility.TextUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The home page's translate tab (HomepageActivity tab 1): translates the typed text through
 * TranslatePresenterImpl, and opens voice translation and picture (OCR) translation once their
 * permissions are granted (AudioCameraPermissionHelper). The source language is detected ("unk")
 * unless a caller sets both languages; the target follows the text: Chinese text goes to English,
 * any other to Chinese.
 */
@RuntimePermissions
public class TranslateFragment extends BaseFragment implements TranslateContract.TranslateView {
    /**
     * The activity is started by class name, not by class reference. If no activity of this name
     * exists in the app, startActivity throws ActivityNotFoundException.
     */
    private static final String VOICE_TRANSLATE_ACTIVITY = "evratix.android.module.voicetranslate.activity.VoiceTranslateActivity";

    private EditText inputText;
    private TextView resultText;

    /**
     * "unk" asks for the language to be detected. setLanguagesAndQuery returns to it when given an
     * empty source.
     */
    private String sourceCode = "unk";
    /**
     * null means the target is chosen from the text in the input box, each time it is asked for.
     */
    private String targetCode = null;
    /**
     * Emits once per view in onDestroyView; streams bound through bindRxLifeCycle end then, so no
     * result reaches a destroyed view.
     */
    private final PublishSubject<Object> destroyed = PublishSubject.create();
    /**
     * Created with the fragment and kept across view recreations: attached in each onCreateView
     * and detached in each onDestroyView.
     */
    private final TranslatePresenterImpl presenter = new TranslatePresenterImpl();

    public static TranslateFragment newInstance(String query) {
        TranslateFragment fragment = new TranslateFragment();
        Bundle args = new Bundle();
        // Read back in onViewCreated, so the query is translated as soon as the tab's view exists.
        args.putString("query", query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_translate, container, false);
        inputText = (EditText) view.findViewById(R.id.et_translate_input);
        resultText = (TextView) view.findViewById(R.id.tv_translate_result);
        // Attached before any click or onViewCreated translation can reach the presenter.
        presenter.attachView(this);
        view.findViewById(R.id.btn_translate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the raw text; translate trims it and sends no request for whitespace-only
                // input.
                translate(inputText.getText().toString());
            }
        });
        view.findViewById(R.id.btn_translate_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the permission helper; startVoiceTranslate runs only once
                // RECORD_AUDIO is granted.
                AudioCameraPermissionHelper.requestAudioPermission(TranslateFragment.this);
            }
        });
        view.findViewById(R.id.btn_translate_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioCameraPermissionHelper.requestCameraPermission(TranslateFragment.this);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A text handed over before the view existed (newInstance, translate) is translated now.
        String query = getArguments() == null ? null : getArguments().getString("query");
        // The argument is not removed after use, so a view recreated later translates the same
        // text again.
        if (!TextUtils.isEmpty(query)) {
            translate(query);
        }
    }

    @Override
    protected void onFirstVisible() {
    }

    @Override
    public void onDestroyView() {
        destroyed.onNext(Boolean.TRUE);
        presenter.detachView();
        super.onDestroyView();
    }

    /** Shows the text in the input and translates it; empty text clears the result. */
    public void translate(String query) {
        // inputText is null when no view has been created yet.
        if (inputText == null) {
            // No view yet: the text is translated once the view is created.
            Bundle args = getArguments() == null ? new Bundle() : getArguments();
            // Existing arguments are reused so their other keys survive. setArguments is called
            // only when there were none, because it can fail once the fragment is active.
            args.putString("query", query);
            if (getArguments() == null) setArguments(args);
            return;
        }
        // Written to the box first, because getTargetLanguageCode reads the box to pick the
        // target.
        inputText.setText(query);
        // Example: null or "  " clears the result and sends no request, while "  hello " is sent
        // as "hello".
        if (query == null || query.trim().isEmpty()) {
            resultText.setText("");
            return;
        }
        // Here this only puts the loading text in the result view, which showResult or showError
        // then overwrites.
        showLoadingDialog();
        presenter.getTranslate(query.trim());
    }

    /** Translates the text from one language to another, as the quick search asks. */
    public void setLanguagesAndQuery(String query, String langFrom, String langTo) {
        // A null or empty source falls back to detection, and a null or empty target returns to
        // choosing by text. For example, langFrom "" and langTo "en" give source "unk" and target
        // "en", whatever the text.
        sourceCode = TextUtils.isEmpty(langFrom) ? "unk" : langFrom;
        targetCode = TextUtils.isEmpty(langTo) ? null : langTo;
        translate(query);
    }

    /** Leaving the tab (back key): a translation still under way is dropped. */
    public void ensureHandler() {
        // Only a request still in STATE_QUERY is cancelled; in any other state the presenter is
        // left alone.
        if (presenter.getState() == TranslatePresenterImpl.STATE_QUERY) {
            presenter.cancelRequest();
        }
        // context is not declared in this class. Both checks skip hiding the keyboard when there
        // is no view or no context.
        if (inputText != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        }
    }

    // ---- TranslateContract.TranslateView ----

    @Override
    public String getSourceLanguageCode() {
        return sourceCode;
    }

    @Override
    public String getTargetLanguageCode() {
        // A target set by setLanguagesAndQuery wins over detection from the text.
        if (targetCode != null) {
            return targetCode;
        }
        String text = inputText == null ? "" : inputText.getText().toString();
        // Chinese text goes to "en" and everything else to "zh-CHS". The check runs on each call,
        // so editing the box changes the target of the next request.
        return TextUtil.isChineseText(text) ? "en" : "zh-CHS";
    }

    @Override
    public String getSourceLanguageText() {
        return languageName(getSourceLanguageCode());
    }

    @Override
    public String getTargetLanguageText() {
        return languageName(getTargetLanguageCode());
    }

    /**
     * Compares ignoring case: "EN" and "en" both name English, and any code starting with zh, such
     * as "zh-CHS", names Chinese. Any other code is shown as the code itself.
     */
    private String languageName(String code) {
        if ("unk".equalsIgnoreCase(code)) return getString(R.string.translate_lang_auto);
        if ("en".equalsIgnoreCase(code)) return getString(R.string.translate_lang_en);
        if (code.toLowerCase().startsWith("zh")) return getString(R.string.translate_lang_zh);
        return code;
    }

    @Override
    public void cancelTranslate() {
        // Cancelling only closes the loading state here; the presenter does the cancelling.
        dismissLoadingDialog();
    }

    @Override
    public void showResult(TranslateResult result) {
        // A missing result, or one without translatedText, shows the no-result message instead of
        // a blank view.
        if (result == null || result.translatedText == null) {
            resultText.setText(R.string.translate_no_result);
        } else {
            resultText.setText(result.translatedText);
        }
    }

    @Override
    public void showError(Throwable e) {
        // Every failure shows the same network-error string, whatever the throwable; the string
        // comes from the utility module's resources.
        resultText.setText(evratix.android.utility.R.string.NoNetworkError);
    }

    @Override
    public void complete() {
        dismissLoadingDialog();
    }

    @Override
    public void showLoadingDialog() {
        // Reports loading in the result view instead of in a dialog, and does nothing before the
        // view exists.
        if (resultText != null) resultText.setText(R.string.translate_loading);
    }

    /**
     * Nothing to close, since no dialog is shown; the loading text stays until the next result or
     * error replaces it.
     */
    @Override
    public void dismissLoadingDialog() {
    }

    @Override
    public void toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public <T> ObservableTransformer<T, T> bindRxLifeCycle() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // The same takeUntil binding as BaseActivity2, but tied to the view's lifetime
                // instead of the host activity's.
                return upstream.takeUntil(destroyed);
            }
        };
    }

    // ---- voice and picture translation ----

    @NeedsPermission("android.permission.RECORD_AUDIO")
    void startVoiceTranslate() {
        Intent intent = new Intent();
        // The class name is resolved against this app through context, and no extras are passed.
        intent.setClassName(context, VOICE_TRANSLATE_ACTIVITY);
        startActivity(intent);
    }

    @NeedsPermission("android.permission.CAMERA")
    void startOcrTranslate() {
        // Opens the SDK's OCR activity with no extras.
        startActivity(new Intent(context, XIOCRActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the request code and grant results to the same helper that made the request,
        // after the superclass has handled them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AudioCameraPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @OnShowRationale("android.permission.RECORD_AUDIO")
    void showAudioRationale(final PermissionRequest request) {
        showRationale(R.string.translate_audio_rationale, request);
    }

    @OnShowRationale("android.permission.CAMERA")
    void showCameraRationale(final PermissionRequest request) {
        showRationale(R.string.translate_camera_rationale, request);
    }

    /**
     * OK lets the pending request ask the system again; Cancel cancels it, which leads to the
     * denied handler below.
     */
    private void showRationale(int message, final PermissionRequest request) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        request.cancel();
                    }
                }).show();
    }

    @OnPermissionDenied("android.permission.RECORD_AUDIO")
    void onAudioPermissionDenied() {
        // Both denials show the same toast, and the next tap on the button asks again.
        toast(getString(R.string.translate_permission_denied));
    }

    @OnPermissionDenied("android.permission.CAMERA")
    void onCameraPermissionDenied() {
        toast(getString(R.string.translate_permission_denied));
    }

    @OnNeverAskAgain("android.permission.RECORD_AUDIO")
    void onAudioNeverAskAgain() {
        // After never-ask-again the system no longer shows the prompt, so the user is sent to a
        // settings screen to grant the permission there.
        PermissionHelper.openMiuiPermissionSettings(getActivity());
    }

    @OnNeverAskAgain("android.permission.CAMERA")
    void onCameraNeverAskAgain() {
        PermissionHelper.openMiuiPermissionSettings(getActivity());
    }
}

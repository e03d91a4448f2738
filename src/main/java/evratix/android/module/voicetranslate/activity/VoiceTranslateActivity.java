/*
 * Hosts the voice translation screen: a chat-style history list, a source and target language bar,
 * and a hold-to-record panel. The panel's state callbacks hand recording, translating and
 * cancelling to TranslatePresenter, and the presenter answers through the View2 callbacks here
 * (showHistory, showResult, showError, refreshHistory and the recording hooks). The recognizer is
 * created lazily by showRecordingStarted, run on a background thread against a fixed audio file,
 * and released and nulled by hideLoading. Long-clicking a history item stores its position in
 * selectedPosition, which the popup menu's delete and the later refreshHistory both read, so these
 * must stay paired.
 */
package evratix.android.module.voicetranslate.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.base.BaseActivity2;
import evratix.android.base.contract.MvpContract;
import evratix.android.dictionary.history.LanguageHistory;
import evratix.android.dictionary.history.LanguageHistorySection;
import evratix.android.dictionary.history.TranslateHistoryManager;
import evratix.android.module.speech.TtsPlayer;
import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.module.voicetranslate.adapter.VoiceTranslateHistoryAdapter;
import evratix.android.module.voicetranslate.contract.TranslateContract2;
import evratix.android.module.voicetranslate.presenter.TranslatePresenter;
import evratix.android.module.voicetranslate.entity.VoiceTranslateBean;
import evratix.android.module.voicetranslate.entity.VoiceTranslateParser;
import evratix.android.module.voicetranslate.view.ChainToast;
import evratix.android.module.voicetranslate.view.LanguageHistorySheet;
import evratix.android.utility.ClipboardUtils;
import evratix.android.utility.R;
import evratix.android.utility.ShareHelper;
import evratix.android.utility.StatusBarUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.microsoft.translating.defaulttranslator.widget.waveview.XIVoiceLinePanel;
import com.microsoft.xiaoicesdk.translating.core.base.e.e_2;
import com.microsoft.xiaoicesdk.translating.core.base.e.f_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.PopupMenuView;

public class VoiceTranslateActivity extends BaseActivity2 implements TranslateContract2.View2, BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemLongClickListener {
    private RelativeLayout backLayout;
    private TextView sourceLanguageView; // 原语言
    private TextView targetLanguageView; // 目标语言
    private ImageView languageSwitcher; // 切换语言按钮
    private RecyclerView historyList;// 历史记录内容区
    private XIVoiceLinePanel voiceLinePanel;// 录音按钮

    private TranslatePresenter presenter;
    private LinearLayout rootLayout;
    private VoiceTranslateHistoryAdapter adapter;
    private LinearLayoutManager layoutManager;
    private BottomSheetLayout bottomSheet;
    private ChainToast messageBar; // 提示消息
    private PopupMenuView popupMenu;
    /**
     * Target file for the recorder, filled in by initData under the app-specific external files
     * directory; showRecordingStarted passes it to the recognizer on each recording.
     */
    String audioFilePath = "";
    /**
     * Adapter position of the last long-clicked item; read by the popup delete action and by
     * refreshHistory to remove the same row. Appending new results does not shift it, since they
     * go at the end.
     */
    private int selectedPosition = 0;

    @Override
    public void showError(Throwable throwable) {
        // Runs before the null check, so the panel is reset even when the throwable is null or has
        // no message; in that case nothing is shown to the user.
        voiceLinePanel.a(); // 终止录音状态
        if(throwable != null && !TextUtils.isEmpty(throwable.getMessage())){
            // Only the two exact message strings get the persistent message bar; any other
            // message, such as a raw exception text, falls back to a generic toast.
            switch (throwable.getMessage()) {
                case "ERROR_NO_NET":
                    messageBar.setMessage(this, getResources().getString(R.string.voice_translate_no_net))
                            .setCountDownStyle(-1 ,0)
                            .show();
                    break;
                case "ERROR_NO_RESULT":
                    messageBar.setMessage(this, getResources().getString(R.string.voice_translate_no_result))
                            .setCountDownStyle(-1 ,0)
                            .show();
                    break;
                default:
                    toast(getResources().getString(R.string.NoNetworkError));
                    break;
            }
        }
    }

    @Override
    public void complete() {

    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void initViews() {
        // Status bar tinting is skipped entirely when the application flag is off, leaving the
        // platform default.
        if (BingDictionaryApplication.supportsStatusBarTint) {
            StatusBarUtil.setStatusBarColorWithAlpha(VoiceTranslateActivity.this, getResources().getColor(R.color.white), 0);
            StatusBarUtil.setMiuiStatusBarDarkMode(getWindow(), true);
        }
        popupMenu = new PopupMenuView(this, evratix.android.activity.R.menu.menu_popup_historylistview, new MenuBuilder(this));
        popupMenu.setSites(new int[]{3, 0});
        rootLayout = (LinearLayout)ViewUtils.findActivityView(this,evratix.android.activity.R.id.ll_root);
        backLayout = (RelativeLayout)findViewById(evratix.android.activity.R.id.rl_back);
        historyList = (RecyclerView)findViewById(evratix.android.activity.R.id.rv_translate_history);
        sourceLanguageView = (TextView)ViewUtils.findActivityView(this,evratix.android.activity.R.id.tv_language_source);
        targetLanguageView = (TextView)ViewUtils.findActivityView(this,evratix.android.activity.R.id.tv_language_target);
        languageSwitcher = (ImageView)ViewUtils.findActivityView(this,evratix.android.activity.R.id.iv_language_switcher);
        voiceLinePanel = (XIVoiceLinePanel)ViewUtils.findActivityView(this,evratix.android.activity.R.id.xi_voicelinepanel);
        bottomSheet= (BottomSheetLayout)super.findViewById(evratix.android.activity.R.id.bottomSheet);
        // The bottom sheet is the container that showLanguagePicker shows its language sheet into,
        // by this same view id.
        bottomSheet.setPeekOnDismiss(true);
    }

    @Override
    protected int getLayoutId() {
        return evratix.android.activity.R.layout.activity_voice_translate;
    }

    @Override
    protected MvpContract.MvpPresenter<? extends MvpContract.MvpView> getPresenter() {
        // The presenter is created here and kept in a field, because initData, the panel callbacks
        // and the click handlers all call it directly.
        presenter= new TranslatePresenter();
        return presenter;
    }

    @Override
    protected void initData() {
        adapter =  new VoiceTranslateHistoryAdapter();
        adapter.setOnItemLongClickListener(this);
        adapter.setOnItemChildClickListener(this);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        // historyList must already have been found by initViews, or this line fails with a null
        // reference.
        historyList.setLayoutManager(layoutManager);
        // Loading is triggered before the adapter is attached; showHistory attaches it when the
        // presenter delivers data.
        presenter.loadHistory();// 加载历史记录和语言
        // Every recording overwrites the same file name, so only the latest audio is kept on disk.
        audioFilePath = getExternalFilesDir(null).getAbsolutePath() + "/voice_translate.wav";
        // Options are built once and reused each time showRecordingStarted creates a new
        // recognizer; they carry recognizerListener, so that field must be initialised before this
        // runs.
        recognizerOptions = new e_2.a_2()
                .a(recognizerListener) // 录音出错回调
                .a(true)
                .a();
        messageBar = new ChainToast();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void configViews() {
        voiceLinePanel.setNeedTimeOut(15);
        voiceLinePanel.setAutoReset(false);
        voiceLinePanel.setAnimationSource(new XIVoiceLinePanel.a_2() {
            @Override
            public int a() {
                // While no recognizer exists, for example before the first recording or after
                // hideLoading, the panel is given 0 instead of a value from the recognizer.
                return recognizer != null ? recognizer.f() : 0;
            }
        });
        voiceLinePanel.setOnStatesChangedListener(new XIVoiceLinePanel.b_2() {
            @Override
            public void a() { // 开始录音
                presenter.startRecording();
            }

            @Override
            public void b() { // 结束录音并翻译
                // trackLanguages runs right after this and reads the two language views, so the
                // logged pair is whatever the bar shows at release time.
                presenter.translate();
                trackLanguages();
            }

            @Override
            public void a(int countdown) { // 录音时长倒计时
                // Only values of 3 or less reach the message bar, so the user sees just the final
                // part of the countdown, for example 3, 2, 1.
                if (countdown <= 3) {
                    messageBar.setMessage(VoiceTranslateActivity.this, countdown + "")
                            .setCountDownStyle(-1 ,0)
                            .show();
                }
            }

            @Override
            public void onCancel() { // 取消录音
                presenter.cancelRecording();
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VoiceTranslateActivity.this.finish();
            }
        });

        sourceLanguageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the full picker list from the parser's source table, indexing by
                // 0..size-1; this expects the SparseArray keys to run contiguously from 0, because
                // get(i) looks up by key, not by index.
                List<LanguageHistory> source = new ArrayList<>();
                SparseArray<String> languageList = VoiceTranslateParser.getSourceList();
                for(int i=0;i<languageList.size();i++){
                    LanguageHistory langHistory = new LanguageHistory();
                    langHistory.setName(languageList.get(i));
                    langHistory.setType(LanguageHistory.TYPE_SOURCE);
                    source.add(langHistory);
                }

                // Recent source languages are loaded separately so the picker can show them in
                // their own section above the full list.
                List<LanguageHistory> recent = TranslateHistoryManager.loadHistory(LanguageHistory.TYPE_SOURCE, LanguageHistory.METHOD_SECOND);
                showLanguagePicker(recent, source);
            }
        });

        targetLanguageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the source picker but with the target table and TYPE_TARGET, so a choice
                // in this sheet lands in the target view.
                List<LanguageHistory> target = new ArrayList<>();
                SparseArray<String> languageList = VoiceTranslateParser.getTargetList();
                for(int i=0;i<languageList.size();i++){
                    LanguageHistory langHistory = new LanguageHistory();
                    langHistory.setName(languageList.get(i));
                    langHistory.setType(LanguageHistory.TYPE_TARGET);
                    target.add(langHistory);
                }

                List<LanguageHistory> recent = TranslateHistoryManager.loadHistory(LanguageHistory.TYPE_TARGET, LanguageHistory.METHOD_SECOND);
                showLanguagePicker(recent, target);
            }
        });

        languageSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sourceName = sourceLanguageView.getText().toString();
                String targetName = targetLanguageView.getText().toString();

                // Swapping is allowed only if each name is valid on the other side; for example, a
                // target that the source table does not contain would leave an unusable source
                // after the swap, so the click is ignored.
                if (!VoiceTranslateParser.inSourceList(targetName) || !VoiceTranslateParser.inTargetList(sourceName)) { // 保证双向翻译能够执行
                    return;
                }
                // Equal non-empty names would swap to the same pair, so nothing is saved or
                // changed.
                if( !sourceName.isEmpty() && sourceName.equals(targetName)) {
                    return;
                }

                // The pair is saved in its pre-swap order, before the two views exchange texts.
                TranslateHistoryManager.saveLanguagePair(sourceName, targetName, LanguageHistory.METHOD_SECOND);

                sourceLanguageView.setText(targetName);
                targetLanguageView.setText(sourceName);
            }
        });

        popupMenu.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int position, OptionMenu menu) {
                popupMenu.dismiss();

                // Deletes whichever item was last long-clicked; the presenter is expected to call
                // refreshHistory afterwards, which removes the row at the same position.
                presenter.deleteTranslation(adapter.getData().get(selectedPosition));
                UmengEvents.logEvent(null, VoiceTranslateActivity.this, UmengEvents.voiceTransResultDelete);
                return true;
            }
        });
    }

    @Override
    public void showHistory(List<VoiceTranslateBean> chats, List<LanguageHistory> recentLanguages) {
        // The data is replaced, not merged, so a second call discards rows added by showResult.
        adapter.setNewData(chats);
        historyList.setAdapter(adapter);
        if (adapter.getItemCount() > 0) {
            // Jumps without animation to the newest entry at the bottom; for example, with 5 chats
            // it shows position 4 at the top offset 0.
            layoutManager.scrollToPositionWithOffset(adapter.getItemCount() -1, 0);
        }
        // Each matching entry overwrites the view text, so the last source-typed and last
        // target-typed entries in the list win; entries of any other type are ignored.
        for (LanguageHistory language : recentLanguages) {
            if (language.getType() == LanguageHistory.TYPE_SOURCE) {
                sourceLanguageView.setText(language.getName());
            } else if (language.getType() == LanguageHistory.TYPE_TARGET) {
                targetLanguageView.setText(language.getName());
            }
        }
    }

    /**
     * 弹出语言选择列表
     */
    private void showLanguagePicker(List<LanguageHistory> recentLanguages, List<LanguageHistory> languages) {
        LanguageHistorySheet pickerSheet = new LanguageHistorySheet();
        pickerSheet.setLanguages(recentLanguages, languages);
        pickerSheet.setOnLanguageSelectedListener(new LanguageHistorySheet.OnLanguageSelectedListener() {
            @Override
            public void onLanguageSelected(LanguageHistorySection section) {
                LanguageHistory history = section.t;

                // Recency is updated before the view text changes, so the next picker opening
                // lists this language among the recent ones.
                TranslateHistoryManager.updateHistory(history, LanguageHistory.METHOD_SECOND);
                if (history.getType() == LanguageHistory.TYPE_SOURCE) {
                    sourceLanguageView.setText(history.getName());
                } else {
                    targetLanguageView.setText(history.getName());
                }
                if (bottomSheet.isSheetShowing()) {
                    bottomSheet.dismissSheet();
                }
            }
        });
        pickerSheet.show(getSupportFragmentManager(), evratix.android.activity.R.id.bottomSheet);
    }

    @Override
    public void showResult(VoiceTranslateBean chat) {
        voiceLinePanel.a(); // 终止录音状态
        // The new result is appended at the end, so positions of existing rows, and
        // selectedPosition, stay valid.
        adapter.addData(chat);
        if (adapter.getItemCount() > 0) {
            historyList.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void refreshHistory() {
        adapter.remove(selectedPosition);
    }

    @Override
    public void showLoading() { }

    @Override
    public void showRecordingStarted() {
        // The first recording creates the recognizer from the stored options; later ones reuse it
        // and only call d() on it.
        if (recognizer == null) {
            recognizer = com.microsoft.xiaoicesdk.translating.core.base.e.d_2.a(VoiceTranslateActivity.this).a(recognizerOptions);
        } else {
            recognizer.d();
        }
        // The recognizer calls run off the main thread; the field is read again inside run, so if
        // hideLoading nulls it first, these calls see null.
        new Thread() {
            @Override
            public void run() {
                recognizer.a(audioFilePath);
                recognizer.a();
                recognizer.b();
            }
        }.start();
    }

    @Override
    public void hideLoading() {
        voiceLinePanel.a(); // 终止录音状态
        if(recognizer != null){
            // Releases the recognizer and nulls the field, so the next showRecordingStarted builds
            // a fresh one and the panel's animation source falls back to 0.
            recognizer.c();
            recognizer.e();
            recognizer = null;
        }
    }

    @Override
    public String getSourceCode() {
        // The view holds the display name; the parser maps it to the code the presenter sends for
        // translation.
        return VoiceTranslateParser.getSourceLanguageCode(sourceLanguageView.getText().toString());
    }

    @Override
    public String getTargetCode() {
        return VoiceTranslateParser.getTargetLanguageCode(targetLanguageView.getText().toString());
    }

    @Override
    public String getSourceLanguage() {
        return sourceLanguageView.getText().toString();
    }

    @Override
    public String getTargetLanguage() {
        return targetLanguageView.getText().toString();
    }

    @Override
    public void showShareLink(String subject, String url) {
        // Shares through ShareHelper with a fixed app title, the given subject and the link the
        // presenter produced.
        ShareHelper.shareWebPage(this, "演示程序", subject, url);
    }

    @Override
    protected void onDestroy() {
        // The message bar is cancelled before the base teardown so it does not outlive the
        // activity.
        messageBar.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // Stored for the popup menu, which reads it when the user confirms deletion.
        selectedPosition = position;
        popupMenu.show(view);
        return false;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The bean is looked up by position in the adapter's current data; the clicked child view
        // id then picks the action.
        VoiceTranslateBean bean = this.adapter.getData().get(position);
        switch (view.getId()) {
            case evratix.android.activity.R.id.iv_copy:
                // A null result text is copied as an empty string; the same text is also kept in
                // PersonalizationSettings.clipboardData.
                String text = bean.getResultText() != null ? bean.getResultText() : "";
                ClipboardUtils.copyText(text, this);
                PersonalizationSettings.clipboardData = text;
                toast(getResources().getString(R.string.translate_copy_));
                UmengEvents.logEvent(null, this, UmengEvents.voiceTransResultCopy);
                break;
            case evratix.android.activity.R.id.iv_share:
                presenter.shareTranslation(bean);
                UmengEvents.logEvent(null, this, UmengEvents.voiceTransResultShare);
                break;
            case evratix.android.activity.R.id.iv_magnify:
                Intent intent = new Intent(this, TranslateFullScreenActivity.class);
                // The whole bean is passed under the "data" key for the full-screen screen to
                // read.
                intent.putExtra("data", bean);
                startActivity(intent);
                UmengEvents.logEvent(null, this, UmengEvents.voiceTransResultFullScreen);
                break;
            case evratix.android.activity.R.id.iv_voice:
                String speak_text = bean.getResultText() != null ? bean.getResultText() : "";
                // Speaks the result text using the bean's result code as the language, with the
                // application context rather than this activity.
                TtsPlayer.getInstance().speak(BingDictionaryApplication.getAppContext(), speak_text, bean.getResultCode());
                UmengEvents.logEvent(null, this, UmengEvents.voiceTransResultPronounce);
                break;
        }
    }

    // 录音
    private e_2 recognizerOptions;
    /**
     * Created on demand by showRecordingStarted and cleared by hideLoading; it is touched from
     * both the main thread and the recording thread.
     */
    private com.microsoft.xiaoicesdk.translating.core.base.e.a_2 recognizer;
    com.microsoft.xiaoicesdk.translating.core.base.e.a.a_2.b_2 recognizerListener =
            new com.microsoft.xiaoicesdk.translating.core.base.e.a.a_2.b_2() {
                @Override
                public void a(f_2 speechError) {
                    // A permission failure gets its own toast; every other error value gets the
                    // same generic toast.
                    if (speechError.a() == f_2.a_2.NO_PERMISSION) {
                        toast("录音失败，可能是没有给权限");
                    } else {
                        toast("发生了未知错误");
                    }
                }
            };

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen cancels any recording in progress through the presenter, so the
        // recognizer does not keep recording in the background.
        presenter.cancelRecording();
    }

    private void trackLanguages() {
        // Logs the display names, not the codes, of the pair shown in the bar when a translation
        // is started.
        HashMap<String, String> dict = new HashMap();
        dict.put("sourceLanguage", sourceLanguageView.getText().toString());
        dict.put("targetLanguage", targetLanguageView.getText().toString());

        UmengEvents.logNetworkEvent(this, UmengEvents.voiceTransStartTranslate, dict);
    }
}

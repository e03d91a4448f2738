/*
 * Defines the screen side of the voice translation flow that the presenter drives. The presenter
 * reads the language codes from the view, starts and stops recording through showRecordingStarted
 * and hideLoading, and then shows progress and the stored result. The recording file is written
 * only in hideLoading, so it must run before the recording is sent.
 */
package evratix.android.module.voicetranslate.contract;

import evratix.android.dictionary.history.LanguageHistory;
import evratix.android.module.voicetranslate.entity.VoiceTranslateBean;

import java.util.List;

/**
 * The voice translation screen (VoiceTranslateActivity) as its presenter (TranslatePresenter)
 * sees it.
 */
public interface TranslateContract2 {

    /**
     * Also inherits showShareLink, so this screen can open the share pad for a translation.
     */
    interface View2 extends VoiceTranslateContract.ShareView {
        /** The stored translations, oldest first, and the newest source and target language chosen. */
        void showHistory(List<VoiceTranslateBean> chats, List<LanguageHistory> recentLanguages);

        /** A new translation, already stored. */
        void showResult(VoiceTranslateBean chat);

        /** The translation picked for deletion was deleted. */
        void refreshHistory();

        /** A recording was sent for recognition and translation. */
        void showLoading();

        /** Starts recording the microphone. */
        void showRecordingStarted();

        /** Ends the recording (written to the recording file) and frees the microphone. */
        void hideLoading();

        /** Speech locale of the source language, e.g. "zh-CN". */
        String getSourceCode();

        /** Translation code of the target language, e.g. "en". */
        String getTargetCode();

        String getSourceLanguage();

        String getTargetLanguage();
    }
}

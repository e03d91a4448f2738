/*
 * Groups the views that can share a translation result, each of which must be able to show a share
 * link.
 */
package evratix.android.module.voicetranslate.contract;

import evratix.android.base.contract.MvpContract;

/**
 * The roles of the translation result screens that share a result.
 */
public interface VoiceTranslateContract {

    /**
     * An MVP view, so it is driven by a presenter.
     */
    interface ShareView extends MvpContract.MvpView {
        /** Opens the share pad for the page shareLink, with the description beside it. */
        void showShareLink(String shareLink, String description);
    }
}

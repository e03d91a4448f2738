/*
 * Wires a back control to finish the given translator screen, which closes it without any other
 * cleanup here.
 */
package evratix.android.module.translator.activity;

import android.view.View;

/** The top bar's back: closes the screen. */
class BackClickListener implements View.OnClickListener {
    private final TranslatorHomeActivity activity;

    BackClickListener(TranslatorHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}

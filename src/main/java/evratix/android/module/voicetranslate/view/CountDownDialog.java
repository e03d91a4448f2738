/*
 * Dialog whose content is the toast_count_down layout, with setMessage updating its single text
 * view.
 */
package evratix.android.module.voicetranslate.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.R;

public class CountDownDialog extends Dialog {

    private TextView textView;

    public CountDownDialog(Context context) {
        // Theme 0 makes Dialog use its default theme.
        this(context,0);
    }

    public CountDownDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    private void initView() {
        // Inflated without a parent, then cached so setMessage can change the text after
        // construction.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.toast_count_down,null,false);
        textView = (TextView) layout.findViewById(R.id.tv_count_down);
        setContentView(layout);
    }

    public void setMessage(String message){
        textView.setText(message);
    }

    @Override
    public void dismiss() {
        // Dismissing a dialog that is not showing does nothing instead of reaching Dialog.dismiss.
        if (isShowing()){
            super.dismiss();
        }

    }
}

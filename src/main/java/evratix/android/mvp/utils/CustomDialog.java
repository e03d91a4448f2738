/*
 * Dialog that shows a text message with a close icon, using the dialog_record_failed layout. Only
 * the three-argument constructor stores the message; the other constructors leave mContent null.
 */
package evratix.android.mvp.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.activity.R;

public class CustomDialog extends Dialog {

    private String mContent;
    private Context mContext;

    private ImageView iv_close;
    private TextView contentTxt;

    public CustomDialog(@NonNull Context context, int themeResId, String content) {
        super(context, themeResId);
        mContext = context;
        mContent = content;

    }

    public CustomDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    public CustomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;

    }

    protected CustomDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The lookups below find views only after the layout is set, so this call must come first.
        setContentView(R.layout.dialog_record_failed);

        contentTxt = (TextView) findViewById(R.id.tv_content);
        contentTxt.setText(mContent);

        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.this.dismiss();
            }
        });

        // Touching outside does not close the dialog; the close icon or a cancel still can.
        setCanceledOnTouchOutside(false);
    }

}

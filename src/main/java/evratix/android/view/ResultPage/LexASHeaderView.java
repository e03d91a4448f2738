/*
 * A list header that shows, in a single TextView, the string passed at construction. setupViews
 * inflates the header layout into this view, binds the TextView through ButterKnife and then
 * writes the stored text into it.
 */
package evratix.android.view.ResultPage;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.view.BaseLinearView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class LexASHeaderView extends BaseLinearView {
    @BindView(R.id.tv_clipboard_content)
    TextView tv_contents;

    private String text;

    public LexASHeaderView(Context context) {
        super(context);
    }

    public LexASHeaderView(Context context, String text) {
        super(context);
        this.text = text;
    }


    @Override
    public void setupViews(Context context) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.query_listview_header, this);
        ButterKnife.bind(view);
        // This must follow the bind call, because tv_contents is null until the binding assigns
        // it.
        tv_contents.setText(text);
    }
}

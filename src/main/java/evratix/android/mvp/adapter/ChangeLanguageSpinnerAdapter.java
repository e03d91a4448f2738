/*
 * Serves one list to both spinner views: the closed spinner inflates spinner_main and the
 * drop-down inflates spinner_item, and one bind method fills android.R.id.text1 in both. The list
 * is kept by reference, not copied, so changes to it appear after notifyDataSetChanged.
 */
package evratix.android.mvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.mvp.entity.QuickSearchLangBean;

import java.util.ArrayList;

/**
 * Spinner of the quick search's language pairs, each shown by its display text.
 */
public class ChangeLanguageSpinnerAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<QuickSearchLangBean> langBeans;

    public ChangeLanguageSpinnerAdapter(Context context, ArrayList<QuickSearchLangBean> langBeans) {
        this.context = context;
        this.langBeans = langBeans;
    }

    @Override
    public int getCount() {
        return langBeans.size();
    }

    @Override
    public QuickSearchLangBean getItem(int position) {
        return langBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when the list is reordered or shrunk.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, R.layout.spinner_main);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, R.layout.spinner_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        // Recycled views are reused without inflating; both layouts need a TextView with id
        // android.R.id.text1, or the lookup and cast fail.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(langBeans.get(position).getDisplayText());
        return convertView;
    }
}

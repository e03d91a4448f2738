/*
 * Shows a list of string-to-integer map entries as rows of headwords, using only each entry's key;
 * the integer value is never displayed. Rows are inflated from oeword_roundfinish_item and reuse a
 * holder tag when recycled. The constructor also fetches the NotebookManager and QueryManager
 * singletons from the application context, storing the first in a static field shared by all
 * instances.
 */
package evratix.android.module.wordchallenge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.widget.NotebookManager;
import evratix.android.query.QueryManager;

import java.util.ArrayList;
import java.util.Map;

public class RoundFinishAdapter extends BaseAdapter {

    private Context context = null;
    private ArrayList<Map.Entry<String, Integer>> entries = null;
    private QueryManager queryManager = null;

    /**
     * Static, so each new adapter overwrites the value every other instance sees.
     */
    private static NotebookManager wordListManager;

    static class HeadwordHolder {
        public TextView headwordView = null;

        public HeadwordHolder(TextView headwordView) {
            this.headwordView = headwordView;
        }
    }

    public RoundFinishAdapter(Context context, ArrayList<Map.Entry<String, Integer>> entries) {
        this.context = context;
        this.entries = entries;
        // The application context is passed rather than the caller's context, so these singletons
        // do not receive a context that may be shorter-lived.
        wordListManager = NotebookManager.getInstance(context.getApplicationContext());
        queryManager = QueryManager.getInstance(context.getApplicationContext());
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HeadwordHolder holder = null;

        View v = convertView;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.oeword_roundfinish_item, null);

            holder = new HeadwordHolder((TextView) v.findViewById(R.id.tv_headword));

            v.setTag(holder);
        } else {
            holder = (HeadwordHolder) v.getTag();
        }

        // Entries are read by position, so the list order is the display order.
        String headword = entries.get(position).getKey();
        holder.headwordView.setText(headword);

        return v;
    }

}

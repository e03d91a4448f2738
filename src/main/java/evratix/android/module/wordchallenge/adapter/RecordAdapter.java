/*
 * Binds a list of challenge history records to list rows. Each row shows the date, the pool name,
 * the score as a percentage and a medal image chosen by that score. A new row is inflated from
 * record_item and tagged with a holder of its four child views. Recycled rows reuse that tag, so
 * the child lookups run once per row view.
 */
package evratix.android.module.wordchallenge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.module.wordchallenge.badge.MedalImages;
import evratix.android.module.wordchallenge.data.ChallengeHistoryItem;

import java.util.List;

public class RecordAdapter extends BaseAdapter {

    private Context context = null;
    private List<ChallengeHistoryItem> records = null;

    /**
     * Caches one row's child views and is stored as that row's tag.
     */
    static class RecordHolder {
        public TextView dateTimeView = null;
        public TextView levelView = null;
        public TextView rankScoreView = null;
        public ImageView iconView = null;

        public RecordHolder(TextView dateTimeView, TextView levelView, TextView rankScoreView, ImageView iconView) {
            this.dateTimeView = dateTimeView;
            this.levelView = levelView;
            this.rankScoreView = rankScoreView;
            this.iconView = iconView;
        }
    }

    public RecordAdapter(Context context, List<ChallengeHistoryItem> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not follow records when the list changes
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RecordHolder holder = null;

        View v = convertView;

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent, so the parent does not apply the root layout params of
            // record_item.
            v = inflater.inflate(R.layout.record_item, null);

            holder = new RecordHolder(
                    (TextView) v.findViewById(R.id.tv_dateTime),
                    (TextView) v.findViewById(R.id.tv_level),
                    (TextView) v.findViewById(R.id.tv_rankScore),
                    (ImageView) v.findViewById(R.id.iv_image));


            v.setTag(holder);
        } else {
            holder = (RecordHolder) v.getTag();
        }

        ChallengeHistoryItem item = records.get(position);
        holder.dateTimeView.setText(item.date);
        holder.levelView.setText(item.poolName);
        // The score is shown with a percent sign, so 85 displays as "85%", and the same score
        // selects the medal image below.
        holder.rankScoreView.setText(String.valueOf(item.score) + "%");

        // Each bind asks MedalImages for the bitmap again rather than keeping it in the holder.
        holder.iconView.setImageBitmap(MedalImages.getMedal(item.score, context));

        return v;
    }

}

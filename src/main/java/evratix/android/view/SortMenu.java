/*
 * Popup list for picking a sort order. The constructor reads the saved index from PreferenceStore
 * under settingKey, fills a ListView through SortAdapter, and wraps it in a PopupWindow. showBelow
 * opens the list under an anchor view. A tap passes the row index to OnSortSelectedListener and
 * dismisses the popup. The menu never writes the choice back; the row highlight comes from
 * re-reading the stored preference each time a row is drawn.
 */
package evratix.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.utility.PreferenceStore;

import java.util.List;

public class SortMenu implements AdapterView.OnItemClickListener {

    private Context context;
    private PopupWindow popupWindow;
    private OnSortSelectedListener listener;
    private ListView listView;
    private List<String> items;
    /**
     * Read once in the constructor; the adapter does not use it and re-reads the preference
     * instead.
     */
    private int selectedIndex = 0;
    private PreferenceStore settings;
    private String settingKey;

    public SortMenu(Context context, List<String> items, OnSortSelectedListener listener, String settingKey) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.settingKey = settingKey;

        settings = new PreferenceStore(context);
        // The stored value must be a decimal integer string, or parseInt throws
        // NumberFormatException and the menu is never built.
        selectedIndex = Integer.parseInt(settings.getString(settingKey));

        LinearLayout menuLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.sortmenu, null);
        listView = (ListView) menuLayout.findViewById(R.id.sortmenu_container);
        listView.setAdapter(new SortAdapter(context, items));
        listView.setOnItemClickListener(this);
        popupWindow = new PopupWindow(menuLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set, as PopupWindow needs one for outside touches to dismiss
        // it; making it transparent keeps only the inflated layout visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The listener gets the row position, which matches the index into items.
        if (listener != null)
            listener.onSelected(i);
        popupWindow.dismiss();
    }

    public void setOnItemClickListener(OnSortSelectedListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public void showBelow(View refView) {
        // Shows the list 5 pixels below the left edge of refView.
        popupWindow.showAsDropDown(refView, 0, 5);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The focus and outside-touch settings are changed after the window is showing, so
        // update() is needed to apply them to it.
        popupWindow.update();
    }

    private class SortAdapter extends BaseAdapter {

        /**
         * Same list as the outer items, read in display order.
         */
        private List<String> items;
        LayoutInflater inflater;

        public SortAdapter(Context context, List<String> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int i) {
            return this.items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.sortmenu_item, null);
                holder.label = (TextView) convertView.findViewById(R.id.sortmenu_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The row whose position equals the stored setting is tinted with the navigation
            // color, and every other row uses the word color. For example, a stored "1" highlights
            // the second entry.
            if (position == Integer.parseInt(settings.getString(settingKey))) {
                holder.label.setTextColor(context.getResources().getColor(evratix.android.utility.R.color.navigation));
            } else {
                holder.label.setTextColor(context.getResources().getColor(evratix.android.utility.R.color.word));
            }

            holder.label.setText(this.items.get(position));
            // Keeping the label non-clickable lets taps reach the ListView, so onItemClick fires
            // for the row.
            holder.label.setClickable(false);

            return convertView;
        }


        private class ViewHolder {
            public TextView label;
        }
    }

    public interface OnSortSelectedListener {
        void onSelected(int index);
    }
}

/*
 * Wraps a focusable popup around a list of the given strings. The class listens to the list's
 * clicks itself and forwards only the row position to its own callback, after closing the popup.
 * The popup appears only when showAsDropDown is called.
 */
package valnevia.android.component;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import evratix.android.activity.R;

import java.util.List;

/**
 * The sort menu of the older word list page: a drop-down list of the orders it offers; a pick
 * closes the menu and reports the picked position.
 */
public class SortMenu implements AdapterView.OnItemClickListener {

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    private final PopupWindow popupWindow;
    private final OnItemClickListener listener;

    public SortMenu(Activity activity, List<String> items, OnItemClickListener listener) {
        this.listener = listener;
        LinearLayout menuLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.sortmenu, null);
        ListView listView = (ListView) menuLayout.findViewById(R.id.sortmenu_container);
        listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.sortmenu_item, R.id.sortmenu_item, items));
        listView.setOnItemClickListener(this);
        popupWindow = new PopupWindow(menuLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set, even a transparent one, because on older Android versions
        // a PopupWindow without one ignores outside touches and the back key.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissed before the callback runs, so the callback may open another popup or leave the
        // screen; with a null listener a pick only closes the menu.
        popupWindow.dismiss();
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    public void showAsDropDown(View anchor) {
        // Placed under the anchor, with its left edge aligned and 5 pixels lower.
        popupWindow.showAsDropDown(anchor, 0, 5);
    }
}

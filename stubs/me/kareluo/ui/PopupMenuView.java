/*
 * Stand-in for PopupMenuView (me.kareluo.ui, not served by Maven Central): only the members this
 * app uses, with the library's behaviour.
 */
package me.kareluo.ui;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** A popup menu whose items come from a menu resource. */
public class PopupMenuView extends PopupView implements OptionMenuView.OnOptionMenuClickListener {

    private final OptionMenuView optionMenuView;
    private OptionMenuView.OnOptionMenuClickListener listener;

    public PopupMenuView(Context context) {
        super(context);
        optionMenuView = new OptionMenuView(context);
        optionMenuView.setOnOptionMenuClickListener(this);
        setContentView(optionMenuView);
    }

    public PopupMenuView(Context context, int menuRes, Menu menu) {
        this(context);
        inflate(menuRes, menu);
    }

    public void inflate(int menuRes, Menu menu) {
        new MenuInflater(mContext).inflate(menuRes, menu);
        List<OptionMenu> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.add(new OptionMenu(menu.getItem(i)));
            }
        }
        setMenuItems(items);
    }

    public void setMenuItems(List<OptionMenu> items) {
        optionMenuView.setOptionMenus(items);
    }

    public List<OptionMenu> getMenuItems() {
        return optionMenuView.getOptionMenus();
    }

    /** LinearLayout.HORIZONTAL (0) or VERTICAL (1). */
    public void setOrientation(int orientation) {
        optionMenuView.setOrientation(orientation == LinearLayout.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
    }

    public void setOnMenuClickListener(OptionMenuView.OnOptionMenuClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onOptionMenuClick(int position, OptionMenu menu) {
        return listener != null && listener.onOptionMenuClick(position, menu);
    }
}

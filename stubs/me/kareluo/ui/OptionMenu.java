/*
 * Stand-in for PopupMenuView (me.kareluo.ui, not served by Maven Central): only the members this
 * app uses, with the library's behaviour.
 */
package me.kareluo.ui;

import android.view.MenuItem;

/** One item of a popup menu: its id and title. */
public class OptionMenu {
    private final int id;
    private final CharSequence title;
    private final boolean enable;

    public OptionMenu(MenuItem item) {
        this(item.getItemId(), item.getTitle(), item.isEnabled());
    }

    public OptionMenu(int id, CharSequence title, boolean enable) {
        this.id = id;
        this.title = title;
        this.enable = enable;
    }

    public int getId() {
        return id;
    }

    public CharSequence getTitle() {
        return title;
    }

    public boolean isEnable() {
        return enable;
    }
}

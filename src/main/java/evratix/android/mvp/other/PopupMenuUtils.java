/*
 * Wraps a horizontal PopupMenuView built from a menu resource and forwards the id of the clicked
 * item to a listener.
 */
package evratix.android.mvp.other;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.LinearLayout;

import evratix.android.activity.R;

import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.PopupMenuView;

public class PopupMenuUtils {
  private PopupMenuView popupMenu = null;
  private ClickMenuListener mListener;

  public PopupMenuUtils(Context context) {
    popupMenu = new PopupMenuView(context, R.menu.menu_popup_basic_view_long_click, new MenuBuilder(context));
    popupMenu.setOrientation(LinearLayout.HORIZONTAL);
    popupMenu.setSites(0);
    popupMenu.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
      @Override
      public boolean onOptionMenuClick(int position, OptionMenu menu) {
        // Dismisses the menu before the callback, so it closes even when no listener is set;
        // returning true marks the click as handled.
        popupMenu.dismiss();
        if (mListener != null) {
          mListener.onClickMenu(menu.getId());
        }
        return true;
      }
    });
  }

  public interface ClickMenuListener {

    void onClickMenu(int menuId);

  }

  /**
   * The listener is read at click time, so it can be set or replaced after construction; when it
   * is null, a click only closes the menu.
   */
  public void setOnClickMenuListener(ClickMenuListener listener) {
    this.mListener = listener;
  }

  public void show(View view) {
    if (popupMenu != null) {
      popupMenu.show(view);
    }
  }

}

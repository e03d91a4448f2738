package evratix.android.mvp.other;

import android.content.Context;
import android.support.v7.view.menu.h;
import android.view.View;

import evratix.android.activity.R;

import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.b_2;
import me.kareluo.ui.c_2;

public class PopupMenuUtils {
  private c_2 popupMenu = null;
  private ClickMenuListener mListener;

  public PopupMenuUtils(Context context) {
    popupMenu = new c_2(context, R.menu.menu_popup_basic_view_long_click, new h(context));
    popupMenu.b(0);
    popupMenu.a(0);
    popupMenu.setOnMenuClickListener(new OptionMenuView.a_2() {
      @Override
      public boolean onOptionMenuClick(int position, b_2 menu) {
        // The menu closes before the listener runs. With no listener set, a click only closes the
        // menu.
        popupMenu.dismiss();
        if (mListener != null) {
          mListener.onClickMenu(menu.a());
        }
        return true;
      }
    });
  }

  public interface ClickMenuListener {

    void onClickMenu(int menuId);

  }

  public void setOnClickMenuListener(ClickMenuListener listener) {
    this.mListener = listener;
  }

  /**
   * popupMenu is always assigned in the constructor, so the check only guards later changes.
   */
  public void show(View view) {
    if (popupMenu != null) {
      popupMenu.a(view);
    }
  }

}

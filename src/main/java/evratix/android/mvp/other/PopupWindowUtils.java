/*
 * Shows a quick-jump popup at the right edge that lists the sections of a word result. Tapping an
 * entry smoothly scrolls the result view to that section, tells the listener the entry's name and
 * closes the popup. The footer opens WordShowPositionActivity instead. The PopupWindow and its
 * view are created on the first call and reused; the adapter, footer and listeners are rebuilt on
 * every call. Whichever way the popup is dismissed, the quick-select button is made visible again.
 */
package evratix.android.mvp.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import evratix.android.activity.R;
import evratix.android.mvp.activity.WordShowPositionActivity;
import evratix.android.mvp.adapter.DividerItemDecoration;
import evratix.android.mvp.adapter.PopupWordQuickSelectAdapter;
import evratix.android.mvp.entity.WordPositionEntity;
import evratix.android.result.WordExplainBuilder;
import evratix.android.view.WordResultScrollView;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class PopupWindowUtils {
  private Context mContext;
  private PopupWindow popupWindow;
  private View popView;
  private OnClickPosition onClickPosition;

  public PopupWindowUtils(Context mContext) {
    this.mContext = mContext;
  }

  public void showPopupWindow(View view, final WordResultScrollView wordResultScrollView, final WordExplainBuilder wordExplainBuilder, final View btnQuickSelect, String word) {
    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The window is created once. The divider decoration is added only here, so reusing the popup
    // does not stack extra dividers.
    if (popupWindow == null) {
      popView = inflater.inflate(R.layout.popup_quick_select, null);
      // 设置弹窗的宽、高
      popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
      ((RecyclerView) popView.findViewById(R.id.rv_select)).addItemDecoration(new DividerItemDecoration(mContext, evratix.android.utility.R.drawable.shape_word_quick_select_divider));

    }
    popupWindow.setTouchable(true);
    popupWindow.setTouchInterceptor(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {

        return false;
      }
    });
    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    RecyclerView rv_select = (RecyclerView) popView.findViewById(R.id.rv_select);
    rv_select.setLayoutManager(new LinearLayoutManager(mContext));

    // A new adapter is built on each call, filled with display names taken from the builder's
    // current section order.
    PopupWordQuickSelectAdapter quickSelectAdapter = new PopupWordQuickSelectAdapter(word);
    quickSelectAdapter.setNewData(WordPositionEntity.getShowQuickNameList(wordExplainBuilder.getSectionOrder()));
    rv_select.setAdapter(quickSelectAdapter);

    // The footer view is inflated again each time, and its click closes the popup before starting
    // the activity.
    View footer_view = View.inflate(mContext, R.layout.item_word_quick_select_foot_view, null);

    quickSelectAdapter.setFooterView(footer_view);
    footer_view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (popupWindow != null && popupWindow.isShowing()) {
          popupWindow.dismiss();
        }
        mContext.startActivity(new Intent(mContext, WordShowPositionActivity.class));
      }
    });

    quickSelectAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        String path = (String) adapter.getData().get(position);
        // Maps the display name back to a section key. That key must exist in getSections(), or
        // the lookup below fails.
        String position_key = WordPositionEntity.getKeyByQuickName(path);
        // The target is the section's top plus the container's top; a section at 400 inside a
        // container at 120 scrolls to 520.
        int y = wordExplainBuilder.getSections().get(position_key).getTop() + wordExplainBuilder.getContainerTop();
        wordResultScrollView.smoothScrollTo(0, y);
        if (onClickPosition != null) {
          // The listener receives the display name, not the section key.
          onClickPosition.clickPosition((String) adapter.getData().get(position));
        }
        if (popupWindow != null && popupWindow.isShowing()) {
          popupWindow.dismiss();
        }
      }
    });

    popupWindow.setAnimationStyle(R.style.PopupWindowRightStyle);
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        // Restores the button, which the caller is expected to have hidden, whichever path
        // dismisses the popup.
        btnQuickSelect.setVisibility(View.VISIBLE);
      }
    });
    // Anchored in the view's window at the right edge, centered vertically, with no offset.
    popupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);

  }

  public void setOnClickPosition(OnClickPosition mOnClickPosition) {
    this.onClickPosition = mOnClickPosition;
  }

  public interface OnClickPosition {
    void clickPosition(String value);
  }
}

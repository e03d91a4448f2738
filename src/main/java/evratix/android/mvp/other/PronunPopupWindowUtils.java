/*
 * Shows a popup at the left edge that lists the words of a pronunciation result scoring below 80,
 * or a well-done view when no word does. Tapping a word reports its index in the filtered list and
 * the lowercase word to the listener. The window, its background and the dismiss gestures on
 * tv_detail are set up once on the first call. The word list and adapter are rebuilt on every
 * call. The coordinate fields carry a swipe's start and current points between separate touch
 * events.
 */
package evratix.android.mvp.other;

import android.content.Context;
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
import evratix.android.mvp.adapter.PopupPhonemeAdapter;
import evratix.android.mvp.entity.PronunciationResult;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class PronunPopupWindowUtils {
  private Context mContext;
  private PopupWindow popupWindow;
  private View popView;
  private OnClickPosition onClickPosition;

  /**
   * X1/Y1 hold the ACTION_DOWN point and X2/Y2 the latest move point. They are fields because each
   * touch event arrives in a separate call.
   */
  private float X1;
  private float Y1;
  private float X2;
  private float Y2;

  public PronunPopupWindowUtils(Context mContext) {
    this.mContext = mContext;
  }

  public void showPopupWindow(View view, final List<PronunciationResult.WordDetailsBean> list, String word) {
    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (popupWindow == null) {
      popView = inflater.inflate(R.layout.popup_phoneme, null);
      // 设置弹窗的宽、高
      popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

      popupWindow.setTouchable(true);
      popupWindow.setTouchInterceptor(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

          return false;
        }
      });
      popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      // A tap on tv_detail closes the popup; the touch listener below adds a swipe-left close on
      // the same view.
      popView.findViewById(R.id.tv_detail).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          popupWindow.dismiss();
        }
      });
      popView.findViewById(R.id.tv_detail).setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {//v是你按的哪个控件 event是事件完全详细的记录了事件信息
          switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
              X1 = event.getX();
              Y1 = event.getY();
              break;
            case MotionEvent.ACTION_UP:
              break;
            case MotionEvent.ACTION_MOVE:
              X2 = event.getX();
              Y2 = event.getY();
              float x = X2 - X1;
              float y = Y2 - Y1;
              // Acts only when horizontal motion dominates, and closes only for a leftward move of
              // more than 30 pixels. Down at (200,50) and a move to (160,60) give x=-40 and y=10,
              // which closes the popup; a rightward move never does.
              if (Math.abs(x) >= Math.abs(y)) {//判断是否左右滑动
                if (x < 0 && Math.abs(x) > 30) {
                  popupWindow.dismiss();
                }
              }
              break;
          }

          // Returning false leaves the event unconsumed, so the click listener still fires on a
          // plain tap.
          return false;
        }
      });
    }

    RecyclerView rv_words = (RecyclerView) popView.findViewById(R.id.rv_words);
    rv_words.setLayoutManager(new LinearLayoutManager(mContext));

    PopupPhonemeAdapter phonemeAdapter = new PopupPhonemeAdapter(word);

    // The threshold is strict: a score of exactly 80 is left out. temp is final so the click
    // handler indexes the same list the adapter shows.
    final List<PronunciationResult.WordDetailsBean> temp = new ArrayList<>();
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i).getPronunciationScore() < 80) {
        temp.add(list.get(i));
      }
    }

    phonemeAdapter.setNewData(temp);
    rv_words.setAdapter(phonemeAdapter);
    // With no low-scoring words, the well-done view replaces the scroll container; otherwise the
    // list is shown.
    if (temp.size() == 0) {
      popView.findViewById(R.id.well_done).setVisibility(View.VISIBLE);
      popView.findViewById(R.id.sc).setVisibility(View.GONE);
    } else {
      popView.findViewById(R.id.well_done).setVisibility(View.GONE);
      popView.findViewById(R.id.sc).setVisibility(View.VISIBLE);
    }
    phonemeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (onClickPosition != null) {
          // position indexes the filtered list, not the original list; the word is lowercased
          // before it is passed on.
          onClickPosition.clickPosition(position, temp.get(position).getWord().toLowerCase());
        }
      }
    });

    popupWindow.setAnimationStyle(R.style.PopupWindowLeftStyle);

    int[] location = new int[2];
    view.getLocationInWindow(location);
    // Uses the anchor's y position in its window as the top offset, so the popup's top lines up
    // with the anchor at the left edge.
    popupWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, 0, location[1]);

  }

  public void setOnClickPosition(OnClickPosition mOnClickPosition) {
    this.onClickPosition = mOnClickPosition;
  }

  public interface OnClickPosition {
    void clickPosition(int position, String word);
  }
}

/*
 * Shows clipboard text in a popup; a tap on its paste button sends the text to a WordCallback as a
 * word or sentence query and logs the tap.
 */
package evratix.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.query.callback.WordCallback;
import evratix.android.utility.UmengEvents;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class HomeClipPopupView extends BaseLinearView {
  private static final int MAX_CLIP_WORDS = 5;
  private WordCallback listener;
  @BindView(R.id.tv_clipboard_content)
  TextView tv_clipContent;
  private String clipText;

  public HomeClipPopupView(Context context) {
    super(context);
  }

  /**
   * tv_clipContent must already be bound when super(context) returns, since the text is set right
   * after.
   */
  public HomeClipPopupView(Context context, String clipboardData, WordCallback listener) {
    super(context);
    this.listener = listener;
    clipText = clipboardData;
    tv_clipContent.setText(clipText);
  }

  @OnClick(R.id.tv_paste)
  void onClick() {
    // Null or empty text does nothing and logs nothing. The split is on single spaces, so "a b c d
    // e f" gives 6 parts and goes to onQuerySentence; repeated spaces add empty parts to the
    // count.
    if (clipText != null && !clipText.isEmpty()) {
      // longer text is handled as a sentence, shorter text as a word
      if (clipText.split(" ").length > MAX_CLIP_WORDS) {
        listener.onQuerySentence(clipText);
      } else {
        listener.onQueryWord(clipText);
      }

      UmengEvents.logEvent(null, getContext(), UmengEvents.homeBtnPaste);
    }
  }

  @Override
  public void setupViews(Context context) {
    // With this view as root, inflate attaches the layout's views here and returns this view, so
    // the params and the ButterKnife binding apply to it.
    LinearLayout layout =
        (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_home_clipboard, this);
    layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    ButterKnife.bind(layout);
  }
}

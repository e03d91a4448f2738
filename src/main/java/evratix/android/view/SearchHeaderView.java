/*
 * Search bar header built from an edit box, a clear icon and a close control, which turns user
 * input into calls on a PagedCallback. Typing reaches onTextChanged, which reports each new query
 * through onQueryChanged. The search key and hardware ENTER/SEARCH reach onSearch, which hands the
 * text to callback.onSearch and then drops focus. setHeadText fills the box from code and starts a
 * search itself. The fields lastText and ignoreTextChange are shared between setHeadText and
 * onTextChanged so that text set from code does not also fire a query change.
 */
package evratix.android.view;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.query.callback.PagedCallback;
import evratix.android.utility.Analytics;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

public class SearchHeaderView extends BaseLinearView {

    @BindView(R.id.et_search)
    EditText et_searchbox;
    @BindView(R.id.iv_sText_clear)
    ImageView iv_clear;
    /**
     * Receives back, query-change and search events; it is null when the one-argument constructor
     * is used, and only some calls below check for that.
     */
    private PagedCallback callback;

    private InputMethodManager inputMethodManager;
    /**
     * Last text reported through onQueryChanged. A change that equals it, ignoring case, is not
     * reported again.
     */
    private String lastText = "";

    private boolean autoFocus = false;

    /**
     * Normally true. setHeadText sets it to false just before setText, so the next onTextChanged
     * swallows that change and sets it back to true.
     */
    private boolean ignoreTextChange = true;


    public SearchHeaderView(Context context) {
        super(context);
    }

    public SearchHeaderView(Context context, boolean autoFocus, PagedCallback callback) {
        super(context);
        this.autoFocus = autoFocus;
        this.callback = callback;
        // This reads et_searchbox right after super(context), so it relies on the views being
        // bound by then. An empty box gets focus here only when autoFocus is false.
        if (et_searchbox.getText().toString().isEmpty() && !autoFocus)
            focusSearchBox(et_searchbox);
    }

    @OnClick(R.id.tv_search_close)
    void onClickListener() {
        Analytics.trackEvent(getContext(), Analytics.code4B, Analytics.code6B, null);
        if (callback != null)
            callback.onBack();
    }

    @OnClick(R.id.iv_sText_clear)
    void onClear() {
        // The explicit onQueryChanged("") below still reports the clear when onTextChanged skips
        // it. That happens when lastText is already empty, for example after setHeadText filled
        // the box without updating lastText.
        et_searchbox.setText("");
        if (callback != null)
            callback.onQueryChanged("");
    }

    @OnEditorAction(R.id.et_search)
    boolean onSearch(TextView textView, int actionId, KeyEvent keyEvent) {

        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String textInput = et_searchbox.getText().toString();

            // Returning true consumes the action on empty input, so no search starts and the
            // editor does not run its default action.
            if (textInput.isEmpty())
                return true;

            handled = true;
            callback.onSearch(textInput);
            clearFocus();
        }
        return handled;
    }

    @OnTextChanged(value = R.id.et_search, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onTextChanged(Editable editable) {
        // no need to trigger the callback if the content has not changed.
        if (editable.toString().equalsIgnoreCase(lastText)) {
            // Re-arming here matters when setHeadText sets text equal to lastText. This branch
            // returns first, so the flag must still go back to true.
            ignoreTextChange = true;
            return;
        }

        // avoid sending search() again when we set the input programmatically from history
        if (!ignoreTextChange) {
            // Coming from setHeadText: the change is not reported and lastText is not updated. The
            // following user edit is handled normally again.
            ignoreTextChange = true;
            return;
        }

        boolean isEmpty = editable.toString().trim().isEmpty();
        // The clear icon is hidden for blank input, including input of only spaces, but the query
        // is still reported untrimmed.
        iv_clear.setVisibility(isEmpty ? GONE : VISIBLE);
        if (callback != null)
            callback.onQueryChanged(editable.toString());

        lastText = editable.toString();

    }


    @OnClick(R.id.et_search)
    void onClick(View view) {
        // clearFocus makes the box non-focusable, so a tap has to restore focusability before the
        // box can take focus again.
        if (!view.isFocused())
            focusSearchBox(view);
        iv_clear.setVisibility(et_searchbox.getText().toString().isEmpty() ? GONE : VISIBLE);
        //focus again to make sure soft keyboard shows.
        inputMethodManager.showSoftInput(view, 0);
    }

    public void setHeadText(String headText) {
        if (et_searchbox != null && headText != null && !headText.isEmpty()) {
            // Focus is dropped first so the keyboard closes. The search below then runs with the
            // new text already shown.
            clearFocus();
            ignoreTextChange = false;
            et_searchbox.setText(headText);
            et_searchbox.setGravity(Gravity.CENTER_VERTICAL);
            callback.onSearch(headText);
        }
    }


    /**
     * Unlike setHeadText, this leaves ignoreTextChange alone and starts no search, so the change
     * passes through onTextChanged like typed input.
     */
    public void setTextOnly(String headText) {
        if (et_searchbox != null) {
            et_searchbox.setText(headText);
        }
    }

    @Override
    public void setupViews(Context context) {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Inflating with this as root attaches the layout and returns this view, so wrapperView is
        // the header itself. The bind call below therefore fills this view's fields.
        LinearLayout wrapperView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.actionbar_search_hearder, this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapperView.setLayoutParams(params);

        ButterKnife.bind(wrapperView);

        et_searchbox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        et_searchbox.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handles hardware ENTER and SEARCH keys on key-down only, so a single press
                // searches once. Returning false lets the event continue to other handlers.
                if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    clearFocus();
                    callback.onSearch(et_searchbox.getText().toString());

                }
                return false;
            }
        });
    }

    @Override
    public void clearFocus() {
        // Turning off focusability keeps the box from taking focus on its own again; only
        // focusSearchBox (via onClick or the constructor) turns it back on.
        et_searchbox.setFocusable(false);
        et_searchbox.setFocusableInTouchMode(false);
        et_searchbox.clearFocus();

        iv_clear.setVisibility(GONE);
        inputMethodManager.hideSoftInputFromWindow(et_searchbox.getWindowToken(), 0);
    }


    private void focusSearchBox(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // This toggles the soft keyboard rather than forcing it open; onClick follows with
        // showSoftInput to make sure it shows.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);

        et_searchbox.setGravity(Gravity.CENTER_VERTICAL);
        int inputLength = et_searchbox.getText().length();
        // Both branches give inputLength, so the cursor always lands at the end of the current
        // text, or at 0 when it is empty.
        int pos = inputLength == 0 ? 0 : inputLength;
        et_searchbox.setSelection(pos);
    }
}

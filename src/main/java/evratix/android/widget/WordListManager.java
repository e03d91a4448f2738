/*
 * Adds words to the user's notebooks, removes them again, and reports the collected state to a
 * CollectCallback. The three collect methods build a WordUnit for the word through
 * NotebookManager. If the word is already held, they remove it from every notebook. Otherwise they
 * add it straight to the default notebook when exactly one notebook exists, or open a full-screen
 * picker popup. In the picker the user taps a notebook to receive the word, or types a name to
 * create a new notebook that then receives it.
 */
package evratix.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import evratix.android.activity.R;
import evratix.android.adapter.WordListAdapter;
import evratix.android.adapter.WordOpenSource;
import evratix.android.query.callback.CollectCallback;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.view.MyListView;

import valnevia.android.analytics.GuidGenerator;
import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.PhoneticUnit;
import valnevia.android.wordlist.obj.WordUnit;

import java.util.ArrayList;
import java.util.List;

public class WordListManager {
    private Context context = null;
    private Resources resources = null;

    /**
     * Replaced each time showWordListPicker runs, so only the most recently built picker can be
     * dismissed through this field.
     */
    private PopupWindow popupWindow = null;

    /**
     * Told true after an add and false after a removal; it may be null, and every call site checks
     * it first.
     */
    private CollectCallback collectListener;
    /**
     * Obtained once from NotebookManager.getInstance; every lookup, add and removal in this class
     * goes through it.
     */
    private NotebookManager wordListStore = null;

    public WordListManager(Context context, CollectCallback listener) {
        this.collectListener = listener;
        this.context = context;

        resources = context.getResources();
        wordListStore = NotebookManager.getInstance(context);
    }

    /**
     * Builds the picker for one word but does not show it; callers show it afterwards with
     * showAtLocation. Being focusable lets the edit text inside take typing, and outside touches
     * do not close it.
     */
    private void showWordListPicker(final WordUnit unit) {
        View view = View.inflate(context, R.layout.wordlist_select, null);
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.update();

        MyListView popListV = (MyListView) view.findViewById(R.id.mywordlist_select);
        // The adapter gets its own list, so adding or removing items in the store's list later
        // does not change what is displayed.
        List<NotebookUnit> notebooksCopy = new ArrayList<NotebookUnit>();
        notebooksCopy.clear();
        notebooksCopy.addAll(wordListStore.getNotebooks());
        WordListAdapter adapter = new WordListAdapter(notebooksCopy, context, WordOpenSource.ADDTOWORDLIST, resources);
        popListV.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        final Button dismissPop = (Button) view.findViewById(R.id.button);
        // The bottom button starts as Cancel; its label later also serves as the mode checked in
        // its click handler.
        dismissPop.setText(evratix.android.utility.R.string.cancel);

        view.setVisibility(View.VISIBLE);

        popListV.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
                // The position is read from the store's current list, not the adapter's copy, so
                // both lists must stay in the same order for the tapped row to match.
                NotebookUnit notebook = wordListStore.getNotebooks().get(position);

                // A null notebook or a failed add shows the error toast instead of the success
                // toast and skips the add event.
                if (notebook != null && wordListStore.addWord(notebook, unit)) {
                    if (collectListener != null)
                        collectListener.onCollect(true);

                    ToastUtil.showToast(resources.getString(evratix.android.utility.R.string.addtowordlist));
                    UmengEvents.logEvent(null, context, UmengEvents.addWord);
                } else {
                    ToastUtil.showToast(resources.getString(evratix.android.utility.R.string.addtowordlistError));
                }

                // The picker closes after any tap, whether or not the add succeeded.
                popupWindow.dismiss();

                if (collectListener != null)
                    collectListener.onCollect(true);
            }
        });

        ImageView btnAddNotebook = (ImageView) view.findViewById(R.id.btn_addNotebook);
        final EditText newNotebookEdit = (EditText) view.findViewById(R.id.newNotebook);
        final LinearLayout imLine = (LinearLayout) view.findViewById(R.id.v_spliter3);
        // Tapping the add icon switches the picker into naming mode: the button takes the confirm
        // label, and the hidden divider and edit text appear with focus.
        btnAddNotebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPop.setText(resources.getString(evratix.android.utility.R.string.ChooseWordListOK));
                imLine.setVisibility(View.VISIBLE);
                newNotebookEdit.setTextColor(resources.getColor(evratix.android.utility.R.color.black));
                newNotebookEdit.setVisibility(View.VISIBLE);
                newNotebookEdit.requestFocus();
                newNotebookEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                newNotebookEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, final boolean hasFocus) {

                        Handler handler = new Handler();
                        // The keyboard change runs 500 ms after the focus change: it toggles the
                        // soft keyboard when the field gains focus and hides it when focus leaves.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                InputMethodManager inputManager = (InputMethodManager) newNotebookEdit.getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                if (hasFocus) {
                                    inputManager.toggleSoftInput(0, 2);
                                    UmengEvents.logEvent(null, context, UmengEvents.addUserList);
                                } else
                                    inputManager.hideSoftInputFromWindow(newNotebookEdit.getWindowToken(), 0);
                            }
                        }, 500);
                    }
                });
            }
        });

        dismissPop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text decides the action. Only while it shows the confirm label is a
                // notebook created; in Cancel mode the tap just closes the popup.
                if (resources.getString(evratix.android.utility.R.string.ChooseWordListOK).equals(dismissPop.getText().toString())) {
                    String addWordListName = newNotebookEdit.getText().toString();
                    Log.i("WordList", addWordListName);
                    // A blank name creates nothing, but the popup still closes below.
                    if (addWordListName != null && !addWordListName.isEmpty()) {
                        // A fresh GUID keys the new notebook, which is stored before the word is
                        // added to it.
                        String guid = GuidGenerator.generateGuid();
                        NotebookUnit notebook = new NotebookUnit(guid, newNotebookEdit.getText().toString(), false, false, false, 0);
                        wordListStore.addNotebook(notebook);
                        UmengEvents.logEvent(null, context, UmengEvents.addUserList);
                        if (notebook != null && wordListStore.addWord(notebook, unit)) {
                            if (collectListener != null)
                                collectListener.onCollect(true);

                            ToastUtil.showToast(resources.getString(evratix.android.utility.R.string.addtowordlist));
                            UmengEvents.logEvent(null, context, UmengEvents.addWord);
                        } else {
                            ToastUtil.showToast(resources.getString(evratix.android.utility.R.string.addtowordlistError));
                        }
                    }
                }
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Only reports state: it builds the WordUnit and tells the listener whether the store already
     * holds it, changing nothing. Null or empty words are ignored.
     */
    public void refreshCollectState(String word) {
        if (word == null || word.isEmpty()) {
            return;
        }

        final WordUnit unit = wordListStore.newWordWithDefinition(word);
        boolean isCollected = wordListStore.containsWord(unit);

        if (collectListener != null)
            collectListener.onCollect(isCollected);
    }

    /**
     * Toggles the word: a word that is already collected is removed from all notebooks, and any
     * other word is added. A null unit from the store ends the call with no toast or callback.
     */
    public void toggleCollect(View parent, String word) {
        final WordUnit unit = wordListStore.newWordWithDefinition(word);
        if (unit == null) {
            return;
        }

        if (wordListStore.containsWord(unit)) {
            // If removal fails, the error toast shows and the listener is not told, so the
            // collected state it holds stays as it was.
            if (wordListStore.removeWordFromAllNotebooks(unit)) {
                ToastUtil.showToast(resources.getString(evratix.android.utility.R.string.removefromwordlist));
                UmengEvents.logEvent(null, context, UmengEvents.removeWord);

                if (collectListener != null)
                    collectListener.onCollect(false);
            } else {
                ToastUtil.showToast(resources.getString(evratix.android.utility.R.string.removefromwordlistError));
            }
        } else {// add
            // With exactly one notebook the word goes into the default notebook with no picker. A
            // null notebook or a failed add shows nothing and leaves the listener silent.
            if (wordListStore.getNotebookCount() == 1) {
                NotebookUnit notebook = wordListStore.loadNotebook(wordListStore.getDefaultGuid());
                if (notebook != null && wordListStore.addWord(notebook, unit)) {
                    ToastUtil.showToast(resources.getString(evratix.android.utility.R.string.addtowordlist));
                    UmengEvents.logEvent(null, context, UmengEvents.addWord);

                    if (collectListener != null)
                        collectListener.onCollect(true);
                }
            } else {
                // A newly built PopupWindow is not yet showing, so the else branch shows it
                // centred in the window that holds parent.
                showWordListPicker(unit);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
                }
            }
        }
    }

    /**
     * The same toggle as toggleCollect, except the unit's phonetics are replaced with the given
     * list before the containment check, so an added word carries them.
     */
    public void collectWithPhonetics(View parent, String word, List<PhoneticUnit> phoneticList) {
        final WordUnit unit = wordListStore.newWordWithDefinition(word);
        if (unit == null) {
            return;
        }
        unit.resetPhoneticList(phoneticList);

        if (wordListStore.containsWord(unit)) {
            if (wordListStore.removeWordFromAllNotebooks(unit)) {
                ToastUtil.showToast(resources.getString(evratix.android.utility.R.string.removefromwordlist));
                UmengEvents.logEvent(null, context, UmengEvents.removeWord);

                if (collectListener != null)
                    collectListener.onCollect(false);
            } else {
                ToastUtil.showToast(resources.getString(evratix.android.utility.R.string.removefromwordlistError));
            }
        } else {
            // add
            if (wordListStore.getNotebookCount() == 1) {
                NotebookUnit notebook = wordListStore.loadNotebook(wordListStore.getDefaultGuid());
                if (notebook != null && wordListStore.addWord(notebook, unit)) {
                    ToastUtil.showToast(resources.getString(evratix.android.utility.R.string.addtowordlist));
                    UmengEvents.logEvent(null, context, UmengEvents.addWord);

                    if (collectListener != null)
                        collectListener.onCollect(true);
                }
            } else {
                showWordListPicker(unit);

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
                }
            }
        }
    }

    /**
     * The same toggle, with a UK and then a US PhoneticUnit passed to the unit before the check.
     * Each null phonetic becomes an empty string, so neither unit holds a null pronunciation.
     */
    public void collectWithUsUkPhonetics(View parent, String word, String ukPhonetic, String usPhonetic) {
        final WordUnit unit = wordListStore.newWordWithDefinition(word);
        if (unit == null) {
            return;
        }

        unit.setPhoneticList(new PhoneticUnit((ukPhonetic == null) ? "" : ukPhonetic, "", "UK"));
        unit.setPhoneticList(new PhoneticUnit((usPhonetic == null) ? "" : usPhonetic, "", "US"));

        if (wordListStore.containsWord(unit)) {
            if (wordListStore.removeWordFromAllNotebooks(unit)) {
                ToastUtil.showToast(resources.getString(evratix.android.utility.R.string.removefromwordlist));
                UmengEvents.logEvent(null, context, UmengEvents.removeWord);

                if (collectListener != null)
                    collectListener.onCollect(false);
            } else {
                ToastUtil.showToast(resources.getString(evratix.android.utility.R.string.removefromwordlistError));
            }
        } else {
            // add
            if (wordListStore.getNotebookCount() == 1) {
                NotebookUnit notebook = wordListStore.loadNotebook(wordListStore.getDefaultGuid());
                if (notebook != null && wordListStore.addWord(notebook, unit)) {
                    ToastUtil.showToast(resources.getString(evratix.android.utility.R.string.addtowordlist));
                    UmengEvents.logEvent(null, context, UmengEvents.addWord);

                    if (collectListener != null)
                        collectListener.onCollect(true);
                }
            } else {
                showWordListPicker(unit);

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
                }
            }
        }
    }
}

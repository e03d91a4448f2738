/*
 * Shows one notebook's words in a list, with sorting, showing or hiding definitions, a
 * multi-select mode for deleting words, and a dialog for editing one selected word's definition
 * and note. onCreate picks the notebook through NotebookManager and builds the dialog and views.
 * loadWords then drops words flagged as deleted, sorts the rest and fills the shared words list
 * that WordListAdapter2 displays. Selection is tracked both in the adapter's selectionMap (head
 * word to flag) and in selectedItems (head word to list position). Deletion runs on a worker
 * thread and reports back through DeleteResultHandler; the scroll position and the definition
 * toggle are stored per notebook GUID.
 */
package evratix.android.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.adapter.WordListAdapter2;
import evratix.android.module.personalization.LocaleHelper;
import evratix.android.utility.ListenerHub;
import evratix.android.utility.DateUtil;
import evratix.android.utility.PreferenceStore;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.WordSorter;
import evratix.android.view.SortMenu;
import evratix.android.widget.NotebookManager;

import valnevia.android.analytics.EventType;
import valnevia.android.analytics.StatsManager;
import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.WordUnit;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Activity形式的词单详细浏览页面
 */
@SuppressLint("ValidFragment")
public class WordlistDetailedpageActivity extends BaseActivity {
    /**
     * Unused by the code shown here; the mode actually in effect is tracked by the boolean
     * selectionMode.
     */
    final private int modeNormal = 0;
    final private int modeSelect = 1;
    private TextView titleText;
    private RelativeLayout toolbar, deleteHeaderLayout;
    private LinearLayout footerLayout;
    private TextView editButton, deleteButton, deleteCountText, emptyPromptText;
    private TextView toggleExpButton;
    private ListView wordListView;
    /**
     * The one list instance the adapter is built on; the code refills it with clear/addAll and
     * never replaces it, so the adapter keeps seeing the current contents.
     */
    private List<WordUnit> words = new ArrayList<WordUnit>();;
    private WordListAdapter2 adapter;
    private SortMenu sortMenu;
    private NotebookUnit notebook = null;
    private boolean builtIn = false, selectionMode = false;
    /**
     * Number of currently selected rows; toggleItemSelection uses it to show the edit button
     * (exactly 1) or to leave selection mode (0).
     */
    private int selectedCount = 0;
    private String title = "";
    public int firstItem = 0;
    /**
     * Set only after an edit is saved; onStop uses it to decide whether to flush NotebookManager.
     */
    boolean dataChanged = false;
    NotebookManager wordlistManager = null;
    private ProgressDialog progressDialog;
    private PreferenceStore preferences;
    private AlertDialog editDialog;
    private TextView headWordText, definitionText, noteText;
    private StatsManager eventLogger = null;
    private DeleteResultHandler deleteHandler;
    /**
     * Head word to list position of each selected row; the edit flow reads the position of its
     * single entry.
     */
    private Map<String, Integer> selectedItems = new HashMap<String, Integer>();
    private String notebookGuid = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LocaleHelper.applyLocale(this);
        setContentView(R.layout.wordlist_detail);

        eventLogger = StatsManager.getInstance(this);
        wordlistManager = NotebookManager.getInstance(this);

        // The extras are dereferenced directly, so the launching intent must carry extras; a
        // missing IsBuiltIn key yields false.
        Bundle bundle = getIntent().getExtras();
        builtIn = bundle.getBoolean("IsBuiltIn");

        // 当前生词本异常时提示用户，并转到默认生词本
        if (wordlistManager.lastNotebook == null) {
            ToastUtil.showToast("当前生词本异常，转到默认生词本.请把问题反馈给我们，我们会及时解决.");
        }
        // Falls back to loading the default notebook when the manager has no last notebook, and
        // the GUID falls back to the default GUID if that load also returns null.
        notebook = wordlistManager.lastNotebook == null ? wordlistManager.loadNotebook(wordlistManager
                .getDefaultGuid()) : wordlistManager.lastNotebook;
        notebookGuid = notebook == null ? wordlistManager.getDefaultGuid() : notebook
                .getGUID();
        preferences = new PreferenceStore(this);

        // Order matters: the dialog and views must exist before loadWords, which writes titleText
        // and relies on the adapter, and the sort menu is built last.
        initEditDialog();
        initViews();
        loadWords();
        initSortMenu();

        // Created on the main thread, so delete results posted from the worker thread are handled
        // on the UI thread.
        deleteHandler = new DeleteResultHandler(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Keys are per notebook, e.g. GUID "abc" gives "abc-firstItem" and "abc-showExp"; parsing
        // relies on loadWords having stored the defaults "0" and "true" in onCreate.
        firstItem = Integer
                .parseInt(this.preferences.getString(notebookGuid + "-firstItem"));
        wordListView.setSelection(firstItem);
        adapter.showDetails = Boolean.parseBoolean(this.preferences
                .getString(notebookGuid + "-showExp"));
        if (adapter.showDetails) {
            this.toggleExpButton.setText("隐藏释义");
        } else {
            this.toggleExpButton.setText("显示释义");
        }
        this.toggleExpButton.setVisibility(View.VISIBLE);
        super.onResume();
    }

    @Override
    public void onPause() {

        // Saves the first visible row so that onResume can scroll back to it for this notebook.
        int itemPosition = wordListView.getFirstVisiblePosition();
        preferences
                .putString(this.notebookGuid + "-firstItem",
                        String.valueOf(itemPosition));
        System.err.println("onPause:  " + itemPosition + "   "
                + preferences.putString(notebookGuid + "-firstItem",
                String.valueOf(itemPosition)));
        preferences.putString(this.notebookGuid + "-showExp",
                String.valueOf(adapter.showDetails));
        // Hands queued analytics events to StatsManager for sending whenever any network is
        // allowed.
        eventLogger.flushIfAllowed(EventType.AnyNetwork);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Only edits set dataChanged; deletions are persisted by NotebookManager.deleteMarkedWords
        // itself.
        if (dataChanged) {
            NotebookManager.getInstance(this).saveIfDirty();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 加载单词，并更新界面
     */
    private void loadWords() {
        // Seeds the per-notebook defaults the first time a notebook is opened, so the parseInt and
        // parseBoolean calls in onResume always have a value.
        if (!preferences.contains(notebookGuid + "-firstItem")) {
            preferences.putString(notebookGuid + "-firstItem", "0");
        }
        if (!preferences.contains(notebookGuid + "-showExp")) {
            preferences.putString(notebookGuid + "-showExp", "true");
        }

        words.clear();
        if (notebook != null) {
            // With a null notebook the list stays empty and the title stays "", so the empty
            // prompt is shown.
            words.addAll(getVisibleWords(notebook.getWords()));
            title = notebook.getDisplayName();
        }
        titleText.setText(title);

        // The sort order key is shared by all notebooks, unlike the per-GUID keys; when it is
        // absent, order 2 (newest first) is used and stored.
        int typeValue = 2;
        if (!this.preferences.contains("wordlistorder")) {
            this.preferences.putString("wordlistorder", String.valueOf(2));
        } else {
            typeValue = Integer.parseInt(this.preferences
                    .getString("wordlistorder"));
        }
        this.sortWords(typeValue);

        // 更新列表
        this.refreshList();
        // Clears any selection left from a previous load so that the flags match the freshly built
        // list.
        this.adapter.resetSelection();
    }

    /**
     * 初始化排序菜单
     */
    private void initSortMenu() {
        // 准备菜单显示的内容
        List<String> menuItems = new ArrayList<String>();
        menuItems.add("排序：A->Z");
        menuItems.add("排序：Z->A");
        menuItems.add("收藏：新->旧");
        menuItems.add("收藏：旧->新");

        // 不是用户生词本，不显示按照收藏时间排序的选项
        if (builtIn) {
            // Built-in lists keep only the two alphabetical entries; the menu index still matches
            // the sortWords case number.
            menuItems = menuItems.subList(0, 2);
        }

        // 注册选择后对应操作的监听器
        SortMenu.OnSortSelectedListener listener = new SortMenu.OnSortSelectedListener() {
            @Override
            public void onSelected(int which) {
                // The chosen menu index is stored as the sort type, e.g. picking the third item
                // stores "2", which sorts by time, newest first.
                preferences.putString("wordlistorder", String.valueOf(which));
                words.clear();
                // Rebuilds from the notebook before sorting so that rows removed or edited since
                // the last load are reflected.
                words.addAll(getVisibleWords(notebook.getWords()));
                sortWords(which);
                refreshList();
                // 重新排序后，重置删除列表的选择状态
                if (!builtIn) {
                    adapter.resetSelection();
                }
            }
        };

        sortMenu = new SortMenu(this, menuItems, listener, "wordlistorder");
    }

    /**
     * 对生词按照指定的规则排序
     *
     * @param sortType 指定规则，与下面的switch结构对应
     */
    private void sortWords(int sortType) {
        // Cases follow the menu order: 0 head word A->Z, 1 Z->A, 2 newest first, 3 oldest first;
        // any other value leaves the list in its current order.
        switch (sortType) {
            case 0: // alphabetical
                WordSorter.sortWordUnitsByHeadWord(words, true, builtIn);
                break;

            case 1:
                WordSorter.sortWordUnitsByHeadWord(words, false, builtIn);
                break;

            case 2:
                WordSorter.sortWordUnitsByTime(words, true);
                break;

            case 3:
                WordSorter.sortWordUnitsByTime(words, false);
                break;

            default:
        }
    }

    /**
     * 初始化界面按钮等控件，并添加监听
     */
    private void initViews() {
        toolbar = (RelativeLayout) findViewById(R.id.wordlist_detailbar);
        wordListView = (ListView) findViewById(R.id.wordlist_detaillist);
        toggleExpButton = (TextView) findViewById(R.id.toggle_exp);
        // 上方工具栏
        titleText = (TextView) toolbar.findViewById(R.id.wordlist_title);
        titleText.setText(title);
        ImageButton sortBtn = (ImageButton) toolbar.findViewById(R.id.btn_sort);
        sortBtn.setVisibility(View.VISIBLE);
        ImageView backBtn = (ImageView) toolbar.findViewById(R.id.iv_navi_back);

        // 删除状态的顶部栏
        deleteHeaderLayout = (RelativeLayout) findViewById(R.id.wordlist_delheader);
        // 底部操作栏
        footerLayout = (LinearLayout) findViewById(R.id.wordlist_footer);
        deleteButton = (TextView) findViewById(R.id.wordlist_footer_del);
        editButton = (TextView) findViewById(R.id.wordlist_footer_edit);

        // 删除状态的顶部栏
        ImageButton deleteHeaderBackBtn = (ImageButton) findViewById(R.id.delheader_back);
        deleteCountText = (TextView) findViewById(R.id.delheader_num);

        // The adapter wraps the same words list that loadWords and the delete handler change in
        // place.
        adapter = new WordListAdapter2(words, this);
        wordListView.setAdapter(adapter);
        if (firstItem > 0) {
            wordListView.setSelectionFromTop(firstItem, 0);
        }
        emptyPromptText = (TextView) findViewById(R.id.wordlist_nowordprompt);

        // "取消删除"按钮的监听
        deleteHeaderBackBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves selection mode and clears both selection stores, so the next long
                // press starts from zero.
                WordlistDetailedpageActivity.this.setSelectionMode(false);
                adapter.resetSelection();
                selectedItems.clear();
                refreshList();
            }
        });

        // "删除"按钮的监听
        deleteButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 通过对话框来确认删除
                AlertDialog.Builder choiceDialog = new AlertDialog.Builder(
                        WordlistDetailedpageActivity.this);
                choiceDialog.setIcon(R.drawable.icon_gray);
                choiceDialog.setTitle("删除" + selectedCount + "个单词？");
                choiceDialog.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
                choiceDialog.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // Runs the delete for every word flagged in adapter.selectionMap,
                                // not only for the entries in selectedItems.
                                deleteSelectedWords();
                                // UMENG 删除
                                UmengEvents.logEvent(null, WordlistDetailedpageActivity.this, UmengEvents.removeWord);
                            }
                        });
                choiceDialog.show();
            }
        });

        // "编辑"按钮的监听
        editButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit button only works when exactly one word is selected, because the dialog
                // reads a single entry.
                if (selectedItems.size() != 1) {
                    return;
                }

                eventLogger.logClick("showEditDialog");
                showEditDialog();
            }
        });

        // 页面中间的单词列表的长按监听
        wordListView.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                // 内置生词本不允许操作
                if (builtIn) {
                    // Returning true consumes the long press, so built-in lists get neither
                    // selection mode nor the item-click lookup.
                    return true;
                }

                // A long press outside selection mode enters it and selects the pressed row (count
                // goes 0 to 1); inside selection mode it does nothing.
                if (!selectionMode) {
                    selectedCount = 0;
                    deleteCountText.setText(selectedCount + "");
                    setSelectionMode(true);
                    toggleItemSelection(parent, view, position, id);
                }
                return true;
            }
        });

        // 页面中间单词列表的点击监听
        wordListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // In selection mode this toggles the row; otherwise it triggers a word lookup.
                toggleItemSelection(parent, view, position, id);
            }
        });

        // 显示和隐藏所有的释义
        this.toggleExpButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips the adapter flag and redraws; the value is saved per notebook in
                // onPause.
                adapter.showDetails = !adapter.showDetails;
                // 更新列表
                refreshList();
                if (adapter.showDetails) {
                    toggleExpButton.setText("隐藏释义");
                } else {
                    toggleExpButton.setText("显示释义");
                }

            }
        });

        // 返回按钮的监听
        backBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // "排序"按钮的监听
        sortBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortMenu.showBelow(v);
            }
        });

    /*
     * 监听上下滑动
     */
        wordListView.setOnTouchListener(new View.OnTouchListener() {

            // Per-gesture state kept by this anonymous listener; ACTION_DOWN sets the start Y in
            // raw screen pixels.
            int downPosition = 0;
            int upPosition = 0;
            int delta = 0;

            public boolean onTouch(View v, MotionEvent event) {
                if (!selectionMode) {
                    upPosition = (int) event.getRawY();

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downPosition = (int) event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            upPosition = (int) event.getRawY();
                            delta = upPosition - downPosition;
                            // A finger that has moved more than 10 pixels upward since the press
                            // (e.g. down at 500, now at 480, delta -20) hides the toggle button;
                            // any smaller or downward movement shows it again.
                            if (delta < -10) {
                                toggleExpButton.setVisibility(View.GONE);
                            } else {
                                toggleExpButton.setVisibility(View.VISIBLE);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Returning false leaves the event to the ListView, so scrolling and item clicks
                // keep working.
                return false;
            }

        });
    }

    /**
     * 显示编辑对话框
     */
    private void showEditDialog() {
        Iterator<Map.Entry<String, Integer>> it = selectedItems.entrySet()
                .iterator();
        // Takes the position of the single selected entry; the edit button guard makes sure there
        // is exactly one.
        int posIndex = it.next().getValue();
        WordUnit wu = words.get(posIndex);

        headWordText.setText(wu.getHeadWord());
        definitionText.setText(wu.getQuickDefinition());
        // 初始化备注输入框
        noteText.setText(wu.getUserNote());

        editDialog.show();
    }

    /**
     * 初始化对话框
     */
    private void initEditDialog() {
        // The dialog is built once in onCreate and reused; showEditDialog only refills its text
        // fields.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.EditAlertDialog);
        builder.setCancelable(true);
        editDialog = builder.create();

        View view = getLayoutInflater().inflate(
                R.layout.wordlist_item_edit, null);

        headWordText = (TextView) view.findViewById(R.id.wordlist_headword_text);
        definitionText = (TextView) view.findViewById(R.id.wordlist_def_text);
        noteText = (TextView) view.findViewById(R.id.wordlist_note_text);

        // 确定编辑
        Button actionBtn = (Button) view.findViewById(R.id.wordlist_action_ok);
        actionBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes to the same list row that showEditDialog showed, found again through the
                // single entry in selectedItems.
                Iterator<Map.Entry<String, Integer>> it = selectedItems.entrySet()
                        .iterator();
                int posIndex = it.next().getValue();
                WordUnit wu = words.get(posIndex);

                wu.setQuickDefinition(definitionText.getText().toString()
                        .trim());
                wu.setUserNote(noteText.getText().toString().trim());
                wu.setLastModefiedTime(DateUtil.getCurrentTimeMillis());

                // Leaves selection mode before saving so the list and the counters return to
                // normal mode together.
                setSelectionMode(false);
                adapter.resetSelection();
                adapter.notifyDataSetChanged();
                selectedItems.clear();
                saveEditedWord(wu, notebookGuid);

                dataChanged = true;
                // Hides rather than dismisses, so the same dialog instance can be shown again for
                // the next edit.
                editDialog.hide();
                eventLogger.logClick("editDone");
            }
        });

        // 取消
        Button cancelBtn = (Button) view
                .findViewById(R.id.wordlist_action_cancel);
        cancelBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.hide();
            }
        });

        editDialog.setView(view);
    }

    /**
     * 保存已经编辑过的生词
     *
     * @param wu 编辑过的生词
     * @param notebookGuid 生词本的GUID，为空时使用默认生词本
     */
    private void saveEditedWord(WordUnit wu, String notebookGuid) {
        if (wu == null) {
            return;
        }

        // A null or empty GUID falls back to the default notebook.
        if (notebookGuid == null || notebookGuid.isEmpty()) {
            notebookGuid = wordlistManager.getDefaultGuid();
        }

        NotebookUnit notebook = wordlistManager.findNotebook(notebookGuid);
        // 通过head word比较，替换内存中的详细项目
        for (int i = 0; i < notebook.Words.size(); i++) {
            if (notebook.Words.get(i).getHeadWord()
                    .equalsIgnoreCase(wu.getHeadWord())) {

                notebook.Words.remove(i);
                notebook.Words.add(wu);
                // 将所有修改应用并且保存
                wordlistManager.saveNotebook(notebook);
                break;
            }
        }
    }

    /**
     * 用户如果按下了返回键，那么需要判断是不是要退出删除状态
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While selecting, any key leaves selection mode and returns without calling super, so
        // Back does not close the page.
        if (selectionMode) {
            setSelectionMode(false);
            adapter.resetSelection();
            adapter.notifyDataSetChanged();
            selectedItems.clear();

            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 设置删除状态的模式，如果进入，底部按钮显示，否则不显示
     *
     * @param mode true为删除模式，false为非删除模式
     */
    private void setSelectionMode(boolean mode) {
        // Selection mode swaps the normal toolbar for the delete header and footer and hides the
        // definition toggle; leaving it restores them.
        if (mode) {
            deleteHeaderLayout.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.VISIBLE);
            toggleExpButton.setVisibility(View.INVISIBLE);
            toolbar.setVisibility(View.INVISIBLE);
            selectionMode = true;
        } else {
            deleteHeaderLayout.setVisibility(View.INVISIBLE);
            footerLayout.setVisibility(View.INVISIBLE);
            toggleExpButton.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            selectionMode = false;
        }
    }

    /**
     * 删除选择好的项目，当前列表也需要相应更新&更新当前的词汇本信息
     */
    private void deleteSelectedWords() {
        // The spinner stays up until DeleteResultHandler dismisses it on either outcome.
        showProgressDialog();
        NotebookManager.getInstanceAsync(this,
                new NotebookManager.OnNotebookLoadListener() {

                    @Override
                    public void onLoaded(final NotebookManager notebookManager) {
                        Thread thread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // This runs on the worker thread, and deleteMarkedWords receives
                                // the adapter's selectionMap together with the notebook this page
                                // opened.
                                selectedItems.clear();
                                boolean error = !notebookManager
                                        .deleteMarkedWords(
                                                adapter.selectionMap, notebook);
                                // Message 0 means success and 1 means failure, matching the cases
                                // in DeleteResultHandler.
                                deleteHandler.sendEmptyMessage(error ? 1 : 0);
                            }
                        });
                        thread.start();
                    }
                });
    }

    private void toggleItemSelection(AdapterView<?> parent, View view,
                                     int position, long id) {
        // Expects selectionMap to hold a Boolean for every head word in the list, since the value
        // is unboxed directly.
        if (selectionMode) {
            WordUnit wordUnit = (WordUnit) ((ListView) parent)
                    .getItemAtPosition(position);

            String headWord = wordUnit.getHeadWord();
            if (adapter.selectionMap.get(headWord)) {
                adapter.selectionMap.put(headWord, false);
                selectedItems.remove(headWord);
                view.setBackgroundColor(getResources().getColor(
                        R.color.transparent));
                selectedCount--;
            } else {
                adapter.selectionMap.put(headWord, true);
                selectedItems.put(headWord, position);
                view.setBackgroundColor(getResources().getColor(
                        R.color.setting_selected));
                selectedCount++;
            }

            deleteCountText.setText(selectedCount + "");

            // Counts drive the footer: for example, selecting two rows hides edit, deselecting one
            // brings it back (1), and deselecting the last leaves selection mode (0).
            if (selectedCount == 0) {
                setSelectionMode(false);
                adapter.resetSelection();
            } else if (selectedCount == 1) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.INVISIBLE);
            }

        } else {
            WordUnit wordUnit = (WordUnit) ((ListView) parent)
                    .getItemAtPosition(position);

            // A lookup happens only if some listener has been registered on the hub; otherwise a
            // tap outside selection mode does nothing.
            ListenerHub listener = ListenerHub.getInstance();
            if (listener.wordLookupListener != null) {
                listener.wordLookupListener.onLookup(wordUnit.getHeadWord(), UmengEvents.myNotebook);
                UmengEvents.logEvent(null, this, builtIn ? UmengEvents.wlWordClick : UmengEvents.uwlWordClick);
            }
        }
    }

    /**
     * 获取未被删除的生词
     *
     * @param srcList 原始生词列表（可能有被删除的生词标记）
     * @return 目标生词列表，未被删除
     */
    private List<WordUnit> getVisibleWords(List<WordUnit> srcList) {
        // Returns a new list; the notebook's own list, including the words only flagged as
        // deleted, is left unchanged.
        List<WordUnit> visibleList = new ArrayList<WordUnit>();

        for (WordUnit word : srcList) {
            if (!word.isDeletedFlag()) { // 生词可能只被打上删除标记，未真的删除
                visibleList.add(word);
            }
        }

        return visibleList;
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
        // The empty prompt follows the size of the words list after every refresh.
        if (words.size() == 0) {
            emptyPromptText.setVisibility(View.VISIBLE);
        } else {
            emptyPromptText.setVisibility(View.GONE);
        }
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back can cancel the spinner, but touches outside it cannot.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.download_loading));
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void removeSelectedWords(List<WordUnit> words,
                                     Map<String, Boolean> selectionMap) {
        // Removes, in place, each word whose selectionMap flag is true, so the list the adapter
        // shows drops the deleted rows without a reload.
        for (Iterator<WordUnit> iter = words.iterator(); iter.hasNext(); ) {
            if (selectionMap.get(iter.next().getHeadWord())) {
                iter.remove();
            }
        }
    }

    class DeleteResultHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep a finished activity in memory.
         */
        WeakReference<WordlistDetailedpageActivity> activityRef;

        public DeleteResultHandler(WordlistDetailedpageActivity activity) {
            activityRef = new WeakReference<WordlistDetailedpageActivity>(
                    activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WordlistDetailedpageActivity activity = activityRef.get();
            // The message is dropped if the activity has already been collected.
            if (activity == null)
                return;
            switch (msg.what) {
                case 0: // success
                    // On success, the deleted rows are removed from the visible list before the
                    // flags are reset, since the removal reads those flags.
                    removeSelectedWords(words, adapter.selectionMap);
                    adapter.resetSelection();
                    refreshList();
                    setSelectionMode(false);
                    dismissProgressDialog();
                    break;
                case 1: // fail
                    // On failure the list and the selection are left as they were, so the user can
                    // retry.
                    ToastUtil.showToast("删除失败，请重试");
                    dismissProgressDialog();
                    break;
                default:
                    break;
            }
        }
    }
}

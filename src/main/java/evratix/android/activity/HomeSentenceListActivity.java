/*
 * Shows the sentences of one sentence book as a list, either the daily book on the home page or
 * the book last chosen in the book manager, and lets the user sort them, show or hide their
 * Chinese text, open one, or select several to delete or edit. onCreate picks the book and its
 * GUID, then builds the edit dialog, the views, the data and the sort menu, in that order.
 * Per-book scroll position, explanation visibility and sort choice are kept in the preference
 * store under keys built from the GUID or book type. Edits mark the book manager dirty, and onStop
 * asks it to save.
 */
package evratix.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

import evratix.android.module.personalization.LocaleHelper;
import evratix.android.module.sentence.Sentence;
import evratix.android.module.sentence.SentenceBook;
import evratix.android.module.sentence.SentenceBookManager;
import evratix.android.module.sentence.SentenceListAdapter;
import evratix.android.utility.DateUtil;
import evratix.android.utility.PreferenceStore;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.utility.ViewUtils;
import evratix.android.utility.WordSorter;
import evratix.android.view.SortMenu;

import valnevia.android.analytics.EventType;
import valnevia.android.analytics.StatsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home Activity: List of sentences.
 */

public class HomeSentenceListActivity extends BaseActivity {

    /**
     * Scroll target for onResume and the list passed to the detail screen; offset is the position
     * to restore, taken from the launching intent on the home page or from a result with code 2.
     */
    public ListView wordList;
    private RelativeLayout detailBar;
    private LinearLayout footer;
    private RelativeLayout deleteHeader;
    private PreferenceStore prefs;
    private TextView toggleExpButton;
    private AlertDialog editDialog;
    private TextView deleteButton;
    private TextView editButton;
    private TextView titleText;
    private TextView deleteHeaderText;
    private TextView selectedCountText;
    private TextView emptyPromptText;
    private TextView relatedWordText;
    private TextView englishText;
    private TextView chineseText;
    private TextView noteText;
    private ListView listView;
    private SentenceListAdapter sentenceAdapter;
    private SortMenu sortPopup;
    /**
     * Set only on the home page by sort positions 0 and 1; when true, a tap at position p opens
     * the detail screen at count - p - 1 instead of p.
     */
    private boolean reversed = false;
    /**
     * The adapter is built over this same list object, so it is always cleared and refilled in
     * place rather than replaced.
     */
    private List<Sentence> displayedSentences = new ArrayList<>();
    private SentenceBook sentenceBook = null;
    private SentenceBook.SentenceBookType bookType = SentenceBook.SentenceBookType.DailySentenceBook;
    private boolean selectionMode = false;
    /**
     * Tracks how many entries in the adapter's selection map are currently true; it drives the
     * delete title and whether the edit button is visible.
     */
    private int selectedCount = 0;
    private String displayName = "";
    public int offset = 0;
    /**
     * Set after a successful edit so that onStop asks the manager to save its dirty state.
     */
    boolean modified = false;
    private boolean isHomepage = true;
    SentenceBookManager sentenceBookManager = null;
    private StatsManager tracker = null;
    /**
     * Maps a selected sentence key to the list position it had when tapped; the edit dialog reads
     * the single entry's position to find the sentence in displayedSentences.
     */
    private Map<String, Integer> selectedItems = new HashMap<>();
    /**
     * Prefix of all per-book preference keys, such as bookGuid + "-showExp".
     */
    private String bookGuid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // load locale of current app
        LocaleHelper.applyLocale(this);
        setContentView(R.layout.activity_home_sentence_list);

        tracker = StatsManager.getInstance((Context) this);
        sentenceBookManager = SentenceBookManager.getInstance();

        final Bundle extras = getIntent().getExtras();
        // The intent must carry extras with a "SentenceBookType" string; on the home page it also
        // supplies "isHomepage" and "offset".
        this.bookType = SentenceBook.SentenceBookType.parse(extras.getString("SentenceBookType"));

        isHomepage = extras.getBoolean("isHomepage");
        
        if (isHomepage) {
            sentenceBook = SentenceBookManager.getDailyBook(); // always daily book
            offset = extras.getInt("offset");
        } else {
            sentenceBook = sentenceBookManager.lastBook;
        }

        // The book can still be null after loadBook, which is why bookGuid below falls back to the
        // daily GUID as well.
        if (sentenceBook == null) {
            // fall back to the default book
            ToastUtil.showToast("当前句子本异常，转到默认句子本。请把问题反馈给我们，我们会及时解决。");
            sentenceBook = sentenceBookManager.loadBook(sentenceBookManager.getDailyGuid());
        }

        bookGuid = (sentenceBook == null) ? sentenceBookManager.getDailyGuid() : sentenceBook.getGUID();

        prefs = new PreferenceStore(this);        
        // Order matters: initViews creates the adapter and text views that setupData fills, and
        // setupData must run before the sort menu can re-sort the list.
        createEditDialog();
        initViews();
        setupData();
        setupSortPopup();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Restores the scroll position and reads the stored explanation flag; Boolean.parseBoolean
        // yields false for anything but "true", so a missing value hides the explanations.
        wordList.setSelection(offset);
        sentenceAdapter.chineseShown = Boolean.parseBoolean(prefs.getString(bookGuid+"-showExp"));

        if (sentenceAdapter.chineseShown) {
            toggleExpButton.setText("隐藏释义");
        } else {
            toggleExpButton.setText("显示释义");
        }
        
        super.onResume();
    }

    @Override
    public void onPause() {
        // Saves the first visible row under the book's key and the current explanation flag, so
        // both are restored per book.
        int firstItem = wordList.getFirstVisiblePosition();
        prefs.putString(bookGuid+"-firstItem", String.valueOf(firstItem));
        System.err.println("onPause:  " + firstItem + "   " + prefs.putString(bookGuid+"-firstItem", String.valueOf(firstItem)));
        
        prefs.putString(bookGuid+"-showExp", String.valueOf(sentenceAdapter.chineseShown));
        // Sends pending statistics events, but only over whatever network the tracker's
        // EventType.AnyNetwork rule allows.
        tracker.flushIfAllowed(EventType.AnyNetwork);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (modified) {
            SentenceBookManager.getInstance().saveIfDirty();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void setupData() {
        // Seeds per-book defaults on the first visit: scroll row 0 and explanations shown.
        if (!prefs.isSet(bookGuid+"-firstItem")) {
            prefs.putString(bookGuid+"-firstItem", "0"); // no save yet
        }

        if (!prefs.isSet(bookGuid+"-showExp")) {
            prefs.putString(bookGuid+"-showExp", "true"); // no save yet
        }

        
        displayName = sentenceBook.getDisplayName();
        final String title = isHomepage ? "每日一句" : displayName;
        this.titleText.setText(title);

        // The home page keeps its sort under one fixed key with default 0; other books use
        // "sentencebook-" plus the book type, so all books of one type share a sort, with default
        // 2. For a non-sample book, 2 means creation time newest first.
        int defaultSort;
        if (isHomepage) {
            if (!prefs.isSet("sentencebookHomePage")) {
                defaultSort = 0;
                
                prefs.putString("sentencebookHomePage", String.valueOf(defaultSort));
            } else {
                defaultSort = Integer.parseInt(prefs.getString("sentencebookHomePage"));
            }
        } else {
            if (!prefs.isSet("sentencebook-" + bookType)) {
                defaultSort = 2;
                prefs.putString("sentencebook-" + bookType, String.valueOf(defaultSort));
            } else {
                defaultSort = Integer.parseInt(prefs.getString("sentencebook-" + bookType));
            }
        }

        
        // Deleted-flagged sentences are dropped before sorting, so positions in the list match
        // indexes into displayedSentences.
        displayedSentences.clear();
        displayedSentences.addAll(filterDeleted(sentenceBook.getSentences()));
        applySort(defaultSort);
        refreshList();
        // Clears the adapter's selection state so no row from a previous pass shows as selected.
        sentenceAdapter.resetSelection();
    }

    private void setupSortPopup() {
        // The option index is passed unchanged to applySort, so each label's place must match the
        // case numbers there. Sample books get four options; other books get two on the home page
        // and four elsewhere.
        List<String> sortOptions = new ArrayList<>();

        switch (bookType) {
            case SampleSentenceBook:
                sortOptions.add("排序：A->Z");
                sortOptions.add("排序：Z->A");
                sortOptions.add("收藏：新->旧");
                sortOptions.add("收藏：旧->新");
                break;
            default:
                sortOptions.add("日期：新->旧");
                sortOptions.add("日期：旧->新");
                 if(!isHomepage){
                    sortOptions.add("收藏：新->旧");
                    sortOptions.add("收藏：旧->新");
                }
                break;
        }

        SortMenu.OnSortSelectedListener onSelectedListener = new SortMenu.OnSortSelectedListener() {
            @Override
            public void onSelected(int position) {
                // Saves the choice under the same key setupData reads and the SortMenu receives,
                // then rebuilds, re-sorts and redraws the list.
                if (HomeSentenceListActivity.this.isHomepage) {
                  prefs.putString("sentencebookHomePage", String.valueOf(position));
                } else {
                    prefs.putString("sentencebook-" + String.valueOf(bookType), String.valueOf(position));
                }
                displayedSentences.clear();
                displayedSentences.addAll(filterDeleted(sentenceBook.getSentences()));
                applySort(position);
                refreshList();
                sentenceAdapter.resetSelection();
            }
        };
        
        if (isHomepage) {
            sortPopup = new SortMenu(this, sortOptions, onSelectedListener, "sentencebookHomePage");
        } else {
            String prefKey = "sentencebook-" + bookType;
            sortPopup = new SortMenu(this, sortOptions, onSelectedListener, prefKey);
        }
    }

    /**
     * Sorts displayedSentences in place. For sample books, 0 and 1 sort by related word ascending
     * and descending, and 2 and 3 sort by creation time newest or oldest first. Any other value
     * leaves the loaded order unchanged.
     */
    private void applySort(int sortType) {
        switch (bookType) {
            case SampleSentenceBook:
                switch (sortType) {
                    case 0:
                        // Sort by A->Z (related word)
                        WordSorter.sortSentencesByRelatedWord(displayedSentences, true);
                        break;
                    case 1:
                        // Sort by Z->A (related word)
                        WordSorter.sortSentencesByRelatedWord(displayedSentences, false);
                        break;
                    case 2:
                        // Sort by create time new->old
                        WordSorter.sortSentencesByTime(displayedSentences, true);
                        break;
                    case 3:
                        // Sort by create time old->new
                        WordSorter.sortSentencesByTime(displayedSentences, false);
                        break;
                }
                break;
            
            default:
                // For other books, positions 0 and 1 call the related-word sort with the flag
                // false or true. On the home page they also set reversed, which later maps a
                // tapped position back to its index.
                switch (sortType) {
                    case 0:
                        WordSorter.sortSentencesByRelatedWord(displayedSentences, false);
                        if (isHomepage) {
                            reversed = false;
                        }
                        break;
                    case 1:
                        WordSorter.sortSentencesByRelatedWord(displayedSentences, true);
                       if (isHomepage) {
                            reversed = true;
                        }
                        break;
                    case 2:
                        // Sort by create time new->old
                        WordSorter.sortSentencesByTime(displayedSentences, true);
                        break;
                    case 3:
                        // Sort by create time old->new
                        WordSorter.sortSentencesByTime(displayedSentences, false);
                        break;
                }
                break;
        }
    }

    private void initViews() {
        detailBar = (RelativeLayout) findViewById(R.id.sentence_detailbar);
        this.wordList = (ListView) findViewById(R.id.wordlist_detaillist);
        this.toggleExpButton = (TextView) findViewById(R.id.toggle_exp);
        this.titleText = (TextView) detailBar.findViewById(R.id.wordlist_title);
        this.titleText.setText(this.displayName);
        final ImageButton sortButton = (ImageButton) detailBar.findViewById(R.id.btn_sort);
        sortButton.setVisibility(View.VISIBLE);

        this.deleteHeader = (RelativeLayout) findViewById(R.id.sentence_delheader);
        this.footer = (LinearLayout) findViewById(R.id.wordlist_footer);
        this.deleteButton = (TextView) findViewById(R.id.sentence_footer_del);
        this.editButton = (TextView) findViewById(R.id.sentence_footer_edit);
        this.deleteHeaderText = (TextView) findViewById(R.id.delheader_text);
        this.deleteHeaderText.setText(getString(R.string.home_sentence_delete_title));
        ImageButton backButton = (ImageButton) findViewById(R.id.delheader_back);
        this.selectedCountText = (TextView) findViewById(R.id.delheader_num);
        // The adapter shares displayedSentences, so later clear/addAll calls followed by
        // notifyDataSetChanged are enough to update the rows.
        this.sentenceAdapter = new SentenceListAdapter(displayedSentences, this);
        this.wordList.setAdapter(sentenceAdapter);
        // Scrolls so that the sentence at offset sits at the top; offset 0 needs no call.
        if (offset > 0) {
            this.wordList.setSelectionFromTop(offset, 0);
        }
        emptyPromptText = (TextView) findViewById(R.id.sentence_emptyprompt);

        // Back in the delete header leaves selection mode and forgets every selected key and
        // position.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectionMode(false);
                sentenceAdapter.resetSelection();
                selectedItems.clear();
                refreshList();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeSentenceListActivity.this);
                builder.setIcon(R.drawable.icon_gray);
                // The title uses selectedCount at the moment the dialog opens; confirming deletes
                // whatever the adapter's selection map marks as selected, then logs a removal
                // event for sample or other books.
                builder.setTitle("删除" + selectedCount + "个句子？");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelected();
                        switch (bookType)
                        {
                           case SampleSentenceBook:
                               UmengEvents.logEvent(null, HomeSentenceListActivity.this,UmengEvents.removeSampleSentence);
                               break;
                           default:
                               UmengEvents.logEvent(null, HomeSentenceListActivity.this,UmengEvents.removeDailySentence);
                               break;
                        }
                    }
                });
                builder.show();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing works on exactly one sentence, because the dialog reads the single entry
                // of selectedItems.
                if (HomeSentenceListActivity.this.selectedItems.size() != 1) {
                    return;
                }
                tracker.logClick("showEditDialog");
                showEditDialog();
            }
        });
        
        wordList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false on the home page leaves the long press unhandled, so no
                // selection mode exists there.
                if (isHomepage) {
                    return false;
                }

                // A long press outside selection mode starts it with a zero count and then toggles
                // the pressed row, so the count becomes 1. Returning true consumes the event
                // either way.
                if (!selectionMode) {
                    selectedCount = 0;
                    selectedCountText.setText("" + selectedCount);
                    setSelectionMode(true);
                    onItemTapped(parent, view, position, id);
                }
                return true;
            }
        });

        wordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // On the home page a tap opens the detail screen and closes this list. The detail
                // screen gets this ListView through a static field, plus the row count and a start
                // index adjusted by reversed. Example: 10 rows, tap at 2 with reversed set, offset
                // = 10 - 2 - 1 = 7.
                if (isHomepage) {
                    final Intent intent = new Intent(HomeSentenceListActivity.this, HomeSentenceActivity.class);
                    HomeSentenceActivity.sentenceList = (ListView) parent;
                    intent.putExtra("count", parent.getCount());
                    intent.putExtra("offset", reversed ? parent.getCount() - position - 1 : position);
                    intent.putExtra("isHomepage", true);
                    startActivity(intent);
                    finish();
                } else {
                    onItemTapped(parent, view, position, id);
                }
            }
        });

        toggleExpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the adapter flag, redraws the rows and swaps the button label; onPause
                // stores the new flag for this book.
                sentenceAdapter.chineseShown = !sentenceAdapter.chineseShown;
                refreshList();
                if (sentenceAdapter.chineseShown) {
                    toggleExpButton.setText("隐藏释义");
                } else {
                    toggleExpButton.setText("显示释义");
                }
            }
        });

        final ImageView backButtonHeader = (ImageView) ViewUtils.findActivityView(this, R.id.iv_navi_back);
        backButtonHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 1 is the value the detail screen's caller also treats as "close this
                // list" in onActivityResult.
                HomeSentenceListActivity.this.setResult(1);
                finish();
            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortPopup.showBelow(v);
            }
        });

        // hide the explanation toggle when the list is scrolled upwards
        wordList.setOnTouchListener(new View.OnTouchListener() {
            // State kept across touch events: the raw Y of the finger at ACTION_DOWN and at the
            // latest event.
            int currentY = 0;
            int downY = 0;

            int deltaY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // In selection mode touches are ignored. Otherwise a move whose Y is smaller than
                // the down Y (finger moved up) removes the toggle button. Returning false lets the
                // ListView still scroll and handle taps.
                if (!selectionMode) {
                    currentY = (int)event.getRawY();
                    final int action = event.getAction();

                    if (action == MotionEvent.ACTION_DOWN) {
                        downY = currentY;

                    } else if (action == MotionEvent.ACTION_MOVE) {
                        deltaY = currentY - downY;
                        if (deltaY < 0) {
                            toggleExpButton.setVisibility(View.GONE);
                        }
                    }
                } 

                return false;
            }
            

        });   
    }

    private void showEditDialog() {
        // find the only item
        Sentence sentence = displayedSentences.get(this.selectedItems.entrySet().iterator().next().getValue());
        relatedWordText.setText(sentence.getRelatedWord());
        englishText.setText(sentence.getEnglish());
        chineseText.setText(sentence.getChinese());
        noteText.setText(sentence.getUserNote());
        editDialog.show();
    }

    /**
     * Builds the edit dialog once and reuses it. Its text views are kept in fields so
     * showEditDialog can fill them and the OK handler can read them back.
     */
    private void createEditDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EditAlertDialog);
        builder.setCancelable(true);
        
        editDialog = builder.create();
        View layout = getLayoutInflater().inflate(R.layout.sentence_item_edit, null);
        relatedWordText = (TextView) layout.findViewById(R.id.wordlist_relatedword_text);
        englishText = (TextView) layout.findViewById(R.id.wordlist_english_text);
        chineseText = (TextView) layout.findViewById(R.id.wordlist_chinese_text);
        noteText = (TextView) layout.findViewById(R.id.wordlist_note_text);

        Button okButton = (Button) layout.findViewById(R.id.wordlist_action_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the Chinese text and user note are written back, trimmed, together with a
                // new modified time. The related word and English are shown but not saved.
                int position = HomeSentenceListActivity.this.selectedItems.entrySet().iterator().next().getValue();
                Sentence sentence = displayedSentences.get(position);
                sentence.setChinese(chineseText.getText().toString().trim());
                sentence.setUserNote(noteText.getText().toString().trim());
                sentence.setLastModefiedTime(DateUtil.getCurrentTimeMillis());
                // Leaves selection mode and clears both selection stores before saving, so the
                // next long press starts from an empty selection.
                setSelectionMode(false);
                sentenceAdapter.resetSelection();
                sentenceAdapter.notifyDataSetChanged();
                selectedItems.clear();
                // saveSentence marks the manager dirty, and modified makes onStop call
                // saveIfDirty.
                saveSentence(sentence, bookGuid);
                modified = true;
                // hide() rather than dismiss keeps the single dialog instance available for the
                // next edit.
                editDialog.hide();
                tracker.logClick("editDone");
            }
        });

        Button cancelButton = (Button) layout.findViewById(R.id.wordlist_action_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.hide();
            }
        });
        editDialog.setView(layout, 0, 0, 0, 0);
    }

    private void saveSentence(Sentence sentence, String bookGuid) {
        if (sentence == null) {
            return;
        }

        // A null or empty GUID falls back to the daily book.
        String bookId = (bookGuid == null || bookGuid.isEmpty()) ? sentenceBookManager.getDailyGuid() : bookGuid;
        SentenceBook book = sentenceBookManager.findBookByGuid(bookId);
        // Finds the first sentence whose key matches ignoring case, removes it and appends the
        // edited object at the end of the book's list, then marks the manager dirty. If no key
        // matches, nothing changes and nothing is marked dirty.
        for (int i=0; i<book.Sentences.size(); i++) {
            // sentence key is unique
            if (book.Sentences.get(i).getSentenceKey().equalsIgnoreCase(sentence.getSentenceKey())) {
                book.Sentences.remove(i);
                book.Sentences.add(sentence);
                sentenceBookManager.setDirty(true);
                return;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // In selection mode any key only leaves selection mode and clears the selection; it
        // returns false without passing the key to the superclass.
        if (selectionMode) {
            this.setSelectionMode(false);
            this.sentenceAdapter.resetSelection();
            this.sentenceAdapter.notifyDataSetChanged();
            selectedItems.clear();
            return false;
        }

        // Back outside selection mode closes the list with result code 1.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(1);
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, e);
    }

    private void setSelectionMode(boolean mode) {
        // The delete header and footer replace the title bar while selecting. Leaving selection
        // mode restores the title bar but does not change the toggle button's visibility.
        if (mode) {
            this.deleteHeader.setVisibility(View.VISIBLE);
            this.footer.setVisibility(View.VISIBLE);

            this.toggleExpButton.setVisibility(View.INVISIBLE);
            this.detailBar.setVisibility(View.INVISIBLE);
            this.selectionMode = true;
        } else {
            this.deleteHeader.setVisibility(View.INVISIBLE);
            this.footer.setVisibility(View.INVISIBLE);

            this.detailBar.setVisibility(View.VISIBLE);
            this.selectionMode = false;
        }
    }

    private void deleteSelected() {
        // Deletion runs once the manager instance is loaded. The callback removes the sentences
        // marked in the adapter's selection map, then rebuilds the displayed list from the book in
        // its stored order and leaves selection mode.
        SentenceBookManager.loadInstanceAsync(new SentenceBookManager.Callback() {
            @Override
            public void onLoaded(final SentenceBookManager instance) {
                instance.removeSelectedSentences(sentenceAdapter.selectionMap, sentenceBook);
                selectedItems.clear();
                // clear cache
                displayedSentences.clear();
                displayedSentences.addAll(filterDeleted(sentenceBook.getSentences()));
                sentenceAdapter.resetSelection();
                refreshList();
                setSelectionMode(false);
            }
        });
    }

    private void onItemTapped(AdapterView<?> parent, View view, int position, long id) {
        if (selectionMode) {
				
            // Rows are identified by sentence key; the adapter's selection map is expected to hold
            // a value for every displayed key, since it is unboxed directly.
            String sentenceKey = ((Sentence) ((ListView) parent).getItemAtPosition(position)).getSentenceKey();
            Map<String, Boolean> map = this.sentenceAdapter.selectionMap;
            boolean selected = map.get(sentenceKey);

            // Each tap toggles one row's state in the adapter map, in selectedItems, in the row
            // background and in the count. Example: selecting two rows gives a count of 2 and
            // hides edit; deselecting one makes it 1 and shows edit again; deselecting the last
            // exits selection mode.
            if (selected) {
                map.put(sentenceKey, false);
                selectedItems.remove(sentenceKey);
                view.setBackgroundColor(getResources().getColor(R.color.transparent));
                selectedCount--;
            } else {
                map.put(sentenceKey, true);
                selectedItems.put(sentenceKey, position);
                view.setBackgroundColor(getResources().getColor(R.color.setting_selected));
                selectedCount++;
            }

            selectedCountText.setText("" + selectedCount);
            if (selectedCount == 0) {
                // exit from deletion mode
                this.setSelectionMode(false);
                this.sentenceAdapter.resetSelection();
            }
            else if (selectedCount == 1) {
                // enable edit button
                this.editButton.setVisibility(View.VISIBLE);
            } else {
                this.editButton.setVisibility(View.INVISIBLE);
            }
        }
        else {
            // Outside selection mode, a sample-book tap searches for the sentence's related word.
            // Any other book opens the detail screen at this position with request code 1, then
            // finishes this list.
            listView = (ListView)parent;
            Sentence sentence = (Sentence) listView.getItemAtPosition(position);
            switch (bookType)
            {
               case SampleSentenceBook:
                   openSearch(sentence.getRelatedWord());
                   UmengEvents.logEvent(null, this,UmengEvents.samplesentenceBookClick);
                   break;
               default:
                   final Intent intent = new Intent(this, HomeSentenceActivity.class);
                   HomeSentenceActivity.sentenceList = listView;
                   intent.putExtra("count", listView.getCount());
                   intent.putExtra("offset", position);
                   intent.putExtra("isHomepage", false);
                   
                startActivityForResult(intent, 1);
                finish();
                 UmengEvents.logEvent(null, this,UmengEvents.dailysentenceBookClick);
                 break;
            }
        }
    }
    
    private void openSearch(String queryStr) {
        // An empty related word shows a "no input" toast instead of starting the search screen.
        if (!queryStr.isEmpty()) {
            final Intent intent = new Intent(this, LEXSecondaryActivity.class);
            intent.putExtra("query", queryStr);
            intent.putExtra("isFromSampleSentenceBook", true);
            startActivity(intent);
        } else {
            ToastUtil.showToast(getString(R.string.search_no_input));
        }
    }

    /**
     * Returns a new list holding the sentences whose deleted flag is false, in their original
     * order; an empty input gives an empty list.
     */
    private List<Sentence> filterDeleted(List<Sentence> list) {
        List<Sentence> result = new ArrayList<>();
        for (Sentence word : list) {
            if (!word.isDeletedFlag()) {
                result.add(word);
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 1 from the detail screen closes this list too; result 2 carries the position to
        // scroll to, which onResume applies through offset.
        switch (resultCode) {
        case 1:
            finish(); // close this list
            break;

        case 2:
             offset = data.getExtras().getInt("offset");
            break;

        default:
            break;
        }
    }

    /**
     * Redraws the rows and shows the empty prompt exactly when no undeleted sentences remain.
     */
    private void refreshList() {
        this.sentenceAdapter.notifyDataSetChanged();
        if (displayedSentences.size() == 0) {
            emptyPromptText.setVisibility(View.VISIBLE);
        } else {
            emptyPromptText.setVisibility(View.GONE);
        }
    }

}

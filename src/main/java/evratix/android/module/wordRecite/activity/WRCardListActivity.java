/*
 * Shows the notebooks that are already in the shared static WRBaseActivity.bookList as a
 * two-column card grid. The user can select one to continue with, or enter a delete mode to remove
 * one. Tapping a card selects the book in bookList, the footer either opens or adds the selected
 * book, and the delete dialog removes it. The notebooks list is emptied in onPause and rebuilt in
 * onResume from an asynchronous NotebookManager load, then pushed to the adapter with updateItems.
 */
package evratix.android.module.wordRecite.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import evratix.android.activity.R;
import evratix.android.data.FlashCardManager;
import evratix.android.data.WordBook;
import evratix.android.module.wordRecite.adapter.NotebookAdapter;
import evratix.android.module.wordRecite.model.ReciteSettings;
import evratix.android.utility.PreferenceStore;
import evratix.android.utility.UmengEvents;
import evratix.android.widget.NotebookManager;

import valnevia.android.wordlist.obj.NotebookUnit;

import java.util.ArrayList;
import java.util.List;

public class WRCardListActivity extends WRBaseActivity {


    List<NotebookUnit> notebooks = null;
    private GridView cardGrid;
    private Handler handler = null;
    private NotebookAdapter adapter;

    private ProgressDialog progressDialog;
    private RelativeLayout emptyLayout;
    private PopupWindow popupWindow;

    /**
     * While true, delete icons are shown and a footer tap leaves delete mode instead of confirming
     * a choice.
     */
    private boolean deleteMode = false;

    /**
     * Holds "/" until a card is tapped.
     */
    private String selectedGuid = "/";
    /**
     * -1 means nothing is selected. collectNotebooks may point it at the book named by
     * bookList.selectedName.
     */
    private int selectedPosition = -1;

    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void inflateLayout() {
        contentView = getLayoutInflater().inflate(R.layout.activity_wrcard_list, null);
        super.setContentView(contentView);
    }


    @Override
    protected void initData() {
        headerText.setText(getText(evratix.android.utility.R.string.wr_title_Cardlist));
        subtitleView.setVisibility(View.GONE);

        footerTip.setText(getText(evratix.android.utility.R.string.btn_confirm));
        // The footer stays disabled until a card or the header's right text is tapped.
        setConfirmEnabled(false);

        cardGrid = (GridView) findView(R.id.gv_cardlist);
        cardGrid.setNumColumns(2);
    }

    @Override
    protected void refreshData() {
        // Starts empty; getNotebooksLoaded fills it on resume.
        notebooks = new ArrayList<NotebookUnit>();
        adapter = new NotebookAdapter(notebooks, bookList,
                this);
        cardGrid.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
        if (headerBackIcon != null) {
            headerBackIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WRCardListActivity.this.finish();
                }
            });
        }

        cardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1,
                                    final int position, long id) {
                setConfirmEnabled(true);
                ImageView deleteImg = (ImageView) arg1
                        .findViewById(R.id.iv_card_delete);
                // In delete mode the card's delete icon is visible, so the tap leaves the
                // selection unchanged even though the footer was enabled just above.
                if (deleteImg.getVisibility() == View.VISIBLE) {
                    return;
                }
                ImageView itemImg = (ImageView) arg1
                        .findViewById(R.id.iv_wr_card_image);
                selectedGuid = notebooks.get(position).getGUID();

                // Re-tapping the same card only stores its position. For a new card, the old
                // card's cached view, if one exists, is reset: the add icon when its GUID is not
                // in bookList, otherwise the unselected icon.
                if (selectedPosition != position) {
                    RelativeLayout selectedViewItem = (RelativeLayout) adapter
                            .getCachedView(selectedPosition);
                    if (selectedViewItem != null) {
                        ImageView selectedImg = (ImageView) selectedViewItem
                                .findViewById(R.id.iv_wr_card_image);
                        if (WRBaseActivity.bookList.findBook(notebooks.get(selectedPosition).getGUID()) == null)
                            selectedImg.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.wr_btn_add));
                        else
                            selectedImg.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.wr_btn_unselected));
                    }

                    itemImg.setImageDrawable(getResources().getDrawable(R.drawable.wr_btn_selected));

                    // The footer label is reset to confirm only when the tapped book is already in
                    // bookList.
                    if (WRBaseActivity.bookList.containsBook(selectedGuid)) {
                        footerTip.setText(getText(evratix.android.utility.R.string.btn_confirm));
                    }
                    WRBaseActivity.bookList.selectBook(selectedGuid);
                }
                selectedPosition = position;
            }
        });

        footerTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The non-delete branch relies on selectedPosition from an earlier tap. A book
                // already in bookList gets meaning enabled and opens WRSettingActivity. Any other
                // notebook gets ReciteSettings built from its GUID, display name, word count and
                // sound on, is added to bookList, and opens WRCardPlanActivity.
                if (deleteMode) {
                    setDeleteMode(false);
                    setConfirmEnabled(false);
                } else {
                    if (WRBaseActivity.bookList.containsBook(selectedGuid)) {
                        WRBaseActivity.bookList.findBook(selectedGuid).setMeaningEnabled(true);
                        launch(WRSettingActivity.class, null);
                    } else {
                        ReciteSettings settings = new ReciteSettings();
                        settings.setName(selectedGuid);
                        settings.setSubtitle(notebooks.get(selectedPosition).getDisplayName());
                        settings.setSoundEnabled(true);

                        settings.setWordCount(notebooks.get(selectedPosition).getWordCount());

                        WRBaseActivity.bookList.addBook(settings);

                        launchWithFooter(WRCardPlanActivity.class, null, true);
                    }
                }
            }
        });
        if (headerRightText != null) {
            headerRightText.setVisibility(View.VISIBLE);
            headerRightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    setConfirmEnabled(true);
                    setDeleteMode(true);
                }
            });
        }
    }

    /**
     * Only grid children are touched, and they cover only the visible rows. Child i maps to
     * adapter position getFirstVisiblePosition() + i; for example, first visible 4 and child 1
     * give position 5.
     */
    private void setDeleteMode(boolean deleteMode) {
        if (deleteMode) {
            this.deleteMode = true;
        } else {
            this.deleteMode = false;
        }
        for (int i = 0, length = cardGrid.getChildCount(); i < length; i++) {
            final View item = cardGrid.getChildAt(i);
            if (item instanceof RelativeLayout) {
                final ImageView deleteImg = (ImageView) item
                        .findViewById(R.id.iv_card_delete);
                if (deleteImg != null) {
                    if (deleteMode) {
                        deleteImg.setVisibility(View.VISIBLE);
                        // child views only cover the visible part of the grid
                        final int index = cardGrid.getFirstVisiblePosition() + i;
                        deleteImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showDeleteDialog(index);
                            }
                        });
                    } else {
                        deleteImg.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * The dialog cannot be dismissed by touching outside it, and its negative button has an empty
     * handler. index is the position captured when delete mode was entered.
     */
    private void showDeleteDialog(final int index) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("提示");
        b.setMessage("删除后，本卡片集的个人数据将会清空，\r\n 确定删除么");

        final AlertDialog dialog = b.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "返回",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "删除",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Removal order: log the event, drop the GUID from bookList, store "0"
                        // under the GUID in PreferenceStore, clear the in-memory words of its
                        // flash card list if any, then remove the grid entry and refresh the
                        // adapter.
                        UmengEvents.logEvent(notebooks.get(index).getDisplayName(),WRCardListActivity.this, UmengEvents.wordReciteRemoveFromList);
                        WRBaseActivity.bookList.removeBook(notebooks.get(index).getGUID());
                        PreferenceStore preferenceStore = new PreferenceStore(WRCardListActivity.this);
                        preferenceStore.putString(notebooks.get(index).getGUID(), "0");
                        WordBook flashCardList = FlashCardManager.open(notebooks.get(index), WRCardListActivity.this).getFlashCardList();
                        if (flashCardList != null && flashCardList.words != null) {
                            if (flashCardList.words.size() > 0) {
                                flashCardList.words.clear();
                            }
                        }
                        notebooks.remove(index);
                        adapter.updateItems(notebooks);
                    }
                });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getNotebooksLoaded();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Emptied here and rebuilt by getNotebooksLoaded on the next onResume.
        if (notebooks != null) {
            notebooks.clear();
        }
    }

    public void getNotebooksLoaded()
    {
        NotebookManager.getInstanceAsync(this, new NotebookManager.OnNotebookLoadListener() {

            @Override
            public void onLoaded(final NotebookManager notebookManager) {
                // When bookList.books is null the list stays empty and the adapter is not updated.
                notebooks.clear();
                if(WRBaseActivity.bookList.books != null)
                {
                    // Editable notebooks come first, then read-only ones, each kept only if
                    // bookList contains it.
                    collectNotebooks(notebookManager.getNotebooks());
                    collectNotebooks(notebookManager.getReadOnlyNotebooks());
                    // trailing empty entry for the "add" card
                    notebooks.add(new NotebookUnit());
                    adapter.updateItems(notebooks);
                }
            }

        });
    }

    /**
     * Each unit is appended only when bookList contains its GUID. selectedPosition is then set to
     * the last index whenever the GUID matches bookList.selectedName, so it points at that unit
     * only when the unit was appended. selectedName must be non-null.
     */
    private void collectNotebooks(List<NotebookUnit> list)
    {
        if (list != null) {
            for (NotebookUnit unit : list) {
                if (bookList.containsBook(unit.getGUID())) {
                    notebooks.add(unit);
                }
                if (bookList.selectedName.equals(unit
                        .getGUID())) {
                    selectedPosition = notebooks.size() - 1;
                }
            }
        }
    }


    /**
     * Enabling keeps the current label at full alpha. Disabling also resets the label to confirm
     * and dims it to 0.38.
     */
    private void setConfirmEnabled(boolean enabled) {
        if (enabled) {
            footerTip.setEnabled(true);
            footerTip.setAlpha(1f);

        } else {
            footerTip.setEnabled(false);
            footerTip.setText(getText(evratix.android.utility.R.string.btn_confirm));
            footerTip.setAlpha(0.38f);
        }
    }
}

/*
 * Lists every notebook, editable ones first and then read-only ones, as a two-column card grid.
 * The user picks one to add to the shared WRBaseActivity.bookList or to continue with. A tap only
 * records the selection; bookList changes only when the footer tip is tapped. The list is reloaded
 * from NotebookManager on each onResume, without filtering by bookList.
 */
package evratix.android.module.wordRecite.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.module.wordRecite.adapter.NotebookAdapter;
import evratix.android.module.wordRecite.model.ReciteSettings;
import evratix.android.utility.ToastUtil;
import evratix.android.widget.NotebookManager;

import valnevia.android.wordlist.obj.NotebookUnit;

import java.util.ArrayList;
import java.util.List;

public class WRCardListAddActivity extends WRBaseActivity {
    List<NotebookUnit> notebooks = null;
    private GridView cardGrid;
    private NotebookAdapter adapter;
    private TextView tipView;

    private ProgressDialog progressDialog;
    private PopupWindow popupWindow;
    private String selectedGuid = "/";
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
        headerText.setText(getText(evratix.android.utility.R.string.wr_title_addCard));
        subtitleView.setVisibility(View.GONE);

        tipView = (TextView) findView(R.id.tv_footer_tip);
        tipView.setEnabled(false);
        setFooterEnabled(false);

        cardGrid = (GridView) findView(R.id.gv_cardlist);
        cardGrid.setNumColumns(2);
    }

    @Override
    protected void refreshData() {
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
                    WRCardListAddActivity.this.finish();
                }
            });
        }

        // Unlike WRCardListActivity, selectedGuid is updated only when a different card is tapped.
        // The old card's icon is reset by whether bookList already holds it.
        cardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1,
                                    final int position, long id) {
                setFooterEnabled(true);
                ImageView itemImg = (ImageView) arg1
                        .findViewById(R.id.iv_wr_card_image);
                if (selectedPosition != position) {
                    RelativeLayout selectedViewItem = (RelativeLayout) adapter
                            .getCachedView(selectedPosition);
                    if (selectedViewItem != null) {
                        ImageView selectedImg = (ImageView) selectedViewItem
                                .findViewById(R.id.iv_wr_card_image);
                        if (WRBaseActivity.bookList.findBook(notebooks.get(selectedPosition).getGUID())== null)
                            selectedImg.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.wr_btn_add));
                        else
                            selectedImg.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.wr_btn_unselected));
                    }

                    itemImg.setImageDrawable(getResources().getDrawable(R.drawable.wr_btn_selected));
                    selectedGuid = notebooks.get(position).getGUID();
                    if (WRBaseActivity.bookList.containsBook(selectedGuid)) {

                        tipView.setText("确定");
                    }

                }
                selectedPosition = position;
            }
        });

        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Needs a prior tap, because selectedPosition starts at -1. The tip only becomes
                // enabled through setFooterEnabled(true), which runs in the item click.
                if(notebooks.get(selectedPosition).getWordCount()==0)
                {
                    ToastUtil.showToast("当前生词本为空！");
                    return;
                }

                // A book already in bookList gets meaning enabled and opens WRCardListActivity.
                // Any other notebook gets new settings with the same fields WRCardListActivity
                // uses, then opens WRCardPlanActivity.
                if (WRBaseActivity.bookList.containsBook(selectedGuid)) {
                    WRBaseActivity.bookList.findBook(selectedGuid).setMeaningEnabled(true);
                    launchWithFooter(WRCardListActivity.class, null, true);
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
        });
    }




    @Override
    protected void onResume() {
        super.onResume();
        getNotebooksLoaded();
    }

    public void getNotebooksLoaded()
    {

        NotebookManager.getInstanceAsync(this, new NotebookManager.OnNotebookLoadListener() {

            @Override
            public void onLoaded(final NotebookManager notebookManager) {
                // Clears and refills the shared list object before telling the adapter. Unlike
                // WRCardListActivity, there is no bookList filter and no trailing empty entry.
                notebooks.clear();
                notebooks.addAll(notebookManager.getNotebooks());
                notebooks.addAll(notebookManager.getReadOnlyNotebooks());
                adapter.updateItems(notebooks);
            }

        });
    }

    /**
     * Enabling leaves the label alone. Disabling sets the next-step label and 0.7 alpha but not
     * the enabled flag, which only initData clears.
     */
    private void setFooterEnabled(boolean enabled) {
        if (enabled) {
            tipView.setEnabled(true);
            tipView.setAlpha(1f);

        } else {
            tipView.setText("下一步");
            tipView.setAlpha(0.7f);
        }
    }
}

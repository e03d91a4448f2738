/*
 * Lets the user reorder a list of titles by dragging them, and restore a default order. The
 * presenter built in getPresenter is asked for the page in initData. showPage builds the adapter
 * from the given titles, with a header, a footer, a divider and drag support, and showResetPage
 * swaps in a new list. Drag start saves the position in movingPosition, and drag end sends the
 * start and end positions to changePosition when they differ.
 */
package evratix.android.mvp.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.RelativeLayout;

import evratix.android.base.BaseActivity2;
import evratix.android.base.contract.MvpContract;
import evratix.android.activity.BingDictionaryApplication;
import evratix.android.activity.R;
import evratix.android.mvp.adapter.DividerItemDecoration;
import evratix.android.mvp.adapter.WordShowPositionAdapter;
import evratix.android.mvp.contract.WordShowPositionContract;
import evratix.android.mvp.presenter.WordShowPositionImpl;
import evratix.android.utility.StatusBarUtil;
import evratix.android.utility.ViewUtils;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;

import java.util.ArrayList;
import java.util.List;

public class WordShowPositionActivity extends BaseActivity2 implements WordShowPositionContract.WordShowPositionView {

    private RecyclerView recyclerView;
    private RelativeLayout rl_back;
    private WordShowPositionAdapter mAdapter;
    private WordShowPositionImpl mPresenter;
    /**
     * -1 means no drag has started; onItemDragEnd ignores drag ends until a start has set this
     * value.
     */
    private int movingPosition = -1;

    @Override
    public void showPage(ArrayList<String> titleList) {
        // Each call sets up a fresh layout manager, adapter, divider and touch helper on the same
        // RecyclerView.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new WordShowPositionAdapter(titleList);
        View headerView = View.inflate(this, R.layout.item_word_show_position_detail_header_view, null);
        View footerView = View.inflate(this, R.layout.item_word_show_position_detail_footer_view, null);
        View view = ViewUtils.findChildView(footerView, R.id.tv_reset);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer's reset button asks the presenter to restore the default order.
                mPresenter.resetPosition();
            }
        });
        mAdapter.setHeaderView(headerView);
        mAdapter.setFooterView(footerView);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, evratix.android.utility.R.drawable.shape_word_show_position_detail_divider));
        // The callback, attached through ItemTouchHelper, supplies the drag gestures;
        // enableDragItem uses ll_container as the drag handle, and true lets a long press start a
        // drag.
        ItemDragAndSwipeCallback mItemDragAndSwipeCallback = new ItemDragAndSwipeCallback(mAdapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(mItemDragAndSwipeCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        mAdapter.enableDragItem(mItemTouchHelper, R.id.ll_container, true);
        mAdapter.setOnItemDragListener(onItemDragListener);
    }

    /**
     * 监听拖拽事件
     */
    OnItemDragListener onItemDragListener = new OnItemDragListener() {
        @Override
        public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int position) {
            movingPosition = position;
        }

        @Override
        public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

        }

        @Override
        public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int position) {
            if (movingPosition < 0) {
                return;
            }
            // Only a real move is reported: a drag that starts at 2 and ends at 4 calls
            // changePosition(2, 4), while dropping a row where it began sends nothing.
            if (position != movingPosition) {
                mPresenter.changePosition(movingPosition, position);
            }
        }
    };

    @Override
    public void showResetPage(List<String> resultList) {
        // Replaces the adapter's data, so showPage must already have created mAdapter.
        mAdapter.setNewData(resultList);
    }

    @Override
    public void showError(Throwable e) {

    }

    @Override
    public void complete() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_word_show_position;
    }

    @Override
    protected MvpContract.MvpPresenter<? extends MvpContract.MvpView> getPresenter() {
        // mPresenter is assigned only here, so initData and the listeners depend on this running
        // first.
        mPresenter = new WordShowPositionImpl();
        return mPresenter;
    }

    @Override
    protected void initViews() {
        // The status bar is tinted white and set to dark mode only when the application flag is
        // on.
        if (BingDictionaryApplication.statusBarTintEnabled) {
            StatusBarUtil.setStatusBarColorWithAlpha(this, getResources().getColor(evratix.android.utility.R.color.white), 0);
            StatusBarUtil.setMiuiStatusBarDarkMode(getWindow(), true);
        }
        recyclerView = (RecyclerView) ViewUtils.findActivityView(this, R.id.rv);
        rl_back = (RelativeLayout) ViewUtils.findActivityView(this, R.id.rl_back);
    }

    @Override
    protected void initData() {
        mPresenter.getPage();
    }

    @Override
    protected void configViews() {
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

/*
 * Presenter for the screen that orders the sections of the word detail page. The order itself
 * lives statically in WordPositionEntity. After every change or reset, a WordPositionChangeEvent
 * is posted on the default EventBus so the secondary dictionary page can rebuild its layout.
 */
package evratix.android.mvp.presenter;

import evratix.android.base.presenter.BasePresenter;
import evratix.android.mvp.contract.WordShowPositionContract;
import evratix.android.mvp.entity.WordPositionChangeEvent;
import evratix.android.mvp.entity.WordPositionEntity;

import org.greenrobot.eventbus.EventBus;

/**
 * 单词展示页面view视图对应的Presenter层
 */

public class WordShowPositionImpl extends BasePresenter<WordShowPositionContract.WordShowPositionView>
               implements WordShowPositionContract.WordShowPositionPresenter<WordShowPositionContract.WordShowPositionView> {

    //进入时获取的展示条目列表
    @Override
    public void getPage() {

        mView.showPage(WordPositionEntity.getShowDetailNameList());

    }

    @Override
    public void changePosition(int positionFor, int positionTo) {

        // Only the stored order changes here; unlike resetPosition, the view is not asked to
        // redraw.
        WordPositionEntity.changeShowPosition(positionFor, positionTo);

        //更新二级词典页面
        EventBus.getDefault().post(new WordPositionChangeEvent());

    }

    @Override
    public void resetPosition() {
        WordPositionEntity.reset();
        EventBus.getDefault().post(new WordPositionChangeEvent());

        // After a reset, the view receives the restored default list so it can redraw from
        // scratch.
        mView.showResetPage(WordPositionEntity.getShowDetailNameList());

    }

}

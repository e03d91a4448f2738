/*
 * Declares a list screen's interfaces, both keyed by a category string: getSceneConversation pairs
 * with showSceneConversation's beans, and getData pairs with setData's conversation beans.
 */
package evratix.android.mvp.contract;

import evratix.android.base.contract.MvpContract;
import evratix.android.mvp.bean.SceneConversation.SceneConversationData;
import evratix.android.mvp.entity.EngConversationData;

import java.util.List;

public class PronunciationTitlesContract {
    public interface PronunciationTitlesPresenter<T> extends MvpContract.MvpPresenter<T>{
        void getSceneConversation(String category);
        void getData(String category);
    }

    public interface PronunciationTitlesView  extends MvpContract.MvpView{
        public void showSceneConversation(List<SceneConversationData.SceneConversationBean> list);
        public void setData(List<EngConversationData.EngConversationDataBean> datas);
    }
}

/*
 * Decides how an ad web page closes, based on which APIs the page's script declares.
 * handleJsEvaluate parses a JSON string holding a useAPI array and records the onPageClosed hook
 * when it is listed. judgeJsState later uses that list and the current URL to tell the view either
 * to wait for script or to finish at once. The list only grows, so a hook recorded once stays in
 * effect for every later call.
 */
package evratix.android.mvp.presenter;

import evratix.android.base.presenter.BasePresenter;
import evratix.android.mvp.contract.AdvWebViewContract;
import evratix.api.WebUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvWebViewPresenterImpl extends BasePresenter<AdvWebViewContract.AdvWebViewView> implements AdvWebViewContract.AdvWebViewPresenter<AdvWebViewContract.AdvWebViewView> {

    /**
     * Accumulates hook names across calls. It is never cleared, and a repeated onPageClosed adds a
     * duplicate entry.
     */
    ArrayList<String> functionNameList = new ArrayList<>();
    
    @Override
    public void handleJsEvaluate(String evaluateCode) {
        JSONObject entityJson = null;
        try {
            entityJson = new JSONObject(evaluateCode);
            JSONArray useAPILis = entityJson.getJSONArray("useAPI");
            for (int i = 0; i < useAPILis.length(); i++) {
                // A non-string element or malformed JSON throws into the catch below. Entries
                // already added before the failure stay in the list.
                String name = (String)useAPILis.get(i);
                if ("onPageClosed".equals(name)) {
                    functionNameList.add("BingDictionaryPrivate.onPageClosed");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void judgeJsState(String url) {
        if (functionNameList != null && functionNameList.size() > 0) {
            // The view waits for script only when the hook was registered and the URL is one of
            // the two vocabulary test URLs. Every other case finishes the page directly.
            if (functionNameList.contains("BingDictionaryPrivate.onPageClosed") && isCommonUrl(url)) {
                //需要等待js执行
                mView.loadJsWillFinish();
            } else {
                //直接退出Activity
                mView.directFinishPage();
            }
        } else {
            mView.directFinishPage();
        }
    }

    /**
     * Uses exact string equality with no normalisation, so a trailing slash or extra query
     * parameter makes the URL count as not matching.
     */
    private boolean isCommonUrl(String url) {
        if (WebUrls.vocabularyTestUrl.equals(url) || WebUrls.vocabularyApplyTestUrl.equals(url)) {
            return true;
        } else {
            return false;
        }
    }
}

/*
 * Lists conversation scene titles as selectable chips, splitting each title into its Chinese
 * characters and the remaining text for the two text views. Selection comes only from the item's
 * isSelect flag, which switches the background and text colours.
 */
package evratix.android.mvp.adapter;

import evratix.android.activity.R;
import evratix.android.mvp.bean.SceneConversation.SceneConversationData;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SceneConversationTitlesAdapter extends BaseQuickAdapter<SceneConversationData.SceneConversationBean, BaseViewHolder> {


    public SceneConversationTitlesAdapter() {
        super(R.layout.item_pronunciation_title);
    }

    @Override
    protected void convert(BaseViewHolder helper, SceneConversationData.SceneConversationBean item) {
        helper.setText(R.id.tv_title_cn, getChinese(item.getTitle()))
                .setText(R.id.tv_title_en, deleteChinese(item.getTitle()));
        // Both branches set background and colours because rows are recycled, so skipping either
        // would leave a previous row's style behind.
        if (item.isSelect()) {
            helper.setBackgroundRes(R.id.ll_title_bg, R.drawable.con_title_selected)
                    .setTextColor(R.id.tv_title_cn, 0xFFFFFFFF)
                    .setTextColor(R.id.tv_title_en, 0xFFFFFFFF);
        } else {
            helper.setBackgroundRes(R.id.ll_title_bg, R.drawable.con_title_unselect)
                    .setTextColor(R.id.tv_title_cn, 0xFF000000)
                    .setTextColor(R.id.tv_title_en, 0xFF000000);
        }
    }

    /**
     * Removes every character in the U+4E00 to U+9FA5 range and keeps the rest, including spaces
     * and punctuation, so "点餐 Ordering" becomes " Ordering"; null or empty input returns an empty
     * string.
     */
    public String deleteChinese(String goodsame) {
        if (goodsame == null) {
            return "";
        }
        String regexStr = "";
        if (goodsame.length() == 0) {
            return "";
        } else {
            Pattern pattern = Pattern.compile("[\u4E00-\u9FA5]");
            Matcher matcher = pattern.matcher(goodsame);
            return matcher.replaceAll(regexStr);
        }
    }

    /**
     * Keeps only characters in the same range, the inverse of deleteChinese, so "点餐 Ordering"
     * gives "点餐"; it has no null check, so a title must be present.
     */
    private String getChinese(String text) {
        // 正则表达式，去掉字符串中的非中文字符
        // 其中\u4e00-\u9fa5是中文unicode编码范围
        String regex = "[^\u4e00-\u9fa5]";

        return text.replaceAll(regex, "");

    }

}

/*
 * Binds each conversation title to a row with two text views: one holds only the title's Chinese
 * characters and the other holds everything else. The selected row uses the selected background
 * with white text, and other rows use the unselected background with black text.
 */
package evratix.android.mvp.adapter;

import evratix.android.activity.R;
import evratix.android.mvp.entity.EngConversationData;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EngConversationTitlesAdapter extends BaseQuickAdapter<EngConversationData.EngConversationDataBean, BaseViewHolder> {

    public EngConversationTitlesAdapter() {

        super(R.layout.item_pronunciation_title);
    }

    @Override
    protected void convert(BaseViewHolder helper, EngConversationData.EngConversationDataBean item) {

        helper.setText(R.id.tv_title_cn, getChinese(item.getTitle()))
                .setText(R.id.tv_title_en, deleteChinese(item.getTitle()));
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
     * Removes each character in the basic CJK ideograph range; "Hello 你好" becomes "Hello " with
     * its space kept, and null or empty input gives "".
     */
    public String deleteChinese(String word) {
        if (word == null) {
            return "";
        }
        if (word.length() == 0) {
            return "";
        }
        String regEx = "[\u4e00-\u9fa5]";
        Pattern pat = Pattern.compile(regEx);
        Matcher mat = pat.matcher(word);
        //replaceAll():替换
        return mat.replaceAll("");
    }

     /**
      * Keeps only characters in the CJK ideograph range; for example, "Hello 你好" gives "你好".
      */
     private String getChinese(String word){

         String reg = "[^\u4e00-\u9fa5]";
         word = word.replaceAll(reg, "");
         return word;

     }
}

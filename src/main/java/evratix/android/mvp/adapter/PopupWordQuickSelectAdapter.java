/*
 * Binds strings to a list and highlights one as current. With a null or empty current name it runs
 * in default mode and colors only layout position 0. Otherwise it colors the item equal to
 * currentName as selected and every other item white.
 */
package evratix.android.mvp.adapter;

import android.text.TextUtils;

import evratix.android.activity.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class PopupWordQuickSelectAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Stays true unless the constructor receives a non-empty name, so currentName is non-null
     * whenever this is false.
     */
    boolean isDefault = true;
    private String currentName;

    public PopupWordQuickSelectAdapter(String cuurentName) {

        super(R.layout.item_word_quick_select);
        if (!TextUtils.isEmpty(cuurentName)) {
            currentName = cuurentName;
            isDefault = false;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {

        if (isDefault) {
            helper.setText(R.id.tv_item, item);
            // In default mode only the row at position 0 gets a color set here.
            if (helper.getLayoutPosition() == 0) {
                helper.setTextColor(R.id.tv_item, mContext.getResources().getColor(evratix.android.utility.R.color.word_show_position_item_selected_font));
            }
        } else {
            // currentName cannot be null in this branch, so equals is called on it directly.
            helper.setText(R.id.tv_item, item).setTextColor(R.id.tv_item, currentName.equals(item) ?
                    mContext.getResources().getColor(evratix.android.utility.R.color.word_show_position_item_selected_font) : mContext.getResources().getColor(evratix.android.utility.R.color.white));
        }
    }

}

/*
 * Each row shows one section name in tv_position_name. Dragging and moving items in the data list
 * come from the BaseItemDraggableAdapter base class, not from this adapter.
 */
package evratix.android.mvp.adapter;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import evratix.android.activity.R;

/**
 * The sections of the word result page, in the order they are shown; an item is dragged by its
 * ll_container to move its section.
 */
public class WordShowPositionAdapter extends BaseItemDraggableAdapter<String, BaseViewHolder> {

    public WordShowPositionAdapter(List<String> data) {
        super(R.layout.item_word_show_position_detail, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_position_name, item);
    }
}

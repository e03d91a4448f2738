/*
 * Binds language-history rows for a sectioned quick adapter. Headers show their header text, and
 * items show a name whose colour marks the selected language. The selection is carried between
 * rows through lastLanguage, so the result depends on the order in which rows are bound.
 */
package evratix.android.adapter.ResultPage;

import android.content.res.Resources;

import evratix.android.activity.R;
import evratix.android.dictionary.history.LanguageHistory;
import evratix.android.dictionary.history.LanguageHistorySection;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

public class LanguageSectionAdapter extends BaseSectionQuickAdapter {

    /**
     * Holds the name taken from the row at adapter position 1 whose kind is not KIND_UNSET. It
     * stays empty until such a row is bound.
     */
    private String lastLanguage = "";

    public LanguageSectionAdapter(int layoutResId, int sectionHeadResId, List data) {
        super(layoutResId, sectionHeadResId, data);

    }

    @Override
    protected void convertHead(BaseViewHolder holder, SectionEntity item) {
        bindHeader(holder, (LanguageHistorySection) item);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindItem(holder, (LanguageHistorySection) item);
    }

    protected void bindHeader(BaseViewHolder holder, LanguageHistorySection section) {
        holder.setText(R.id.tv_header, section.header);
    }

    protected void bindItem(BaseViewHolder holder, LanguageHistorySection section) {
        boolean selected = false;
        // The first item of a non-default section marks the current language
        if (section.t.getKind() != LanguageHistory.KIND_UNSET) {
            // The position is counted across the whole adapter, not within the section. Other rows
            // of this kind are never marked and leave lastLanguage unchanged.
            if (holder.getAdapterPosition() == 1) {
                lastLanguage = section.t.getName();
                selected = true;
            }

        } else {
            // A KIND_UNSET row is marked when its name equals lastLanguage, so it relies on
            // position 1 having been bound earlier. For example, if that row was named English, an
            // unset row named English is coloured too.
            if (section.t.getName().equals(lastLanguage)) {
                selected = true;
            }
        }
        BaseViewHolder textHolder = holder.setText(R.id.tv_language_item, section.t.getName());
        Resources resources = mContext.getResources();
        int colorId = selected ? evratix.android.utility.R.color.navigation : evratix.android.utility.R.color.home_tab_color;
        textHolder.setTextColor(R.id.tv_language_item, resources.getColor(colorId))
                .addOnClickListener(R.id.rl_item);


    }
}

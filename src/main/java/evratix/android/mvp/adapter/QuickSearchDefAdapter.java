/*
 * Binds each SenseGroup as a definition row. In Chinese mode with QuickSearchUtils.isMT off, the
 * part-of-speech label is hidden, contents use the anchor color and canClick is true. Otherwise
 * the row shows "pos." and uses the other color. Sense texts are joined, with "; " after each
 * unless isChi. getCopyData rebuilds copyable text from all groups using the same rules.
 */
package evratix.android.mvp.adapter;

import android.text.TextUtils;

import evratix.android.activity.R;
import evratix.android.mvp.other.QuickSearchUtils;
import evratix.android.query.schema.Sense;
import evratix.android.query.schema.SenseGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class QuickSearchDefAdapter extends BaseQuickAdapter<SenseGroup, BaseViewHolder> {

    private boolean isChi;

    private String copyData;

    public QuickSearchDefAdapter(boolean isChi, List<SenseGroup> data) {

        super(R.layout.item_quick_search_def, data);
        this.isChi = isChi;
        // Binds append to copyData, but getCopyData rebuilds it from all groups before returning
        // it.
        copyData = "";
    }

    /**
     * The same condition picks the styling in convert and decides whether getCopyData leaves out
     * the part of speech.
     */
    public boolean canClick() {

        return isChi && !QuickSearchUtils.isMT;
    }

    @Override
    protected void convert(BaseViewHolder helper, SenseGroup item) {
        if (isChi && !QuickSearchUtils.isMT) {
            helper.setVisible(R.id.tv_quick_def_prop, false);
            helper.setTextColor(R.id.tv_quick_def_contents, mContext.getResources().getColor(evratix.android.utility.R.color.lex_anchor));
        } else {
            helper.setVisible(R.id.tv_quick_def_prop, true);
            helper.setText(R.id.tv_quick_def_prop, item.getPartOfSpeech() + ".");
            helper.setTextColor(R.id.tv_quick_def_contents, mContext.getResources().getColor(evratix.android.utility.R.color.lex_serp_more_));
            copyData += item.getPartOfSpeech() + ".";
        }
        ArrayList<Sense> senses = item.getSenses();
        StringBuilder sb = new StringBuilder();
        for (Sense sense : senses) {
            // For example, senses "a" and "b" outside Chinese mode give "a; b; ", with the
            // separator kept after the last one.
            sb.append(sense.getDisplayText() + (isChi ? "" : "; "));
        }
        copyData += sb.toString();
        copyData += "\n";
        helper.setText(R.id.tv_quick_def_contents, sb.toString());
    }

    public String getCopyData() {

        // For example, groups n. {"cat"} and v. {"run"} give "n.cat; \nv.run; \n" before the final
        // newline is trimmed.
        StringBuilder all = new StringBuilder();
        for (SenseGroup group : getData()) {
            if (!canClick()) {
                all.append(group.getPartOfSpeech()).append(".");
            }
            for (Sense sense : group.getSenses()) {
                all.append(sense.getDisplayText()).append(isChi ? "" : "; ");
            }
            all.append("\n");
        }
        copyData = all.toString();
        // No groups give an empty string.
        if (TextUtils.isEmpty(copyData)) {
            return "";
        }
        // Only the final newline is removed; inner line breaks between groups remain.
        if (copyData.endsWith("\n")) {
            copyData = copyData.substring(0, copyData.length() - 1);
        }
        return copyData;
    }
}

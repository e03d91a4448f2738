/*
 * Checks that a reordered section is saved and reused. The test calls the drag listener of
 * WordShowPositionActivity directly, then reads the stored rows through the GreenDao
 * word-show-position table in Position order. It also reads the adapter data of a newly built
 * second activity and compares both with the order shown before the drag.
 */
package evratix.android.mvp.activity;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import evratix.android.activity.R;
import evratix.android.mvp.bean.WordShowPosition;
import evratix.greendao.GreenDaoHelper;
import evratix.greendao.WordShowPositionDao;

import com.chad.library.adapter.base.BaseQuickAdapter;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WordShowPositionTest {

    /** A section dragged from the top to third place is stored there and shown there on the next visit. */
    @Test
    public void movedSectionIsKept() {
        WordShowPositionActivity screen = Robolectric.buildActivity(WordShowPositionActivity.class).setup().get();
        // Copied because the adapter's list may be changed in place by the drag, which would make
        // the before and after lists the same.
        List<String> before = new ArrayList<>(shown(screen));
        String first = stored().get(0).getKey();
        // No view holder is passed, only the start and end positions, which together stand for
        // dragging the top row to third place.
        screen.onItemDragListener.onItemDragStart(null, 0);
        screen.onItemDragListener.onItemDragEnd(null, 2);

        assertEquals(first, stored().get(2).getKey());
        List<String> after = shown(Robolectric.buildActivity(WordShowPositionActivity.class).setup().get());
        // With a shown order of A, B, C, D, moving A from 0 to 2 gives B, C, A, D: the old first
        // item becomes third and the old second becomes first.
        assertEquals(before.get(0), after.get(2));
        assertEquals(before.get(1), after.get(0));
    }

    /**
     * Reads every stored section row ordered by ascending Position, so index i is the section
     * stored at place i.
     */
    private static List<WordShowPosition> stored() {
        return GreenDaoHelper.getDaoInstance().getWordShowPositionDao().queryBuilder()
                .orderAsc(WordShowPositionDao.Properties.Position).list();
    }

    @SuppressWarnings("unchecked")
    private static List<String> shown(WordShowPositionActivity screen) {
        // The list's adapter is a BaseQuickAdapter of strings, so its data is the section names in
        // the order they are shown.
        return ((BaseQuickAdapter<String, ?>) ((RecyclerView) screen.findViewById(R.id.rv)).getAdapter()).getData();
    }
}

/*
 * Works the launch-ad rules against the ad table. queryToUpdateAdvAndUpdatePic stores or updates
 * an ad and reports whether its picture must be fetched. UpdatePicStateByAdvId marks the picture
 * as downloaded. isNeedShowAdvToday and queryShowAdvToday decide what is due at a given instant.
 * setUp empties the table so every test starts with no stored ads.
 */
package evratix.android.home;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evratix.android.mvp.bean.Adv;
import evratix.android.mvp.db.AdvertisementQuickDao;
import evratix.greendao.GreenDaoHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules that decide the launch ad (mvp.db.AdvertisementQuickDao over evratix.greendao.AdvDao):
 * which stored ad is due, when its picture must be fetched again, and that an ad shows only once
 * its picture is there.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvRulesTest {
    /**
     * A fixed instant that all the time windows are built around. The ads run from NOW - 10 to NOW
     * + 10, in the same unit the DAO compares.
     */
    private static final long NOW = 1_800_000_000L;

    @Before
    public void setUp() {
        GreenDaoHelper.getDaoInstance().getAdvDao().deleteAll();
    }

    /**
     * Builds an unsaved ad. Its picture flag and last display stamp keep whatever defaults Adv
     * gives them.
     */
    private static Adv adv(String id, String image, long start, long end) {
        Adv adv = new Adv();
        adv.setAdvId(id);
        adv.setImageUrl(image);
        adv.setStartTime(start);
        adv.setEndTime(end);
        return adv;
    }

    @Test
    public void aNewAdNeedsItsPictureAndShowsOnlyOnceThePictureIsThere() {
        assertTrue(AdvertisementQuickDao.queryToUpdateAdvAndUpdatePic(adv("a", "https://x/a.png", NOW - 10, NOW + 10)));
        // The stored ad is inside its window, but its picture is not yet marked downloaded, so it
        // is not due.
        assertFalse(AdvertisementQuickDao.isNeedShowAdvToday(NOW));

        AdvertisementQuickDao.UpdatePicStateByAdvId("a");
        assertTrue(AdvertisementQuickDao.isNeedShowAdvToday(NOW));
        // outside its time window the ad is not due
        assertFalse(AdvertisementQuickDao.isNeedShowAdvToday(NOW + 11));
    }

    @Test
    public void onlyAChangedPictureIsFetchedAgain() {
        AdvertisementQuickDao.queryToUpdateAdvAndUpdatePic(adv("a", "https://x/a.png", NOW - 10, NOW + 10));
        AdvertisementQuickDao.UpdatePicStateByAdvId("a");

        // same ad again: nothing to fetch, the picture stays downloaded
        assertFalse(AdvertisementQuickDao.queryToUpdateAdvAndUpdatePic(adv("a", "https://x/a.png", NOW - 10, NOW + 10)));
        Adv extended = adv("a", "https://x/a.png", NOW - 10, NOW + 20);
        extended.setIsPicDownloaded(true);
        // The extended ad carries the downloaded flag itself. Because the picture URL is
        // unchanged, nothing needs fetching. NOW + 15 falls inside the new end of NOW + 20 and is
        // due, so the update took the later end and kept the picture state.
        assertFalse(AdvertisementQuickDao.queryToUpdateAdvAndUpdatePic(extended));
        assertTrue(AdvertisementQuickDao.isNeedShowAdvToday(NOW + 15));

        // a new picture must be fetched and the ad waits for it
        assertTrue(AdvertisementQuickDao.queryToUpdateAdvAndUpdatePic(adv("a", "https://x/a2.png", NOW - 10, NOW + 20)));
        assertFalse(AdvertisementQuickDao.isNeedShowAdvToday(NOW));
        assertEquals(1, GreenDaoHelper.getDaoInstance().getAdvDao().count());
    }

    @Test
    public void theAdShownLongestAgoComesNext() {
        Adv first = adv("a", "https://x/a.png", NOW - 10, NOW + 10);
        Adv second = adv("b", "https://x/b.png", NOW - 10, NOW + 10);
        AdvertisementQuickDao.queryToUpdateAdvAndUpdatePic(first);
        AdvertisementQuickDao.queryToUpdateAdvAndUpdatePic(second);
        // Only a's stamp is set and written. b keeps its default, which the ordering treats as
        // shown longer ago than NOW - 5.
        first.setLastDisplayStamp(NOW - 5);
        AdvertisementQuickDao.updateAdvLastDisplayStamp(first);

        assertEquals("b", AdvertisementQuickDao.queryShowAdvToday(NOW).getAdvId());
        second.setLastDisplayStamp(NOW);
        AdvertisementQuickDao.updateAdvLastDisplayStamp(second);
        // Once b is stamped NOW, a's stamp of NOW - 5 is the older one, so a comes next.
        assertEquals("a", AdvertisementQuickDao.queryShowAdvToday(NOW).getAdvId());
    }
}

package evratix.android.mvp.other;

import android.util.Log;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.module.personalization.PreferenceStore;
import evratix.android.mvp.bean.Adv;
import evratix.android.mvp.bean.AdvResult;
import evratix.android.mvp.db.AdvertisementQuickDao;
import evratix.android.utility.DateUtil;
import evratix.android.utility.NetworkUtil;
import evratix.api.DictionaryApi;

import c.a.a.b.a_2;
import c.a.b.f_2;
import c.a.f.g_2;
import c.a.f.h;
import c.a.f.r;
import c.a.k_2;

import com.bumptech.glide.g.a.c_2;
import com.bumptech.glide.g.b.j;
import com.bumptech.glide.l;

import java.io.File;

import org.a.b_2;

/**
 * Fetches advertisements and decides whether one should be shown today. Failures are logged and
 * never thrown to the caller.
 */
public class AdvUpdateEntity {
  public static void checkAdv() {
    try {
      // -1: no network available
      if (-1 == NetworkUtil.getNetworkType(BingDictionaryApplication.e())) {
        return;
      }
      // This only runs when a network is present. Errors raised inside the chain go to the
      // Throwable consumer below, and anything thrown while building it is caught at the end.
      DictionaryApi.getInstance().getAdvertisement()
              .c(c.a.m.a_2.b())
              .a(c.a.m.a_2.b())
              .i(new h<AdvResult, b_2<Adv>>() {
                @Override
                public b_2<Adv> apply(@f_2 AdvResult result) throws Exception {
                  // The array is sized to the list, so an empty result gives a zero-length array.
                  Adv[] data = new Adv[result.getList().size()];
                  result.getList().toArray(data);
                  return k_2.a(data);
                }
              })
              .a(a_2.a())
              .c(new r<Adv>() {
                @Override
                public boolean test(@f_2 Adv adv) throws Exception {
                  // The boolean comes straight from AdvertisementQuickDao, and no other condition
                  // is applied here.
                  return AdvertisementQuickDao.queryToUpdateAdvAndUpdatePic(adv);
                }
              })
              .a(a_2.a())
              .b(new g_2<Adv>() {
                @Override
                public void accept(@f_2 final Adv adv) throws Exception {
                  l.c(BingDictionaryApplication.e()).a(adv.getImageUrl()).a(
                          new j<File>() {
                            @Override
                            public void onResourceReady(File resource, c_2<? super File> transition) {
                              Log.e("okhttp", "Glide finish:" + resource.getAbsolutePath());
                              // The picture state is updated only once the file is ready, so an
                              // advert whose image never arrives keeps its earlier state.
                              AdvertisementQuickDao.UpdatePicStateByAdvId(adv.getAdvId());
                            }
                          }
                  );
                }
              }, new g_2<Throwable>() {
                @Override
                public void accept(@f_2 Throwable throwable) throws Exception {
                  Log.e("okhttp", throwable.getMessage());
                }
              });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns false if an advert was already recorded for today or a later epoch day. Otherwise the
   * DAO decides.
   */
  public static boolean checkToJumpAdv() {
    PreferenceStore ps = PreferenceStore.getInstance(BingDictionaryApplication.e());
    long lastShowDate = 0L;
    if (ps.hasKey("showAdvDate")) {
      lastShowDate = Long.parseLong(ps.getString("showAdvDate"));
    }
    long currentDate = DateUtil.getCurrentEpochDay();
    // A missing key leaves 0, meaning never shown, so only a stored day on or after today blocks
    // showing.
    if (lastShowDate != 0 && lastShowDate >= currentDate) {
      return false;
    }
    // The time is passed in seconds, not milliseconds. For example, 5000 ms becomes 5.
    return AdvertisementQuickDao.isNeedShowAdvToday(System.currentTimeMillis() / 1000);
  }
}

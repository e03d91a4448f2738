/*
 * Fetches the advertisement list from the dictionary API and decides whether an ad should be shown
 * today. checkAdv runs only when a network is available. It emits each Adv separately and keeps
 * the ones the DAO query accepts. For each kept ad it downloads the image through Glide and
 * records the picture state once the file exists. checkToJumpAdv compares a stored day value with
 * today's and, if no ad has been shown yet today, leaves the decision to the DAO.
 */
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

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

public class AdvUpdateEntity {
  /**
   * Returns right away, because the request runs on the io scheduler. Errors raised inside the
   * stream reach the error consumer below, and exceptions thrown while the chain is being built
   * are caught at the end.
   */
  public static void checkAdv() {
    try {
      // -1: no network available
      if (NetworkUtil.NETWORK_NONE == NetworkUtil.getNetworkType(BingDictionaryApplication.getInstance())) {
        return;
      }
      DictionaryApi.getInstance().getAdvertisement()
              .subscribeOn(Schedulers.io())
              .observeOn(Schedulers.io())
              .flatMap(new Function<AdvResult, ObservableSource<Adv>>() {
                @Override
                public ObservableSource<Adv> apply(@NonNull AdvResult result) throws Exception {
                  // Copies the list into an array so fromArray emits each ad as its own item; for
                  // example, three ads give three separate passes through the filter and the
                  // subscriber.
                  Adv[] data = new Adv[result.getList().size()];
                  result.getList().toArray(data);
                  return Observable.fromArray(data);
                }
              })
              .observeOn(AndroidSchedulers.mainThread())
              .filter(new Predicate<Adv>() {
                @Override
                public boolean test(@NonNull Adv adv) throws Exception {
                  // Runs on the main thread because of the observeOn above. Only ads for which
                  // this DAO call returns true go on to the image download.
                  return AdvertisementQuickDao.queryToUpdateAdvAndUpdatePic(adv);
                }
              })
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Consumer<Adv>() {
                @Override
                public void accept(@NonNull final Adv adv) throws Exception {
                  // downloadOnly caches the file without displaying it. onResourceReady is called
                  // only on success, so a failed download leaves the ad's picture state unchanged.
                  Glide.with(BingDictionaryApplication.getInstance()).load(adv.getImageUrl()).downloadOnly(
                          new SimpleTarget<File>() {
                            @Override
                            public void onResourceReady(File resource, GlideAnimation<? super File> transition) {
                              Log.e("okhttp", "Glide finish:" + resource.getAbsolutePath());
                              // Marks the picture state only after the file is on disk, so an ad
                              // is never flagged before its image can be loaded.
                              AdvertisementQuickDao.UpdatePicStateByAdvId(adv.getAdvId());
                            }
                          }
                  );
                }
              }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Exception {
                  Log.e("okhttp", String.valueOf(throwable.getMessage()));
                }
              });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static boolean checkToJumpAdv() {
    PreferenceStore ps = PreferenceStore.getInstance(BingDictionaryApplication.getInstance());
    // Zero means no stored show date; the stored value is a string holding the day number.
    long lastShowDate = 0L;
    if (ps.hasKey("showAdvDate")) {
      lastShowDate = Long.parseLong(ps.getString("showAdvDate"));
    }
    long currentDate = DateUtil.getCurrentEpochDay();
    // With stored 19000 and today 19000, this returns false because the ad was already shown
    // today; with stored 18999 the DAO decides.
    if (lastShowDate != 0 && lastShowDate >= currentDate) {
      return false;
    }
    // The DAO is given the current time in seconds, not milliseconds.
    return AdvertisementQuickDao.isNeedShowAdvToday(System.currentTimeMillis() / 1000);
  }
}

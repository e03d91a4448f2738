/*
 * Keeps the greenDAO advertisement table in step with incoming ads and picks the ad to show for a
 * given time stamp. queryToUpdateAdvAndUpdatePic inserts or updates a row and reports whether its
 * picture must be downloaded. After a download, UpdatePicStateByAdvId sets the row's downloaded
 * flag, which isNeedShowAdvToday requires before it reports true. queryShowAdvToday chooses among
 * ads whose time range covers the stamp, and updateAdvLastDisplayStamp writes a changed row back
 * so the next choice can rotate.
 */
package evratix.android.mvp.db;

import evratix.android.mvp.bean.Adv;
import evratix.greendao.AdvDao;
import evratix.greendao.GreenDaoHelper;

import java.util.List;

public class AdvertisementQuickDao {
    /***
     * 根据advId判断 广告是否发生变化，如果发生变化需要根据是否有图片更新来决定是否需要下载，图片下载
     * 主要判断条件是 imageUrl是否发生变化
     * */

    /***
     * @description 查询是否需要更新广告信息
     * @return boolean
     */
    public static boolean queryToUpdateAdvAndUpdatePic(Adv adv){
        boolean isNeedDownloadPic = false;
        try {
            // Only the first row matching advId is used; any further duplicates are ignored.
            List<Adv> advList = GreenDaoHelper.getDaoInstance().getAdvDao().queryBuilder().where(AdvDao.Properties.AdvId.eq(adv.getAdvId())).list();
            if (null!=advList&&advList.size()>0){
                Adv oldAdv = advList.get(0);
                // If the stored row equals the incoming ad, nothing is written and no download is
                // requested.
                if (oldAdv.equals(adv)){
                    isNeedDownloadPic = false;
                }else {
                    // A download is requested only when imageUrl differs. Copying the old primary
                    // key makes update() overwrite the existing row, and the downloaded flag is
                    // set to the opposite of that decision.
                    isNeedDownloadPic = !oldAdv.getImageUrl().equals(adv.getImageUrl());
                    adv.setId(oldAdv.getId());
                    adv.setIsPicDownloaded(!isNeedDownloadPic);
                    GreenDaoHelper.getDaoInstance().getAdvDao().update(adv);
                }
            }else {
                // An unknown advId is stored as not yet downloaded, and a download is requested.
                adv.setIsPicDownloaded(false);
                isNeedDownloadPic = true;
                GreenDaoHelper.getDaoInstance().getAdvDao().insert(adv);
            }
        }catch (Exception e){
            // 保留异常前已得出的结果
        }

        // If the query or write throws, whatever was decided before the exception is returned.
        return isNeedDownloadPic;

    }
    /***
     * @description 下载图片成功后，需要更新下载标志
     */
    public static void UpdatePicStateByAdvId(String advId){
        // Unlike the other queries, exceptions here are not caught, and an unknown advId leaves
        // the table untouched.
        List<Adv> advList = GreenDaoHelper.getDaoInstance().getAdvDao().queryBuilder().where(AdvDao.Properties.AdvId.eq(advId)).list();
        if (null!=advList&&advList.size()>0){
            Adv adv = advList.get(0);
            adv.setIsPicDownloaded(true);
            GreenDaoHelper.getDaoInstance().getAdvDao().update(adv);
        }
    }

    /***
     * @description 今天是否需要展示广告（有可展示的广告且图片已下载）
     * @return boolean
     */
    public static boolean isNeedShowAdvToday(long curStamp) {
        Adv adv = queryShowAdvToday(curStamp);
        if (null==adv){
            return false;
        }
       if (adv.getIsPicDownloaded()){
           return true;
       }else {
           return false;
       }
    }

    public static Adv queryShowAdvToday(long curStamp){
        try {
            // Both bounds are inclusive, so an ad whose start or end equals curStamp qualifies.
            List<Adv> advList = GreenDaoHelper.getDaoInstance().getAdvDao().queryBuilder().where(AdvDao.Properties.StartTime.le(curStamp),AdvDao.Properties.EndTime.ge(curStamp)).list();
            if (null == advList || 0 == advList.size()) {
                return null;
            }
            if (advList.size()==1){
                return advList.get(0);
            }else {
                // Picks the least recently shown ad; the strict comparison keeps the earliest
                // index on ties. For example, stamps 50, 20, 20 give index 1.
                long oldstamp = advList.get(0).getLastDisplayStamp();
                int index = 0;
                for (int i = 1;i<advList.size();i++){
                    Long thisStamp = advList.get(i).getLastDisplayStamp();
                    if (oldstamp>thisStamp){
                        oldstamp = thisStamp;
                        index = i;
                    }
                }
                return advList.get(index);
            }
        }catch (Exception e){
            // Any failure, including a null last display stamp being unboxed, yields no ad.
            return null;
        }
    }

    public static void updateAdvLastDisplayStamp(Adv adv){
        try {
            GreenDaoHelper.getDaoInstance().getAdvDao().update(adv);
        }catch (Exception e){

        }
    }
}

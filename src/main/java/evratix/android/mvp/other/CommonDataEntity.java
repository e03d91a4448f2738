/*
 * Refreshes shared configuration held in AppConfig when the device has a network connection.
 * checkCommonData builds a call and passes it two callbacks. The success callback replaces
 * AppConfig.commonData and possibly AppConfig.xiaoiceOralUrl. The error callback only logs the
 * failure message, so both values keep whatever they held before.
 */
package evratix.android.mvp.other;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import evratix.a.c.b_2;
import evratix.android.activity.BingDictionaryApplication;
import evratix.android.mvp.bean.CommonDataResult;
import evratix.android.utility.AppConfig;
import evratix.android.utility.NetworkUtil;

import c.a.b.f_2;
import c.a.f.g_2;
import c.a.m.a_2;

public class CommonDataEntity
{
  @SuppressLint("CheckResult")
  public static void checkCommonData()
  {
    try
    {
      // With no network nothing is requested, and the earlier AppConfig values stay as they are.
      if (NetworkUtil.NETWORK_NONE == NetworkUtil.getNetworkType(BingDictionaryApplication.getInstance())) {
        return;
      }
      b_2.a().d().c(a_2.b())
              .a(a_2.b())
              .b(new g_2<CommonDataResult>() {
                @Override
                public void accept(@f_2 CommonDataResult result) throws Exception
                {
                  if ((result != null) && (result.getData() != null) && (result.getData().size() > 0))
                  {
                    // A null or empty result leaves the previous AppConfig.commonData in place.
                    AppConfig.commonData = result.getData();
                    // AppConfig.xiaoiceOralUrl changes only when the key holds a non-empty
                    // string; otherwise it keeps its earlier value.
                    if ((AppConfig.commonData.containsKey("xiaoice_oral_url")) && (!TextUtils.isEmpty((CharSequence)AppConfig.commonData.get("xiaoice_oral_url")))) {
                      AppConfig.xiaoiceOralUrl = (String)AppConfig.commonData.get("xiaoice_oral_url");
                    }
                  }
                }
              }, new g_2<Throwable>() {
                @Override
                public void accept(@f_2 Throwable e)
                        throws Exception
                {
                  // String.valueOf turns a missing message into the text "null" rather than
                  // passing null to Log.e.
                  Log.e("okhttp", String.valueOf(e.getMessage()));
                }
              });
    }
    catch (Exception e)
    {
      // This catches only exceptions thrown while building the call; errors delivered through the
      // chain go to the error callback above.
      e.printStackTrace();
    }
  }
}

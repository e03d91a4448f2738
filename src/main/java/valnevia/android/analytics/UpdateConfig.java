/*
 * Holds the event and field-type names used by StatsManager's log methods and derives client
 * identifiers from a shared prefix. clientName appends AppConfig.dataVersion to appPrefix,
 * readMetaData appends a manifest metadata value to the same prefix, and isGooglePlay compares
 * that result with goplayChannel.
 */
package valnevia.android.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import evratix.android.utility.AppConfig;

/**
 * Defines event names and client identification
 */
public class UpdateConfig {
    public static String eventClientActivation = "Event.ClientActivation";
    public static String eventAppInitialization = "Event.AppInitialization";
    public static String eventQuery = "Event.Query";
    public static String eventClick = "Event.Click";
    public static String eventShare = "Event.Share";
    public static String eventClientInst = "Event.ClientInst";

    public static String ciInstall = "CI.Install";
    public static String ciActivation = "CI.Activation";
    public static String ciClick = "CI.Click";
    public static String ciRawLog = "CI.RawLog";
    public static String umengChannelKey = "UMENG_CHANNEL";
    public static String goplayChannel = "Dict.Android.goplay";
    public static String appPrefix = "Dict.Android";
    /**
     * Computed once, when the class is initialized, from whatever AppConfig.dataVersion holds at
     * that time.
     */
    public static String clientName = appPrefix + "." + AppConfig.dataVersion;
    /**
     * Returns appPrefix alone when the package info or its metadata bundle is missing, and
     * otherwise appPrefix, a dot and the value; a missing key appends the text null, because
     * Bundle.getString returns null for it.
     */
    public static String readMetaData(Context context, String key) {
        String prefix = appPrefix;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        prefix = prefix + "." + applicationInfo.metaData.getString(key);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return prefix;
    }

    public static boolean isGooglePlay(Context context) {
        // True only when the metadata value under umengChannelKey is goplay, which yields
        // Dict.Android.goplay.
        String ch = UpdateConfig.readMetaData(context, UpdateConfig.umengChannelKey);
        if (ch != null)
            return ch.equals(UpdateConfig.goplayChannel);
        return false;
    }
}

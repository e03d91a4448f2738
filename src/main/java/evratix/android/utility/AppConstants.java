/*
 * Holds one mutable static request code, 1001, for app-wide use.
 */
package evratix.android.utility;

/**
 * 存储常用的应用级别常量
 */

public class AppConstants {
    public static int requestCode = 1001;
}

/*
 * Shared keys, the settings file name, request codes and a batch size for the word-recite screens.
 */
package evratix.android.module.wordRecite.common;

public class NotebookConstants {

    public static String  CARD_LIST_TYPE_KEY="wr_card_list_type";
    public static String  FOOTER_DISPLAY_KEY ="wr_footer_display";
    public static String SETTING_FILE_NAME="wr_setting";
    public static int REQUEST_CODE_1=1001;
    public static  int REQUEST_CODE_2=1002;
    public static int REQUEST_CODE_3=1003;
    public static int BATCH_SIZE=50;
}

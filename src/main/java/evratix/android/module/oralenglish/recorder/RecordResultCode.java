/*
 * Integer result codes returned by AudioRecorder.startRecording, with getMessage mapping a code to
 * a short text.
 */
package evratix.android.module.oralenglish.recorder;

import android.content.Context;

/**
 * 录音结果代码
 **/
public class RecordResultCode {
    /**
     * 操作成功
     */
    public static final int SUCCESS = 1000;

    /**
     * 没有sd卡
     */
    public static final int NO_SD_CARD = 1001;

    /**
     * 转化错误
     */
    public static final int CONVERT_ERROR = 1002;

    /**
     * 未知错误
     */
    public static final int UNKNOWN_ERROR = 1003;

    /**
     * 返回错误信息。
     * @param context  未使用
     * @return  错误信息字符串
     */
    public static String getMessage(Context context, int code) {
        // The context argument is ignored; UNKNOWN_ERROR and any code not listed fall through to
        // the default message.
        switch (code){
            case RecordResultCode.SUCCESS:
                return "success";
            case RecordResultCode.NO_SD_CARD:
                return "没有sd卡";
            case RecordResultCode.CONVERT_ERROR:
                return "转化错误";
            default:
                return "未知错误";
        }
    }
}

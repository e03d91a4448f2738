/*
 * Holds the recording settings shared by the recorder and the WAV header writer, a microphone
 * source at 16000 Hz, and builds the fixed raw and WAV file paths inside the app's external files
 * directory.
 */
package evratix.android.module.oralenglish.recorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

public class AudioFiles {
    /**
     * 获取设备麦克风类型
     */
    public static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    /**
     * 设置AudioRecord的采样率
     */
    public static final int SAMPLE_RATE = 16000;

    /**
     * 原始数据存储文件路径名
     */
    private static final String RAW_FILE_NAME = "/RawAudio.raw";

    /**
     * wav文件存储文件路径名
     */
    private static final String WAV_FILE_NAME = "/WavAudio.wav";

    /**
     * 判断是否有外部存储设备sdcar
     *
     * @return true | false
     */
    public static boolean isStorageMounted(){
        // Only the exact MEDIA_MOUNTED state counts; a read-only mount returns false.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return true;
        return false;
    }

    /**
     * 获取原始数据存储全路径
     * @return
     */
    public static String getRawFilePath(Context context) {
        // Returns the empty string when storage is not mounted. The file name is fixed, so each
        // recording overwrites the previous file.
        String mAudioRawPath = "";
        if (isStorageMounted()) {
           mAudioRawPath = context.getExternalFilesDir(null).getAbsolutePath() + RAW_FILE_NAME;
        }
        return mAudioRawPath;
    }

    /**
     * 获取WAV文件存储全路径
     * @return
     */
    public static String getWavFilePath(Context context) {
        String mAudioWavPath = "";
        if (isStorageMounted()) {
            mAudioWavPath = context.getExternalFilesDir(null).getAbsolutePath() + WAV_FILE_NAME;
        }
        return mAudioWavPath;
    }






}

/*
 * Builds paths for the recorder's raw and WAV files inside the app-specific external files
 * directory, and holds the 16000 Hz microphone input settings. Each path getter returns an empty
 * string when external storage is not mounted, so callers must check for that before opening a
 * file.
 */
package evratix.android.oralenglish.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

public class AudioFileFunc {
	//采样率
	public final static int AUDIO_SAMPLE_RATE = 16000;
	public static final int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;
    private final static String AUDIO_RAW_FILENAME = "/RawAudio.raw";  //保存的录音文
    private final static String AUDIO_WAV_FILENAME = "/WavAudio.wav"; //保存的wav文件

    //SD卡是否存
    public static boolean isSdcardExit()
    {
    	// Only the MEDIA_MOUNTED state counts, so a read-only mount reports false.
    	return Environment.getExternalStorageState().
    	equals(Environment.MEDIA_MOUNTED);
    }

    //获取文件
    //Get file path

    //获取录音文件
    public static String getRawFilePath(Context context)
    {
    	String mAudioRawPath = "";
    	if(isSdcardExit())
    	{
    		String fileBasePath = context.getExternalFilesDir(null).getAbsolutePath();
    		// The file name starts with a slash, so it joins directly onto the directory path.
    		mAudioRawPath = fileBasePath+AUDIO_RAW_FILENAME;
    	}
    	return mAudioRawPath;
    }

    //获取文件
    //Get file path

    //获取WAV录音文件
    public static String getWavFilePath(Context context)
    {
    	String mAudioWavPath = "";
    	if(isSdcardExit())
    	{
    		String fileBasePath = context.getExternalFilesDir(null).getAbsolutePath();
    		mAudioWavPath = fileBasePath+AUDIO_WAV_FILENAME;
    	}
    	return mAudioWavPath;
    }

}

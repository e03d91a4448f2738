/*
 * Records mono 16-bit microphone audio at 16000 Hz into a raw PCM file, then converts that file to
 * WAV. startRecording builds a fresh AudioRecord and starts a background RecordingTask, which
 * reads buffers into the raw file while the recording flag is set and, once its loop ends, copies
 * the raw data behind a 44-byte WAV header. stopRecording releases the AudioRecord, which clears
 * the flag and ends the worker's loop. The caller and the worker share the AudioRecord under a
 * lock on this instance.
 */
package evratix.android.module.oralenglish.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import evratix.android.utility.ToastUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 音频录制
 **/
public class AudioRecorder {

    /**
     * Static and replaced on every getInstance call; the latest context is the one used to build
     * file paths when recording starts.
     */
    private static Context appContext;
    private int bufferSize = 0;
    private String rawFilePath = "", wavFilePath = "";
    /**
     * Written by the caller thread and polled by the worker thread, hence volatile.
     */
    private volatile boolean recording = false;
    private static AudioRecorder instance;
    private AudioRecord audioRecord;
    private MediaRecorder mediaRecorder;

    // 单例模式
    private AudioRecorder() {
    }


    /**
     * 初始化（单例模式）
     */
    public static synchronized AudioRecorder getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }


    /**
     * 开始录制
     */
    public int startRecording() {
        if (!AudioFiles.isStorageMounted()) { // 判断是否有外部存储设备
            return RecordResultCode.NO_SD_CARD;
        }
        // A second start while recording is refused with CONVERT_ERROR, and the running recording
        // continues.
        if (recording){
            return RecordResultCode.CONVERT_ERROR;
        }
        try {
            // A leftover AudioRecord is stopped and released before a new one is built.
            if (audioRecord != null) {
                releaseAudioRecord();
            }
            initAudioRecord();
            audioRecord.startRecording();   // 开始录音
            // The flag is set before the worker starts, so the worker's loop does not exit at
            // once.
            recording = true;    // 录音状态为true
            new Thread(new RecordingTask()).start();     //开启音频写入线程
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast("开始录音失败，请稍后重试.");
            return RecordResultCode.UNKNOWN_ERROR;
        }
        return  RecordResultCode.SUCCESS;
    }


    /**
     * 停止录制
     */
    public void stopRecording(){
        releaseAudioRecord();
    }

    /**
     * 释放录音对象
     */
    private synchronized void releaseAudioRecord() {
        // This method holds the same lock as the worker's read, so release waits for a read in
        // progress, and the worker then finds null and leaves its loop. With no AudioRecord it
        // does nothing.
        if (audioRecord != null) {
            // The flag is cleared before stop, so the worker's next loop check ends the loop.
            recording = false;                 // 停止录制
            audioRecord.stop();
            audioRecord.release();         // 释放资源
            audioRecord = null;
        }
    }


    /**
     * 初始化音频录制对象
     */
    private void initAudioRecord() {
        // Paths are rebuilt at each start; startRecording has already checked storage, so they are
        // not the empty fallback.
        rawFilePath = AudioFiles.getRawFilePath(appContext);
        wavFilePath = AudioFiles.getWavFilePath(appContext);
        int audioSource = AudioFiles.AUDIO_SOURCE;    // 音频源
        int sampleRate = AudioFiles.SAMPLE_RATE;      // 采样率
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;   // 设置通道,单通道
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;  // 音频格式
        // The platform's minimum buffer for these settings is used both for each read and for the
        // later file copy.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);   // 根据录音参数获取最小缓冲区
        //创建AudioRecorder对象
        audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
    }



    /**
     * 录音实现线程
     */
    class RecordingTask implements Runnable{
        @Override
        public void run() {
            // 将录制写入到原始数据文件
            writeRawData();
            // Conversion runs only after writeRawData returns, that is after recording stopped, so
            // the raw file is complete.
            convertRawToWav(rawFilePath, wavFilePath);
        }
    }

    /**
     * 录音实现
     */
    private void writeRawData(){
        //new一个byte数组用来存一些字节数据，大小为缓冲区大小
        byte[] audiodata = new byte[bufferSize];
        FileOutputStream fos = null;
        try {
            // Any previous raw file is deleted so the new recording starts empty; if opening
            // fails, fos stays null and the loop still drains the recorder but discards the data.
            File file = new File(rawFilePath);
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);// 建立一个可存取字节的文件
        } catch (Exception e) {
            e.printStackTrace();
        }
        while (recording){
            int read;
            // The null check and the read happen under the lock, so a release cannot run between
            // them.
            synchronized (this) {
                if (audioRecord == null) {
                    break;
                }
                read = audioRecord.read(audiodata, 0, bufferSize);
            }
            // Reads that return ERROR_INVALID_OPERATION are skipped.
            if(AudioRecord.ERROR_INVALID_OPERATION != read){
                try {
                    if (fos != null) {
                        fos.write(audiodata);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            if (fos != null) {
                fos.close();// 关闭写入流
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 转换pcm/wav格式
     *
     * @param inFileName
     * @param outFileName
     */
    private void convertRawToWav(String inFileName, String outFileName) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        long totalAudioLen = 0;
        long totalDataLen = 0;
        long longSampleRate = AudioFiles.SAMPLE_RATE;  // 采样率
        int channels = 1;         // 设置通道数
        // Bytes per second = 16 bits × 16000 samples × 1 channel / 8 = 32000.
        long byteRate = 16 * longSampleRate * channels / 8;  // 比特率
        byte[] data = new byte[bufferSize];
        try {
            fis = new FileInputStream(inFileName);
            fos = new FileOutputStream(outFileName);
            // Header sizes come from the raw file length; totalDataLen adds 36, the 44-byte header
            // minus the 8 bytes of the RIFF id and size field.
            totalAudioLen = fis.getChannel().size();
            totalDataLen = totalAudioLen + 36;
            writeWavHeader(fos, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate);  // 写入wav文件头部
            int length;
            while ((length = fis.read(data)) != -1) {       // 从fis中读取最多buffersize长度的数据
                fos.write(data, 0, length);
            }
            fis.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入wav文件头部
     * @param fos
     * @param totalAudioLen
     * @param totalDataLen
     * @param longSampleRate
     * @param channels
     * @param byteRate
     * @throws IOException
     */
    private void writeWavHeader(FileOutputStream fos, long totalAudioLen,
                                long totalDataLen, long longSampleRate, int channels, long byteRate) throws IOException {
        byte[] header = new byte[44];
        header[0] = 'R';    // RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        // Multi-byte fields are little-endian, low byte first: one second of audio, 32000 bytes,
        // gives totalDataLen 32036 = 0x7D24, written as 0x24, 0x7D, 0, 0.
        header[4] = (byte) (totalDataLen & 0xff);  // 数据大小
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);
        header[8] = 'W';    // WAVE
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f';    // 'fmt ' 内部格式块标记
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        header[16] = 16;  // 此格式块的大小 4个字节表示
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1;  // 该数值(其中PCM音频编码格式用1表示) 占2个字节 用来表示音频
        // 编码格式 PCM
        header[21] = 0;
        header[22] = (byte) channels; // 设置通道
        header[23] = 0;
        header[24] = (byte) (longSampleRate & 0xff);   // 采样频率 4个字节
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);
        header[28] = (byte) (byteRate & 0xff);  // 比特率 4个字节
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        // Block align 2 = 1 channel × 16 bits / 8, matching the mono 16-bit setup; it is a fixed
        // value here, not computed from channels.
        header[32] = (byte) (2);      // 一个采样多声道数据块大小 2个字节
        header[33] = 0;
        header[34] = 16;  // 每个采样点的位数 2个字节
        header[35] = 0;
        header[36] = 'd';  // 'data' 数据标记符 4个字节 开始包含真正的音频数据
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        header[40] = (byte) (totalAudioLen & 0xff);  // 音频数据大小 4个字节 给出音频数据的大小
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);
        fos.write(header, 0, 44);
    }

    /**
     *  将一个整形的数输出到一个流中
     * @param out
     * @param values
     * @throws IOException
     */
    private void writeInt(final DataOutputStream out, final int values) throws IOException {
        // DataOutputStream.write(int) writes only the low 8 bits of its argument, so these four
        // calls emit the int low byte first.
        out.write(values >> 0);
        out.write(values >> 8);
        out.write(values >> 16);
        out.write(values >> 24);
    }

    /**
     *  将一个短整型的数输出到一个流中
     * @param out
     * @param values
     * @throws IOException
     */
    private void writeShort(final DataOutputStream out, final short values) throws IOException {
        out.write(values >> 0);
        out.write(values >> 8);
    }

    /**
     * 将一个字节码表达的字符串输出到一个流中
     * @param out 数据输出流 DataOutputStream 的对象
     * @param value 传入的字符串
     * @throws IOException
     */
    private void writeString(final DataOutputStream out, final String value) throws IOException {
        // Each char is written as its low 8 bits, one byte per character.
        for (int i = 0; i < value.length(); i++) {
            out.write(value.charAt(i));
        }
    }

}

/*
 * Checks and requests runtime permissions, tests microphone access by really starting an
 * AudioRecord, and sends the user to settings screens when access is missing. The settings path is
 * a fallback chain: a vendor permission editor first, then a second vendor security screen, then
 * the standard app-details screen. Each step is tried when the previous startActivity throws. The
 * public static audio fields set both the buffer size and the probe recorder, and recordPermitted
 * caches a successful probe for the life of the process.
 */
package evratix.android.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.umeng.socialize.utils.ContextUtil;

public class PermissionHelper {

    /**
     * Probe settings used by checkRecordPermission: the microphone, 44100 Hz, stereo, 16-bit PCM.
     * All are public, static and writable, so changing them changes later probes.
     */
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRate = 44100; // 采样率
    // 双声道
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT; // 量化的精度
    /**
     * Overwritten on every probe with the minimum buffer size for the current settings.
     */
    public static int bufferSize = 0;
    /**
     * Once true, checkRecordPermission returns at once without probing. Only a successful probe
     * sets it to true.
     */
    public static boolean recordPermitted = false;

    /**
     * 打开小米系统的应用权限设置
     */
    public static void openMiuiPermissionSettings(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity"));
        intent.putExtra("extra_pkgname", context.getPackageName());
        // If this activity cannot be started, the catch falls through to the next vendor screen.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            openMeizuSecuritySettings(context);
        }
    }

    /**
     * 打开魅族系统的安全设置
     */
    public static void openMeizuSecuritySettings(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", context.getPackageName());
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // This is the last fallback. The startActivity inside this catch is not wrapped, so an
            // exception from it reaches the caller.
            e.printStackTrace();
            // 切换应用详情
            context.startActivity(createAppDetailsIntent(context));
        }
    }

    /**
     * 获取"应用详情"Intent
     */
    public static Intent createAppDetailsIntent(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The two branches cover every API level: GINGERBREAD and later use the standard details
        // action with a package URI, and FROYO and earlier name the settings class directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", ContextUtil.getPackageName());
        }
        return intent;
    }

    @SuppressLint("NewApi")
    public static boolean hasPermissions(Context context, String[] permissions) {
        // Stops at the first permission not granted. An empty array returns true.
        boolean hasAllPermissions = true;
        for (String perm : permissions) {
            // From M onward the runtime grant is checked. Below M the PackageManager is asked
            // about this package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                    hasAllPermissions = false;
                    break;
                }
            } else {
                int res = context.getPackageManager().checkPermission(perm, context.getPackageName());
                if (res != PackageManager.PERMISSION_GRANTED) {
                    hasAllPermissions = false;
                    break;
                }
            }
        }
        return hasAllPermissions;
    }

    public static void requestDefaultPermissions(Activity context) {
        requestPermissions(context, AppConfig.permissions);
    }

    public static void requestPermissions(Activity context, String[] permissions) {
        try {
            // The request is skipped when everything is already granted. The answer comes back in
            // the activity's onRequestPermissionsResult with request code 1.
            if (!PermissionHelper.hasPermissions(context, permissions))
                ActivityCompat.requestPermissions(context, permissions,
                        1);
        } catch (Exception e) {
            // 忽略请求权限时的异常
        }
    }

    /**
     * 检查录音权限，如果没有则会引导跳转到app设置界面
     */
    public static boolean checkRecordPermission(final Context context) {
        if (recordPermitted) {
            return true;
        }
        bufferSize = 0;
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);

        try {
            // startRecording throws IllegalStateException when the recorder did not initialize.
            // The exception is only logged, and the state check below decides the outcome.
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Access is judged by whether the recorder is actually recording. If it is not, a dialog
        // offers the settings chain and the method returns false.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            new AlertDialog.Builder(context)
                    .setMessage("为确保词典正常运行,请前往app设置界面打开录音权限")
                    .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openMiuiPermissionSettings(context);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
            recordPermitted = false;
            return recordPermitted;

        } else {
            // The probe recorder is stopped and released so the microphone is free for real
            // recording.
            audioRecord.stop();
            audioRecord.release();
            recordPermitted = true;
            return recordPermitted;
        }
    }

    /**
     * 弹出相机权限提示框，点击前往跳转app设置界面
     *
     * @param activity 点击任一按钮后销毁这个界面
     */
    public static void showCameraPermissionDialog(final Activity activity) {
        // setCancelable(false) means only the two buttons close this dialog. Both finish the
        // activity unless it is already finishing.
        new AlertDialog.Builder(activity)
                .setMessage("为确保词典正常运行,请前往app设置界面打开相机权限")
                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings screen is launched before the activity is finished.
                        openMiuiPermissionSettings(activity);
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        activity.finish();
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        activity.finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

}

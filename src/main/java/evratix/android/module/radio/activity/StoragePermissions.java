/*
 * Runs the storage read/write permission request for OnlineArticleListActivity.
 * requestStoragePermission reports a grant at once, asks the activity to show a rationale backed
 * by a RationaleRequest, or asks the system directly. onPermissionResult then turns the system's
 * answer into one of the activity's callbacks: granted, denied, or never ask again.
 */
package evratix.android.module.radio.activity;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class StoragePermissions {
    /**
     * The activity has to pass this same code to onPermissionResult; results with any other code
     * are ignored.
     */
    private static final int REQUEST_CODE_STORAGE = 5;
    private static final String[] STORAGE_PERMISSIONS = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private StoragePermissions() {
    }

    static void requestStoragePermission(OnlineArticleListActivity activity) {
        if(PermissionUtils.hasSelfPermissions((Context) activity, STORAGE_PERMISSIONS)) {
            activity.onStoragePermissionGranted();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
            // The activity shows its explanation and later calls proceed or cancel on the request.
            activity.showPermissionRationale(new StoragePermissions.RationaleRequest(activity));
        } else {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_CODE_STORAGE);
        }
    }

    static void onPermissionResult(OnlineArticleListActivity activity, int requestCode, int[] grantResults) {
        if(requestCode == REQUEST_CODE_STORAGE) {
            // An app targeting below 23 that still lacks the permissions counts as denied,
            // whatever grantResults holds.
            if(PermissionUtils.getTargetSdkVersion(activity) < 23 && !PermissionUtils.hasSelfPermissions((Context) activity, STORAGE_PERMISSIONS)) {
                activity.onStoragePermissionDenied();
            } else if(PermissionUtils.verifyPermissions(grantResults)) {
                activity.onStoragePermissionGranted();
            } else if(!PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
                activity.onStoragePermissionNeverAsk();
            } else {
                activity.onStoragePermissionDenied();
            }

        }
    }

    // 权限请求对象
    private static final class RationaleRequest implements PermissionRequest {
        // 外部Activity的弱引用
        private final WeakReference<OnlineArticleListActivity> activityRef;

        // 构造函数
        private RationaleRequest(OnlineArticleListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        // 请求权限
        @Override
        public void proceed() {
            // If the activity has already been collected, there is nothing to ask from, so the
            // call does nothing.
            OnlineArticleListActivity activity = activityRef.get();
            if(activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_CODE_STORAGE);
        }

        @Override
        public void cancel() {
            // Cancelling the rationale counts as a denial.
            OnlineArticleListActivity activity = activityRef.get();
            if(activity == null) {
                return;
            }
            activity.onStoragePermissionDenied();
        }
    }
}

/*
 * Runs the storage read/write permission flow for SettingFragment. requestStoragePermissions
 * either calls the granted callback at once, shows the rationale with a PendingStorageRequest, or
 * asks the system with request code 1. The fragment forwards every permission result to
 * handleStoragePermissionResult, which sends it to the granted, denied or settings-dialog
 * callback. Both permissions are requested and judged together as one.
 */
package evratix.android.fragment;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * 该类用来管理存储权限的申请流程
 */
final class StoragePermissionHelper{

    /**
     * Both permissions live in one array, so the access check needs both to be held, and a partial
     * grant counts as a denial in the result check.
     */
    private static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * handleStoragePermissionResult ignores every other request code.
     */
    private static final int STORAGE_REQUEST_CODE = 1;

    private StoragePermissionHelper(){

    }

    static void requestStoragePermissions(SettingFragment fragment){

        // Already granted: the fragment is told at once and no dialog appears.
        if (PermissionUtils.hasSelfPermissions((Context) fragment.getActivity(), STORAGE_PERMISSIONS)) {
            fragment.onStoragePermissionGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment.getActivity(), STORAGE_PERMISSIONS)) {
            fragment.showStorageRationale(new PendingStorageRequest(fragment));
        } else {
            fragment.requestPermissions(STORAGE_PERMISSIONS, STORAGE_REQUEST_CODE);
        }
    }

    static void handleStoragePermissionResult(SettingFragment fragment, int requestCode, int[] grantResults) {

        if (requestCode == STORAGE_REQUEST_CODE) {
            // When the app targets an SDK below M, the real permission state decides, and a
            // missing permission counts as a plain denial.
            if (
                PermissionUtils.getTargetSdkVersion(fragment.getActivity()) < Build.VERSION_CODES.M
                && !PermissionUtils.hasSelfPermissions((Context) fragment.getActivity(), STORAGE_PERMISSIONS)
            ) {

                fragment.onStoragePermissionDenied();
                return;
            }

            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.onStoragePermissionGranted();
            } else {

                // After a denial, a false rationale flag means further prompts are blocked, so the
                // settings dialog is shown instead of the denial toast.
                if (! PermissionUtils.shouldShowRequestPermissionRationale(fragment.getActivity(), STORAGE_PERMISSIONS)) {
                    // never ask again selected

                    fragment.showStorageSettingsDialog();
                } else {
                    fragment.onStoragePermissionDenied();
                }
            }
        }
    }

    //实现我们自定的拥有权限后的操作类
    private static final class PendingStorageRequest implements PermissionRequest{

        //持有弱引用
        private final WeakReference<SettingFragment> fragmentRef;

        /**
         * A weak reference lets a discarded fragment be collected while the rationale dialog is
         * still open.
         */
        private PendingStorageRequest(SettingFragment fragment) {

            this.fragmentRef = new WeakReference<SettingFragment>(fragment);
        }

        @Override
        public void proceed(){

            SettingFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Asks again with the same code so the answer returns to
            // handleStoragePermissionResult. Nothing happens if the fragment was collected.
            fragment.requestPermissions(STORAGE_PERMISSIONS, STORAGE_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            // Cancelling is reported as a denial, and only while the fragment is still reachable.
            SettingFragment fragment = fragmentRef.get();

            if (fragment == null) {
                return;
            }

            fragment.onStoragePermissionDenied();
        }
    }
}

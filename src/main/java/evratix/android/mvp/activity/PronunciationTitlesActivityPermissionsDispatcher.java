/*
 * Runs the activity's verifyPermissions only once the audio-recording runtime permission is
 * granted. verifyPermissionsWithCheck calls straight through when the permission is already held.
 * Otherwise it hands the activity a rationale request, or asks the system directly. The system's
 * answer must be passed back into onRequestPermissionsResult with the same request code. That
 * method then calls verifyPermissions, permissionDenied or neverAskAgain on the activity.
 */
package evratix.android.mvp.activity;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class PronunciationTitlesActivityPermissionsDispatcher {
    private static final String[] PERMISSION_VERIFYPERMISSIONS = new String[]{"android.permission.RECORD_AUDIO"};
    /**
     * Request code that ties the system's result back to this dispatcher;
     * onRequestPermissionsResult ignores results that carry any other code.
     */
    private static final int REQUEST_VERIFYPERMISSIONS = 6;


    private PronunciationTitlesActivityPermissionsDispatcher() {
    }

    static void verifyPermissionsWithCheck(PronunciationTitlesActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, PERMISSION_VERIFYPERMISSIONS)) {
            target.verifyPermissions();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_VERIFYPERMISSIONS)) {
            target.showRationale(new VerifyPermissionsPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_VERIFYPERMISSIONS, REQUEST_VERIFYPERMISSIONS);
        }
    }

    static void onRequestPermissionsResult(PronunciationTitlesActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_VERIFYPERMISSIONS:
                // For apps targeting below API 23 the grant array is not trusted; the live
                // permission state decides, and a missing permission counts as a denial.
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions((Context) target, PERMISSION_VERIFYPERMISSIONS)) {
                    target.permissionDenied();
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.verifyPermissions();
                } else {
                    // After a refusal, if the system no longer offers a rationale, the user has
                    // chosen not to be asked again.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_VERIFYPERMISSIONS)) {
                        target.neverAskAgain();
                    } else {
                        target.permissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class VerifyPermissionsPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale prompt does not keep a finished activity alive; once
         * the activity is collected, proceed and cancel do nothing.
         */
        private final WeakReference<PronunciationTitlesActivity> weakTarget;

        private VerifyPermissionsPermissionRequest(PronunciationTitlesActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            PronunciationTitlesActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_VERIFYPERMISSIONS, REQUEST_VERIFYPERMISSIONS);
            }
        }

        public void cancel() {
            PronunciationTitlesActivity target = this.weakTarget.get();
            if (target != null) {
                target.permissionDenied();
            }
        }
    }
}

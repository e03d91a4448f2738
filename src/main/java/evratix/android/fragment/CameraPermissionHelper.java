package evratix.android.fragment;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Permission helper to make it simpler to check, request, and handle permissions for
 * {@link HomepageFragment}.
 */
final class CameraPermissionHelper {
    /**
     * Request code for the camera request; onCameraPermissionResult ignores results carrying any
     * other code.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA
    };

    /**
     * Static helpers only; no instances.
     */
    private CameraPermissionHelper() {
    }

    /**
     * <p>Begin the permission request flow to get the user to authorize camera permissions. The
     * {@link HomepageFragment#showCameraRationale(PermissionRequest)} callback will be called if a rationale should be shown, which is the case when the
     * user has previously denied access to the camera without satisfying "Never ask again." If
     * successful, {@link HomepageFragment#openCamera()} will be called, otherwise
     * {@link HomepageFragment#onCameraPermissionDenied()} is called.
     *
     * @param homepageFragment the fragment used to make the request.
     */
    static void requestCameraPermission
    (final HomepageFragment homepageFragment) {
        // When this first check passes, the camera opens with no request and no rationale.
        if (PermissionUtils.hasSelfPermissions((Context) homepageFragment.getActivity(), CAMERA_PERMISSIONS)) {
            homepageFragment.openCamera();
            return;
        }

        // Otherwise either the rationale is shown, leaving the request to the callback's proceed,
        // or the request is sent directly.
        if (PermissionUtils.shouldShowRequestPermissionRationale(homepageFragment.getActivity(), CAMERA_PERMISSIONS)) {
            homepageFragment.showCameraRationale(new CameraPermissionCallback(homepageFragment));
        } else {
            homepageFragment.requestPermissions(CAMERA_PERMISSIONS, REQUEST_CAMERA);
        }
    }

    /**
     * This should be used to forward the result from
     * {@link HomepageFragment#requestPermissions(String[], int)} to this helper.
     *
     * @param homepageFragment the fragment that owns the request.
     * @param requestCode      the request code.
     * @param grantResults     the results of the request.
     */
    static void onCameraPermissionResult
    (HomepageFragment homepageFragment,
     int requestCode,
     int[] grantResults) {
        if (requestCode != REQUEST_CAMERA) {
            return;
        }

        // Below Android M an extra check runs first. If it fails, denial is reported and
        // grantResults is not consulted.
        if (PermissionUtils.getTargetSdkVersion(homepageFragment.getActivity()) < Build
                .VERSION_CODES.M) {
            if (!PermissionUtils.hasSelfPermissions((Context) homepageFragment
                    .getActivity(), CAMERA_PERMISSIONS)) {
                homepageFragment.onCameraPermissionDenied();
                return;
            }
        }

        // Checked in order: open the camera, then never-ask-again, then plain denial.
        if (PermissionUtils.verifyPermissions(grantResults)) {
            homepageFragment.openCamera();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(homepageFragment.getActivity(),
                CAMERA_PERMISSIONS)) {
            homepageFragment.onCameraNeverAskAgain();
        } else {
            homepageFragment.onCameraPermissionDenied();
        }
    }

    /**
     * Routes the rationale's proceed or cancel back to the fragment. It is held weakly, so once it
     * is gone both calls do nothing.
     */
    private static final class CameraPermissionCallback
            implements PermissionRequest {
        private final WeakReference<HomepageFragment> fragmentRef;

        private CameraPermissionCallback(HomepageFragment homepageFragment) {
            fragmentRef = new WeakReference<>(homepageFragment);
        }

        @Override
        public void proceed() {
            HomepageFragment homepageFragment = fragmentRef.get();
            if (homepageFragment == null) {
                return;
            }

            homepageFragment
                    .requestPermissions(CAMERA_PERMISSIONS, REQUEST_CAMERA);
        }

        @Override
        public void cancel() {
            HomepageFragment homepageFragment = fragmentRef.get();
            if (homepageFragment == null) {
                return;
            }

            homepageFragment.onCameraPermissionDenied();
        }
    }
}

/*
 * Runs the runtime permission flow for recording audio and for the camera on behalf of a
 * TranslateFragment. Each request method takes one of three paths: if the permission is already
 * held it starts the feature at once; if a rationale should be shown it passes the fragment a
 * PermissionRequest wrapper; otherwise it asks the system using a private request code. The
 * fragment must forward its permission results to handlePermissionResult. That method uses the
 * code to send a grant, a denial or a "never ask again" back to the matching fragment callback.
 */
package evratix.android.fragment;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * 该类用来管理语音权限和相机权限的申请
 */

final class AudioCameraPermissionHelper{

    private static final String[] AUDIO_PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO};
    private static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    /**
     * These codes are the only way handlePermissionResult tells an audio answer from a camera
     * answer, so they must differ from each other and from any other code this fragment passes to
     * requestPermissions.
     */
    private static final int AUDIO_REQUEST_CODE = 2;
    private static final int CAMERA_REQUEST_CODE = 3;

    /**
     * Never instantiated; only the static helpers are used.
     */
    private AudioCameraPermissionHelper(){

    }

    /**
     * Example: on a first request nothing is granted and no rationale is due, so the system dialog
     * opens with code 2. Its answer comes back through handlePermissionResult, not to this method.
     */
    static void requestAudioPermission(TranslateFragment fragment) {

        if (PermissionUtils.hasSelfPermissions((Context) fragment.getActivity(), AUDIO_PERMISSIONS)) {
            fragment.startVoiceTranslate();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment.getActivity(), AUDIO_PERMISSIONS)) {

            fragment.showAudioRationale(new AudioPermissionRequest(fragment));
        } else {
            fragment.requestPermissions(AUDIO_PERMISSIONS, AUDIO_REQUEST_CODE);
        }
    }

    /**
     * Same three-way decision as the audio path, but granted access leads to startOcrTranslate and
     * the system request uses code 3.
     */
    static void requestCameraPermission(TranslateFragment fragment) {

        if (PermissionUtils.hasSelfPermissions((Context) fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.startOcrTranslate();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment.getActivity(), CAMERA_PERMISSIONS)) {

            fragment.showCameraRationale(new CameraPermissionRequest(fragment));
        } else {
            fragment.requestPermissions(CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
        }

    }

    /**
     * Must be called from the fragment's onRequestPermissionsResult with the untouched request
     * code. Codes other than 2 and 3 fall through to default, so results meant for other handlers
     * are left alone.
     */
    static void handlePermissionResult(TranslateFragment fragment, int requestCode, int[] grantResults) {

        switch(requestCode){
            case AUDIO_REQUEST_CODE:
                // When the app targets an SDK below M, the result array is not used. The real
                // permission state is checked instead, and a missing permission counts as a plain
                // denial with no never-ask-again branch.
                if (
                        PermissionUtils.getTargetSdkVersion(fragment.getActivity()) < Build.VERSION_CODES.M
                                && !PermissionUtils.hasSelfPermissions((Context) fragment.getActivity(), AUDIO_PERMISSIONS)
                        ) {

                    fragment.onAudioPermissionDenied();
                    return;
                }

                // Voice translation starts only if verifyPermissions accepts every entry in
                // grantResults.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.startVoiceTranslate();
                } else {

                    // After a denial, a false rationale flag means the user has blocked further
                    // prompts. True means an ordinary denial that can be asked again later.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment.getActivity(), AUDIO_PERMISSIONS)) {
                        // never ask again selected

                        fragment.onAudioNeverAskAgain();
                    } else {
                        fragment.onAudioPermissionDenied();
                    }
                }


                break;
            case CAMERA_REQUEST_CODE:

                // Same pre-M check as the audio branch, applied to the camera permission.
                if (
                        PermissionUtils.getTargetSdkVersion(fragment.getActivity()) < Build.VERSION_CODES.M
                                && !PermissionUtils.hasSelfPermissions((Context) fragment.getActivity(), CAMERA_PERMISSIONS)
                        ) {

                    fragment.onCameraPermissionDenied();
                    return;
                }

                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.startOcrTranslate();
                } else {

                    // A camera denial is split the same way, between onCameraNeverAskAgain and
                    // onCameraPermissionDenied.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment.getActivity(), CAMERA_PERMISSIONS)) {
                        // never ask again selected

                        fragment.onCameraNeverAskAgain();
                    } else {
                        fragment.onCameraPermissionDenied();
                    }
                }

                break;

            default:
                break;
        }
    }

    //实现我们自定的拥有权限后的操作类
    private static final class AudioPermissionRequest implements PermissionRequest{

        //持有弱引用
        private final WeakReference<TranslateFragment> fragmentRef;

        /**
         * Holds the fragment only weakly, so a pending rationale dialog does not keep a discarded
         * fragment alive.
         */
        private AudioPermissionRequest(TranslateFragment fragment) {

            this.fragmentRef = new WeakReference<TranslateFragment>(fragment);
        }

        @Override
        public void proceed(){

            // If the fragment has already been collected, proceed does nothing. Otherwise it asks
            // the system again with code 2, so the answer returns to handlePermissionResult.
            TranslateFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.requestPermissions(AUDIO_PERMISSIONS, AUDIO_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            // Cancelling the rationale is reported as an ordinary denial. Nothing happens if the
            // fragment is gone.
            TranslateFragment fragment = fragmentRef.get();

            if (fragment == null) {
                return;
            }

            fragment.onAudioPermissionDenied();
        }
    }

    //实现我们自定的拥有权限后的操作类
    private static final class CameraPermissionRequest implements PermissionRequest{

        //持有弱引用
        private final WeakReference<TranslateFragment> fragmentRef;

        /**
         * Camera counterpart of AudioPermissionRequest, with the same weak-reference rule.
         */
        private CameraPermissionRequest(TranslateFragment fragment) {

            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void proceed(){

            // Asks again with code 3 so the result reaches the camera branch of
            // handlePermissionResult.
            TranslateFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.requestPermissions(CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            // Cancelling is reported through onCameraPermissionDenied, and only while the fragment
            // is still reachable.
            TranslateFragment fragment = fragmentRef.get();

            if (fragment == null) {
                return;
            }

            fragment.onCameraPermissionDenied();
        }
    }
}

/*
 * Runs the storage permission flow for RecognizeActivity and reports each outcome through the
 * activity's callbacks. requestPermissions either reports a grant at once, hands the activity a
 * rationale callback, or asks the system with request code 4. The system's answer comes back
 * through onRequestPermissionsResult, which the activity must forward. The rationale callback
 * holds the activity weakly, so it never keeps it alive and does nothing once it is gone.
 */
package evratix.android.module.picturetranslate.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class RecognizePermissionHelper {
	
	private static final int permissionRequestCode = 4;
	
	private static final String[] permissions = {
		"android.permission.READ_EXTERNAL_STORAGE",
		"android.permission.WRITE_EXTERNAL_STORAGE",
	};
	
	private RecognizePermissionHelper() {
		
	}
	
	static void requestPermissions(RecognizeActivity target) {
		if (PermissionUtils.hasSelfPermissions(target, permissions)) {
			target.onAlbumPermitted();
		} else if (PermissionUtils.shouldShowRequestPermissionRationale(target, permissions)) {
			target.onPermissionRationale(new WeakPermissionCallback(target));
		} else {
			ActivityCompat.requestPermissions(target, permissions, permissionRequestCode);
		}
	}
	

	static void onRequestPermissionsResult(RecognizeActivity target, int requestCode, int[] grantResults) {
		// Results for other request codes are ignored.
		if (requestCode == permissionRequestCode) {
			
			// below target SDK 23 the grant results are not reliable, so check the actual permission state
			if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, permissions)) {
				target.onPermissionDenied();
				return;
			}
			
			if (PermissionUtils.verifyPermissions(grantResults)) {
				target.onAlbumPermitted();
				return;
			}
			
			// A denial with no rationale to show is reported as never-ask-again.
			if (!PermissionUtils.shouldShowRequestPermissionRationale(target, permissions)) {
				target.onPermissionNeverAskAgain();
				return;
			}
			
			target.onPermissionDenied();
		}
	}
	
	private static final class WeakPermissionCallback implements PermissionRequest {
		private final WeakReference<RecognizeActivity> activityRef;
		
		private WeakPermissionCallback(RecognizeActivity target) {
			// A weak reference, so a callback kept by a dialog does not hold a finished activity
			// in memory.
			activityRef = new WeakReference<>(target);
		}
		
		@Override
		public void proceed() {
			RecognizeActivity target = activityRef.get();
			if (target == null) {
				return;
			}
			
			ActivityCompat.requestPermissions(target, permissions, permissionRequestCode);
		}
		
		@Override
		public void cancel() {
			RecognizeActivity target = activityRef.get();
			if (target == null) {
				return;
			}
			
			target.onPermissionDenied();
		}
	}
	
}

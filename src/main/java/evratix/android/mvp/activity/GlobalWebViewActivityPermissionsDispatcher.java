/*
 * Runs the runtime-permission flow for recording audio on behalf of GlobalWebViewActivity. The
 * activity starts the flow through verifyPermissionsWithCheck, which calls back at once, asks the
 * activity to show a rationale, or requests the permission. The activity must then pass its
 * permission result to onRequestPermissionsResult, matched by request code 0. The outcome reaches
 * the activity as its verifyPermissions, permissionDenied or neverAskAgain callback.
 */
package evratix.android.mvp.activity;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class GlobalWebViewActivityPermissionsDispatcher
{
  private static final int REQUEST_VERIFYPERMISSIONS = 0;

  private static final String[] PERMISSION_VERIFYPERMISSIONS = { "android.permission.RECORD_AUDIO" };

  private GlobalWebViewActivityPermissionsDispatcher()
  {
  }

  /**
   * If the permission is already granted, verifyPermissions runs immediately. Otherwise, when the
   * system says a rationale is due, the activity gets a request object whose proceed or cancel
   * continues the flow. In every other case the system dialog opens directly.
   */
  static void verifyPermissionsWithCheck(GlobalWebViewActivity activity)
  {
    if (PermissionUtils.hasSelfPermissions((Context) activity, PERMISSION_VERIFYPERMISSIONS))
    {
      activity.verifyPermissions();
    }
    else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSION_VERIFYPERMISSIONS))
    {
      activity.showRationale(new VerifyPermissionsPermissionRequest(activity));
    }
    else
    {
      ActivityCompat.requestPermissions(activity, PERMISSION_VERIFYPERMISSIONS, REQUEST_VERIFYPERMISSIONS);
    }
  }

  static void onRequestPermissionsResult(GlobalWebViewActivity activity, int requestCode, int[] grantResults)
  {
    // Results with any other request code are ignored. For apps targeting below API 23, the grant
    // array is not consulted and the current permission state decides. Otherwise, a denial with no
    // rationale due is treated as "never ask again".
    if (requestCode == REQUEST_VERIFYPERMISSIONS)
      if (PermissionUtils.getTargetSdkVersion(activity) < 23 && !PermissionUtils.hasSelfPermissions((Context) activity, PERMISSION_VERIFYPERMISSIONS))
      {
        activity.permissionDenied();
      }else {
        if (PermissionUtils.verifyPermissions(grantResults)) {
          activity.verifyPermissions();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSION_VERIFYPERMISSIONS)) {
          activity.neverAskAgain();
        } else {
          activity.permissionDenied();
        }
      }
  }

  private static final class VerifyPermissionsPermissionRequest
          implements PermissionRequest
  {
    /**
     * Held weakly so that a pending rationale does not keep the activity alive; proceed and cancel
     * do nothing once the activity is collected.
     */
    private final WeakReference<GlobalWebViewActivity> weakTarget;

    private VerifyPermissionsPermissionRequest(GlobalWebViewActivity activity)
    {
      this.weakTarget = new WeakReference<>(activity);
    }

    @Override
    public void proceed()
    {
      GlobalWebViewActivity activity = this.weakTarget.get();
      if (activity == null) {
        return;
      }
      ActivityCompat.requestPermissions(activity, PERMISSION_VERIFYPERMISSIONS, REQUEST_VERIFYPERMISSIONS);
    }

    @Override
    public void cancel()
    {
      GlobalWebViewActivity activity = this.weakTarget.get();
      if (activity == null) {
        return;
      }
      activity.permissionDenied();
    }
  }
}

/*
 * Wraps runtime permission checks and requests for one Activity, and holds a listener that owners
 * can notify with a request code and result. The check methods report whether a permission is not
 * yet granted, and the request variants also start the system request. Results are delivered to
 * the Activity, so whoever handles them must call firePermissionCheckListener.
 */
package pl.selvalor.ksandroidcommon.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {

	public interface NotifyCallingPermissionStateChanged {

		void notifyCallingPermission(String phoneNumber);
	}

	public interface PermissionCheckState {

		void currentPermissionState(int requestCode, boolean validState);

	}

	private PermissionCheckState mListener;

	private Activity mActivity;

	public static final int PERMISSIONS_REQUEST_CALL_PHONE = 0x1;

	public static final int PERMISSIONS_REQUEST_LOCATION = 0x2;

	public PermissionHelper(Activity activity) {
		this.mActivity = activity;
	}

	public boolean shouldAskPermission(String permission) {
		// True means the permission is still missing, so the caller should ask for it.
		return ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED;
	}

	public void askAboutNecessaryPermissions() {
		String[] stringArray = { Manifest.permission.ACCESS_FINE_LOCATION};
		int requestCode_one = 0xc;
		// Uses its own request code, distinct from both public request-code constants, so results
		// must be told apart by that value.
		ActivityCompat.requestPermissions(mActivity, stringArray, requestCode_one);
	}

	public boolean shouldAskPermission(String permission, int permissionRequestCode) {
        if (shouldAskPermission(permission)) {
            ActivityCompat.requestPermissions(mActivity, new String[]{permission}, permissionRequestCode);
            return true;
        }
		return false;
	}

	public boolean shouldAskAboutCallingPermission() {
		boolean shouldAskPermission = false;
		return shouldAskPermission;
	}

	public boolean shouldAskAboutLocalizationPermission() {
		boolean shouldAskPermission = false;
		// Requests both location permissions only when neither is granted. If either one already
		// is, nothing is asked and false is returned.
		if (shouldAskPermission(Manifest.permission.ACCESS_FINE_LOCATION)
				&& shouldAskPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			ActivityCompat.requestPermissions(
					mActivity,
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION }, PERMISSIONS_REQUEST_LOCATION);
			shouldAskPermission = true;
		}
		return shouldAskPermission;
	}

	public void setPermissionCheckListener(PermissionCheckState listener) {
		this.mListener = listener;
	}

	public void firePermissionCheckListener(int requestCode, boolean state){
		// Does nothing when no listener has been set.
		if(null != mListener) mListener.currentPermissionState(requestCode, state);
	}
}

/*
 * Starts phone, SMS and e-mail intents through one shared instance. A call goes through a
 * permission step. makeCall stores the number, and when a listener is set and permission has not
 * been marked granted, it passes the number to the listener instead of dialing. Otherwise, or
 * later through makeCallWithPermission, the stored number is opened as a tel: URI.
 */
package pl.selvalor.ksandroidcommon.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CommunicationHelper {

    /**
     * Static, so the listener outlives individual calls and is replaced by each set call.
     */
    private static PermissionHelper.NotifyCallingPermissionStateChanged mListener;
    private static CommunicationHelper mInstance;
    private boolean mGrantedPermissions;
    private String mPhoneNumber;

    private CommunicationHelper() {
    }

    public static CommunicationHelper getInstance() {
        if (mInstance == null) {
            mInstance = new CommunicationHelper();
        }
        return mInstance;
    }

    public void setNotifyPermissionCheckListener(final PermissionHelper.NotifyCallingPermissionStateChanged listener) {
        mListener = listener;
    }

    public void setGrantedPermissions(final boolean pGrantedPermissions) {
        mGrantedPermissions = pGrantedPermissions;
    }

    public void makeCall(final Context context, final String phoneNumber) {
        mPhoneNumber = phoneNumber;
        // Without a listener the call goes ahead whatever the granted flag says.
        if (mListener != null && !mGrantedPermissions) {
            mListener.notifyCallingPermission(phoneNumber);
        } else {
            makeCallWithPermission(context);
        }
    }

    public void makeCallWithPermission(final Context context) {
        // The flag is reset, so the next makeCall asks the listener again unless
        // setGrantedPermissions(true) comes first.
        mGrantedPermissions = false;
        context.getPackageManager();
        // Uses the number stored by the latest makeCall, so that call must come first; ACTION_VIEW
        // hands the tel: URI to whichever app handles it.
        final Intent tryCall = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("tel:%s", mPhoneNumber)));
        context.startActivity(tryCall);
    }

    public void sendSms(final Context activity, final String phoneNumber) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("sms:%s", phoneNumber))));
    }

    public void sendEmail(final Context activity, final String emailAddress) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("mailto:%s", emailAddress))));
    }

    public void sendEmail(final Context activity, final String emailAddress,
                          final String subject, final String text) {
        // Subject and body travel as extras on the mailto: intent.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("mailto:%s", emailAddress)));
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        activity.startActivity(intent);
    }
}

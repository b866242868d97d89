/*
 * Runs after a crash: it reads header, message and stack trace from the intent extras and builds a
 * report with the app version, last logged-in user, Android release and SDK level, and device
 * name. It then asks whether to mail that report to the helpdesk address. When the dialog is
 * dismissed, the process exits with code -1.
 */
package pl.selvalor.ksnaviconcommon.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import pl.selvalor.ksandroidcommon.helper.CommunicationHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.NaviconDefaults;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.helper.DeviceHelper;

public class NaviconCrashActivity extends Activity {

	private String strInfo;
	private String strInfoHeader;
	private String strStackTrace;
	private String strHeader;

	/**
	 * Runs on dismissal of the dialog whichever button was pressed, ending the whole process.
	 */
	private DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			System.exit(-1);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_crash_info);
		
		final Bundle extras = 
		          getIntent().getExtras();

		// Without extras, all four fields stay null and the defaults below apply.
		if (extras != null) {
			
			strHeader = extras.getString("HEADER");
			strInfo = extras.getString("MESSAGE");
			strInfoHeader = extras.getString("MESSAGE_HEADER");
			strStackTrace = extras.getString("STACKTRACE");
		}
		
		// An empty or missing header becomes the unexpected_error text in square brackets, so the
		// header is never null when sendEmail lowercases it.
		if(TextUtils.isEmpty(strHeader)){
			strHeader = String.format("[%s]", getResources().getString(R.string.unexpected_error));
		}
		if(strInfoHeader == null){
			strInfoHeader = getResources().getString(R.string.message_error);
		}
		DeviceHelper dh = new DeviceHelper();
		String releaseVersion = Build.VERSION.RELEASE; 
		int sdkVersion = Build.VERSION.SDK_INT;
		
		// A missing message or stack trace prints as the word null, because String.format writes
		// null arguments that way.
		String strMessage = String.format("%s \r\n\napplication version: %s \r\nlogin: %s \r\nsystem version: %s (%s) \r\ndevice model: %s \r\n\n %s \r\n %s", 
												getResources().getString(R.string.crash_mail_message),
												NaviconApplication.getInstance().getAppVersion(), 
												NaviconApplication.getInstance().getPreferences().getLastLoggedUser(),
												releaseVersion,
												sdkVersion,
												dh.getDeviceName(), 
												strInfo, 
												strStackTrace);
		DialogHelper.
				showDialogYesNo(this, 
								getResources().getString(R.string.unexpected_error), 
								getResources().getString(R.string.send_mail_question), 
								getErrorClick(strHeader, strMessage)).
				setOnDismissListener(onDismiss);
	}
	
	private DialogInterface.OnClickListener getErrorClick(final String lHeader, final String lMessage) {
		return new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button sends mail.
				if(which == DialogInterface.BUTTON_POSITIVE){
					sendEmail(lHeader, lMessage);
				}
			}
		};
	}

	private void sendEmail(final String header, final String message){
		// The subject is the lowercased header and the app version, each in brackets: header
		// "Crash" with version 1.2 gives "[crash] [1.2]". toLowerCase uses the default locale.
		CommunicationHelper.getInstance().sendEmail(this, NaviconDefaults.getHelpdeskMail(), String.format("[%s] [%s]", header.toLowerCase(), NaviconApplication.getInstance().getAppVersion()), message);
	}
}

/*
 * Holds one shared instance through which screens ask for navigation, synchronization and login
 * handling. getInstance returns the static instance field as it stands, and
 * processOnLoginActivityResult sends a login result through that instance instead of through the
 * object it is called on. Most navigation and sync methods have empty bodies here, so on this
 * class they do nothing; as public non-final methods they can be overridden in a subclass.
 * showWebPage is the one method that starts an activity itself.
 */
package pl.selvalor.ksnaviconcommon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksandroidcommon.helper.NetworkConnectionHelper;
import pl.selvalor.ksnaviconcommon.action.NaviconAction;
import pl.selvalor.ksnaviconcommon.sync.SyncListener;
import pl.selvalor.ksnaviconcommon.webview.WebViewActivity;

public class NaviconActivityManager {

	/**
	 * The field is protected, so a subclass can assign the shared instance; getInstance returns
	 * null until it is set.
	 */
	protected static NaviconActivityManager instance;

	public static synchronized NaviconActivityManager getInstance() {
		return instance;
	}

	/**
	 * Returns true only for LOGIN_ACTIVITY results, so callers can fall back to their own handling
	 * for other codes. A successful login with a logged-in user leads to the menu and a sync. A
	 * cancelled or failed login, or an OK result with no logged-in user, closes the application.
	 */
	public boolean processOnLoginActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

		boolean handled = false;

		if (requestCode == ActivityRequestCode.LOGIN_ACTIVITY) {
			if (resultCode == Activity.RESULT_OK && NaviconApplication.getInstance().isUserLogged()) {
				getInstance().showMenuActivityAndRunSynchronization(activity);
			} else {
				NaviconApplication.getInstance().closeApplication(activity);
			}
			handled = true;
		}

		return handled;
	}

	/**
	 * The body is empty, so this call, including the one from processOnLoginActivityResult, has no
	 * effect unless the instance's class overrides it.
	 */
	public void showMenuActivityAndRunSynchronization(Activity activity) {
	}

	public void showMenuActivity(Activity activity) {
	}

	public void showLoginActivity(Activity activity) {
	}

	public void closeApp(Activity activity) {
	}

	public void doSync(Context context) {
	}

	public void doAvailabilitySync(Context context, SyncListener listener, String warehouseGuid,
			String articleGroupGuid, String[] manufacturerGuids) {
	}

	public void refreshAfterSync() {
	}

	public void showTimeLineActivity(Activity activity, String dictionaryEntryGuid, String activityTitle) {
	}

	public void showNewOrder(Activity activity, String clientGuid) {
	}

	public void showNewActivity(Activity activity, String dictionaryEntryGuid) {
	}

	public void showSettingsActivity(Activity activity) {
	}

	public void showCustomerRelationsListActivity(Activity activity, int listType, String customerGuid, String title) {
	}

	public void showNotificationsActivity(Activity activity) {
	}

	public void gotoMainActivity(Context context) {
	}

	public void showSuppliersWithNoRelationsList(Activity activity, String customerGuid) {
	}

	public void joinOfficeToParticipant(Activity activity, NaviconAction action, List<String> employeeGuids) {
	}

	public void joinIndividualParticipantToContract(Activity activity, NaviconAction action, String customerGuid) {
	}

	public void joinChainParticipantToContract(Activity activity, NaviconAction action, String customerGuid) {
	}

	public void showCompositionOfGroup(Activity activity, String customerGroupGuid) {
	}

	public void showOrderOfCustomer(Activity activity, String customerGuid, String orderGuid) {
	}

	public void showOrderOfSupplier(Activity activity, String supplierGuid, String orderGuid) {
	}

	public void doNewOrder(Activity activity, NaviconAction action) {
	}

	public void showSupplierDetails(Activity activity, String guid) {
	}

	public void showEventOfCustomer(Activity activity, String customerGuid, String orderGuid) {
	}

	public void showEventDetailsActivity(Activity activity, String eventGuid) {
	}

	public void showEventRealizationActivity(Activity activity, String eventGuid) {
	}

	public void showContractChainMakeupActivity(Activity activity, String contractHeaderGuid, String eventCategoryGuid) {
	}

	public void showWebPage(Activity activity, String page) {
		// Without a network connection an OK dialog is shown and no activity starts; otherwise
		// WebViewActivity opens with the page under IntentExtras.WEB_VIEW_PAGE.
		if (!NetworkConnectionHelper.isNetworkConnection(activity)) {
			DialogHelper.showDialogOk(activity, activity.getString(R.string.no_network_connection_title),
					activity.getString(R.string.no_network_connection_message));
		} else {
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra(IntentExtras.WEB_VIEW_PAGE, page);
			activity.startActivity(intent);
		}
	}
}

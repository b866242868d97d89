/*
 * Routes the app's screen changes and background synchronization through one shared manager. Most
 * show and join methods build an explicit Intent with string-keyed extras for the target screen
 * and start it from the calling activity. Where the caller expects a reply, they use
 * startActivityForResult with a request code. Several first look up a right by its shortcut in
 * RightDAO and show an OK dialog instead when the right is missing. The sync methods post their
 * work to the main looper and report through SyncListener callbacks, and refreshAfterSync reloads
 * a visible order list and sends a notification.
 */
package pl.selvalor.ksnavicon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.selvalor.KSNaviCon.R;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksnavicon.activity.LoginActivity;
import pl.selvalor.ksnavicon.activity.MainActivity;
import pl.selvalor.ksnavicon.activity.MenuActivity;
import pl.selvalor.ksnavicon.activity.NotificationsListActivity;
import pl.selvalor.ksnavicon.activity.SettingsActivity;
import pl.selvalor.ksnaviconcommon.ActivityRequestCode;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.action.NaviconAction;
import pl.selvalor.ksnaviconcommon.dao.ContractParticipantDAO;
import pl.selvalor.ksnaviconcommon.dao.ContractParticipantItemDAO;
import pl.selvalor.ksnaviconcommon.dao.GroupDAO;
import pl.selvalor.ksnaviconcommon.dao.RightDAO;
import pl.selvalor.ksnaviconcommon.model.ContractParticipant;
import pl.selvalor.ksnaviconcommon.model.ContractParticipantItem;
import pl.selvalor.ksnaviconcommon.model.Group;
import pl.selvalor.ksnaviconcommon.notifications.NotificationHelper;
import pl.selvalor.ksnaviconcommon.sync.Sync;
import pl.selvalor.ksnaviconcommon.sync.SyncListener;
import pl.selvalor.ksnaviconcommon.sync.object.SyncMode;
import pl.selvalor.ksnaviconevents.activity.EventDetailsActivity;
import pl.selvalor.ksnaviconevents.activity.EventRealizationActivity;
import pl.selvalor.ksnaviconfiles.activity.CustomerListActivity;
import pl.selvalor.ksnaviconfiles.activity.CustomerRelationListActivity;
import pl.selvalor.ksnaviconfiles.activity.SelectCustomerFragmentActivity;
import pl.selvalor.ksnaviconfiles.activity.SupplierDetailsFragmentActivity;
import pl.selvalor.ksnaviconfiles.activity.SupplierListActivity;
import pl.selvalor.ksnaviconfiles.activity.pl.selvalor.ksnaviconfiles.activity.SelectGroupActivity;
import pl.selvalor.ksnaviconfiles.activity.timeline.TimeLineActivity;
import pl.selvalor.ksnaviconorders.activity.OrderDetailsFragmentActivity;
import pl.selvalor.ksnaviconorders.activity.OrderListActivity;
import pl.selvalor.ksnaviconpartnerprograms.action.SelectOfficeForChainParticipantAction;
import pl.selvalor.ksnaviconpartnerprograms.activity.ContractChainMakeupActivity;

/**
 * Class for starting acticity and intents in specific application
 *
 */
public class ActivityManager extends NaviconActivityManager
{
	/**
	 * Built when the manager is constructed, so NaviconApplication.getInstance() must already
	 * return the application at that point; refreshAfterSync uses it to send the end-of-download
	 * notification.
	 */
	private NotificationHelper mNotificationHelper=new NotificationHelper(NaviconApplication.getInstance().getApplicationContext());
	
	/**
	 * Creates the single manager on first call and keeps it in the inherited static instance
	 * field; synchronized so two threads racing here cannot build two managers. The cast holds as
	 * long as nothing else stored a different NaviconActivityManager in instance first.
	 */
	public static synchronized ActivityManager initialize()
	{
		if (instance == null)
		{
			instance = new ActivityManager();
		}

		return (ActivityManager) instance;
	}

	/**
	 * Goes through initialize so callers never see a null manager, even if application start-up
	 * has not run initialize yet.
	 */
	public static synchronized ActivityManager getInstance()
	{
		initialize();
		return (ActivityManager) instance;
	}

	@Override
	public void gotoMainActivity(Context context)
	{
		Intent intent = new Intent(context, MainActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void showContractChainMakeupActivity(Activity activity,String customerGroupGuid,String contractHeaderGuid)
	{
		Intent intent = new Intent(activity, ContractChainMakeupActivity.class);
		intent.putExtra("customerGroupGuid", customerGroupGuid);
		intent.putExtra("contractHeaderGuid", contractHeaderGuid);
		activity.startActivityForResult(intent, ActivityRequestCode.CONTRACT_CHAIN_MAKEUP_ACTIVITY);
	}
	
	@Override
	public void showLoginActivity(Activity activity)
	{
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivityForResult(intent, ActivityRequestCode.LOGIN_ACTIVITY);
	}

	@Override
	public void showMenuActivity(Activity activity)
	{
		// CLEAR_TOP brings an existing MenuActivity forward and drops the screens above it.
		// Finishing the caller keeps it from staying in the back stack. The only difference from
		// the method below is the shouldStartSynchronization extra, false here and true there.
		Intent intent = new Intent(activity, MenuActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("shouldStartSynchronization", new Boolean(false));
		activity.startActivity(intent);
		activity.finish();
	}

	@Override
	public void showMenuActivityAndRunSynchronization(Activity activity)
	{
		Intent intent = new Intent(activity, MenuActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("shouldStartSynchronization", new Boolean(true));
		activity.startActivity(intent);
		activity.finish();
	}

	@Override
	public void showSettingsActivity(Activity activity)
	{
		Intent intent = new Intent(activity, SettingsActivity.class);
		activity.startActivityForResult(intent, ActivityRequestCode.SETTINGS_ACTIVITY);
	}

	@Override
	public void showNotificationsActivity(Activity activity)
	{
		Intent intent = new Intent(activity, NotificationsListActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void showCustomerRelationsListActivity(Activity activity, int listType, String customerGuid, String activitySubtitle)
	{
		Intent intent = new Intent(activity, CustomerRelationListActivity.class);
		// The result comes back to the caller's onActivityResult under request code 20, which is a
		// literal here rather than an ActivityRequestCode constant.
		intent.putExtra("listType", listType).putExtra("customerGuid", customerGuid).putExtra("activitySubtitle", activitySubtitle);
		activity.startActivityForResult(intent, 20);
	}

	@Override
	public void doNewOrder(Activity activity, NaviconAction action)
	{
		/*check for the rights*/
		if (new RightDAO().getRighByShortcut("ORDSTDCRT") == null)
		{
			// A null lookup means the user lacks the ORDSTDCRT right, so only a dialog with an
			// empty title is shown and no screen opens.
			DialogHelper.showDialogOk(activity, "", activity.getString(R.string.dialog_create_standard_order_no_rights));
		}
		else
		{
			Intent intent = new Intent(activity, SelectCustomerFragmentActivity.class);
			intent.putExtra("naviconAction", action);
			intent.putExtra("activitySubtitle", activity.getString(R.string.actionbar_subtitle_customer_to_order));
			activity.startActivityForResult(intent, ActivityRequestCode.CUSTOMER_LIST_ACTIVITY);
		}
	}

	@Override
	public void joinOfficeToParticipant(Activity activity, NaviconAction action, List<String> participants)
	{
		// The action argument is not forwarded. The customer picker always receives a new
		// SelectOfficeForChainParticipantAction, along with a copy of the participant GUIDs in an
		// ArrayList.
		Intent intent = new Intent(activity, SelectCustomerFragmentActivity.class);
		intent.putExtra("CUSTOMER GUIDS", new ArrayList<String>(participants));
		intent.putExtra("activitySubtitle", activity.getString(R.string.actionbar_subtitle_office_to_participant));
		intent.putExtra("naviconAction", new SelectOfficeForChainParticipantAction());
		activity.startActivityForResult(intent, ActivityRequestCode.CUSTOMER_LIST_ACTIVITY);
	}

	@Override
	public void joinIndividualParticipantToContract(Activity activity, NaviconAction action, String contractHeaderGuid)
	{
		Intent intent = new Intent(activity, SelectCustomerFragmentActivity.class);
		ContractParticipantDAO contractParticipantDao = new ContractParticipantDAO();
		ContractParticipantItemDAO contractParticipantItemDao = new ContractParticipantItemDAO();

		// Only participants matching the "status != 0" filter count. Each contributes its main
		// customer, and all of its items' customers are added as well.
		ArrayList<ContractParticipant> participants = contractParticipantDao.getContractParticipantsWithItemList(contractHeaderGuid, "status != 0");
		// A set removes repeats. For example, two participants that both list customer C among
		// their items put C into the exclude list only once.
		Set<String> excludeCustomer = new HashSet<String>();
		for (ContractParticipant cp : participants)
		{
			excludeCustomer.add(cp.getMainCustomerGuid());
			List<ContractParticipantItem> participantItems = contractParticipantItemDao.getContractParticipantItemsWithItemList(cp.getGuid(), null);
			for (ContractParticipantItem cpi : participantItems)
			{
				excludeCustomer.add(cpi.getCustomerGuid());
			}
		}

		// The set is copied into an ArrayList for the extra, so the picker hides every customer
		// that already takes part in the contract.
		intent.putExtra("EXCLUDE CUSTOMER GUIDS", new ArrayList<String>(excludeCustomer));
		intent.putExtra("activitySubtitle", activity.getString(R.string.actionbar_subtitle_customer_to_contract));
		intent.putExtra("naviconAction", action);
		activity.startActivityForResult(intent, ActivityRequestCode.CUSTOMER_LIST_ACTIVITY);
	}

	@Override
	public void joinChainParticipantToContract(Activity activity, NaviconAction action, String contractHeaderGuid)
	{
		Intent intent = new Intent(activity, SelectGroupActivity.class);

		GroupDAO groupDAO = new GroupDAO();
		// Asks GroupDAO for the groups that can still be invited to this contract; the list
		// reaches SelectGroupActivity as customerGroupGuids, and the reply arrives under request
		// code 100.
		List<String> groupGuids = groupDAO.getGroupGuidsToInviteForContractActionGuid(contractHeaderGuid, null);

		ArrayList<String> groups = new ArrayList<String>(groupGuids);

		intent.putExtra("activitySubtitle", activity.getString(R.string.actionbar_subtitle_chain_to_contract));
		intent.putExtra("naviconAction", action);
		intent.putExtra("customerGroupGuids", groups);

		activity.startActivityForResult(intent, 100);
	}

	@Override
	public void showNewOrder(Activity activity, String customerGuid)
	{
		/*check for the rights*/
		if (new RightDAO().getRighByShortcut("ORDSTDCRT") == null)
		{
			DialogHelper.showDialogOk(activity, "", activity.getString(R.string.dialog_create_standard_order_no_rights));
		}
		else
		{
			Intent intent = new Intent(activity, OrderDetailsFragmentActivity.class);
			intent.putExtra("orderMode", OrderDetailsFragmentActivity.ORDER_MODE_NEW);
			intent.putExtra("customerGuid", customerGuid);
			activity.startActivityForResult(intent, ActivityRequestCode.NEW_ORDER_ACTIVITY);
		}
	}

	@Override
	public void showNewActivity(Activity activity, String customerGuid)
	{
		/*check for the rights*/
		if (new RightDAO().getRighByShortcut("ACTADDDEL") == null)
		{
			// Checks the ACTADDDEL shortcut, yet on success it opens the same new-order screen
			// with ORDER_MODE_NEW as showNewOrder does.
			DialogHelper.showDialogOk(activity, "", activity.getString(R.string.dialog_create_standard_order_no_rights));
		}
		else
		{
			Intent intent = new Intent(activity, OrderDetailsFragmentActivity.class);
			intent.putExtra("orderMode", OrderDetailsFragmentActivity.ORDER_MODE_NEW);
			intent.putExtra("customerGuid", customerGuid);
			activity.startActivityForResult(intent, ActivityRequestCode.NEW_ORDER_ACTIVITY);
		}
	}

	@Override
	public void showOrderOfCustomer(Activity activity, String customerGuid, String activitySubtitle)
	{
		Intent intent = new Intent(activity, OrderListActivity.class);
		intent.putExtra("customerGuid", customerGuid);
		intent.putExtra("activitySubtitle", activitySubtitle);
		activity.startActivity(intent);
	}

	@Override
	public void showOrderOfSupplier(Activity activity, String supplierGuid, String activitySubtitle)
	{
		// Reuses OrderListActivity, keyed by supplierGuid instead of customerGuid as in
		// showOrderOfCustomer.
		Intent intent = new Intent(activity, OrderListActivity.class);
		intent.putExtra("supplierGuid", supplierGuid);
		intent.putExtra("activitySubtitle", activitySubtitle);
		activity.startActivity(intent);
	}

	@Override
	public void showEventOfCustomer(Activity activity, String customerGuid, String activitySubtitle)
	{
	}

	@Override
	public void showTimeLineActivity(Activity activity, String customerGuid, String activitySubtitle)
	{
		Intent intent = new Intent(activity, TimeLineActivity.class);
		intent.putExtra("customerGuid", customerGuid);
		intent.putExtra("activitySubtitle", activitySubtitle);
		activity.startActivity(intent);
	}

	@Override
	public void showEventDetailsActivity(Activity activity,String eventGuid)
	{
		/*check for right*/
		if (new RightDAO().getRighByShortcut("EVENTUPD") == null)
		{
			// Opening event details requires the EVENTUPD right, while realization below requires
			// EVENTCRT.
			DialogHelper.showDialogOk(activity, "", activity.getString(R.string.dialog_update_event_no_rights));
		}
		else
		{
			Intent intent = new Intent(activity, EventDetailsActivity.class);
			intent.putExtra("eventGuid", eventGuid);
			activity.startActivity(intent);
		}
	}


	@Override
	public void showEventRealizationActivity(Activity activity,String eventGuid)
	{
		/*check for right*/
		if (new RightDAO().getRighByShortcut("EVENTCRT") == null)
		{
			DialogHelper.showDialogOk(activity, "", activity.getString(R.string.dialog_realization_event_no_rights));
		}
		else
		{
			Intent intent = new Intent(activity, EventRealizationActivity.class);
			intent.putExtra("eventGuid", eventGuid);
			// The realization screen is always opened as editable from this path.
			intent.putExtra("isEditable", true);
			activity.startActivity(intent);
		}
	}
	
	
	@Override
	public void closeApp(Activity activity)
	{
		Intent intent = new Intent(activity, MainActivity.class);
		// NEW_TASK together with CLEAR_TASK wipes the whole task and starts MainActivity as its
		// only screen, carrying the EXIT flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("EXIT", true);
		activity.startActivity(intent);
	}

	@Override
	public void doSync(final Context context)
	{
		// The demo has no server: the web service drops every call in demo mode, so a sync started
		// there would never end.
		if (NaviconApplication.getInstance().getPreferences().isDemoMode())
			return;
		// The busy check runs on the calling thread before anything is posted, so a call made
		// while a sync is in progress returns at once.
		final Sync sync = NaviconApplication.getInstance().getSync(context);
		if (sync.isSync())
			return;

		Runnable mainThreadRun = new Runnable()
		{
			public void run()
			{
				// The preference is read when the posted Runnable runs, not when doSync was
				// called. UPLOAD sends local changes; any other mode downloads server changes.
				SyncMode syncMode = NaviconApplication.getInstance().getPreferences().getSyncMode();
				if (syncMode.equals(SyncMode.UPLOAD))
				{
					sync.uploadChanges(false, new SyncListener()
					{
						@Override
						public void onSyncError()
						{
							String title = context.getString(R.string.no_network_connection_title);
							String message = context.getString(R.string.no_network_connection_message);
							// Only the strings come from the passed context. The dialog is shown
							// on whichever activity is current when the error arrives.
							DialogHelper.showDialogOk(NaviconApplication.getInstance().getCurrentActivity(), title, message);
						}

						@Override
						public void onSyncFinish()
						{
							//nothing to do
						}
					});
				}
				else
				{
					sync.downloadChanges(new SyncListener()
					{

						@Override
						public void onSyncError()
						{
							String title = context.getString(R.string.no_network_connection_title);
							String message = context.getString(R.string.no_network_connection_message);
							DialogHelper.showDialogOk(NaviconApplication.getInstance().getCurrentActivity(), title, message);
						}

						@Override
						public void onSyncFinish()
						{
							//nothing to do
						}
					});
				}

			}
		};

		// Posting to the main looper lets doSync be called from any thread while the Sync calls
		// start on the UI thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(mainThreadRun);
	}

	@Override
	public void doAvailabilitySync(final Context context, final SyncListener syncListener, final String clientGuid, final String actualOfferGuid, final String[] suppliersGuids)
	{
		Runnable mainThreadRun = new Runnable()
		{
			public void run()
			{
				// Unlike doSync, the busy check happens inside the posted Runnable, so it sees the
				// sync state at run time. A busy Sync skips the request silently, and syncListener
				// is never called.
				Sync sync = NaviconApplication.getInstance().getSync(context);
				if (sync.isSync())
					return;

				sync.updateProductAvailability(syncListener, clientGuid, actualOfferGuid, suppliersGuids);
			}
		};

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(mainThreadRun);
	}

	@Override
	public void showSupplierDetails(Activity activity, String supplierGuid)
	{
		Intent intent = new Intent(activity, SupplierDetailsFragmentActivity.class);
		intent.putExtra("supplierGuid", supplierGuid);
		activity.startActivity(intent);
	}

	@Override
	public void showSuppliersWithNoRelationsList(Activity activity, String clientGuid)
	{
		Intent intent = new Intent(activity, SupplierListActivity.class);
		intent.putExtra("clientGuid", clientGuid);
		activity.startActivityForResult(intent, ActivityRequestCode.SUPPLIER_LIST_ACTIVITY);
	}

	@Override
	public void showCompositionOfGroup(Activity activity, String groupGuid)
	{
		GroupDAO groupDAO = new GroupDAO();
		// The group is looked up by GUID and its stored name and GUID are passed on, so the
		// customer list shows that group's name.
		Group group = groupDAO.getGroupByGuid(groupGuid);

		Intent intent = new Intent(activity, CustomerListActivity.class);
		intent.putExtra("customerGroupName", group.getName());
		intent.putExtra("customerGroupGuid", group.getGuid());
		activity.startActivity(intent);
	}

	@Override
    public void refreshAfterSync()
	{
		// Nothing happens unless the application allows a reload. When it does, the notification
		// is sent even if no activity is recreated.
		if(NaviconApplication.getInstance().canReload())
		{
			Activity activity=NaviconApplication.getInstance().getCurrentActivity();
			
			// A finishing or missing activity is left alone; of the live screens, only
			// OrderListActivity is recreated to show freshly synced orders.
			if(activity!=null && !activity.isFinishing())
			{
				if (activity instanceof OrderListActivity)
				{
					activity.recreate();
				}
			}
			
			mNotificationHelper.sendNotfification("SYNCHRONIZATION_DOWNLOAD_FINISHED");
		}
    }
}

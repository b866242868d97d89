/*
 * Shows one alert's details and lets the user mark it read. The alert is looked up by the guid
 * passed in the launching intent, and whether it has a customer is worked out before the layout
 * rows are filled. Customer-related rows are shown only when the customer has a guid. The read
 * switch is shared state: setSwitchViewStatus sets it up, and onBackPressed compares it with the
 * alert's stored read flag. On a difference it saves a read date, refreshes the app-wide unread
 * count and finishes with result code 160.
 */
package pl.selvalor.ksnavicon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rey.material.widget.Switch;

import pl.selvalor.KSNaviCon.R;
import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.NavigationHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.dao.AlertDAO;
import pl.selvalor.ksnaviconcommon.helper.ColorHelper;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.Alert;
import pl.selvalor.ksnaviconfiles.activity.CustomerDetailsFragmentActivity;

public class NotificationDetailsActivity extends NaviconCommonActivity {

	/**
	 * Set once in onCreate before any fill method runs; every fill method and onBackPressed
	 * dereference it.
	 */
	private Alert mAlert;
	/**
	 * Reassigned on each setSwitchViewStatus call; onBackPressed reads it, so fillReadedComponnets
	 * must have run first.
	 */
	private Switch mIsReadSwitch;
	/**
	 * Read by the visibility calls of the customer rows, so updateIsClient must run before
	 * initUiComponents.
	 */
	private boolean isClient = false;

	// Once toggled, the switch is set to checked and locked
	private Switch.OnCheckedChangeListener onReadSwitchChange = new Switch.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(Switch switchView, boolean checked) {
			// Passing true reruns the whole setup, so the row colour is updated and the listener
			// reattached too. A foreign alert is forced back to unchecked.
			View activityView = getWindow().getDecorView().findViewById(android.R.id.content);
			setSwitchViewStatus(activityView, R.id.readed, R.id.switchView, true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, getResources().getString(R.string.notification_details_activity_name));
		getLayoutInflater().inflate(R.layout.activity_notification_details, drawerHeader);

		Bundle extras = getIntent().getExtras();
		// A missing extra gives an empty guid, but the extras bundle itself is dereferenced, so
		// the intent must carry extras.
		String alertItemGuid = extras.getString("alertItemGuid", "");

		AlertDAO alertDAO = new AlertDAO();
		mAlert = alertDAO.getAlertByGuid(alertItemGuid);
		updateIsClient(mAlert);

		initUiComponents();
	}

	private void initUiComponents() {
		Window window = this.getWindow();
		View activityView = window.getDecorView().findViewById(android.R.id.content);

		fillAlertDateComponnets(activityView);
		fillAlertDetailsSeparatorComponnets(activityView);
		fillCustomerAddressComponnets(activityView);
		fillCustomerComponnets(activityView);
		fillCustomerDetailsComponnets(activityView);
		fillCustomerDetailsSeparatorComponnets(activityView);
		fillMessageComponnets(activityView);
		fillPriorityComponnets(activityView);
		fillReadedComponnets(activityView);
		fillSubjectComponnets(activityView);
	}

	private void updateIsClient(Alert alert) {
		// The customer object is dereferenced without a check, so it must exist even for alerts
		// without a client; only its guid decides.
		if (alert.getCustomer().getGuid() == null) {
			isClient = false;
		} else {
			isClient = true;
		}
	}

	private void fillCustomerAddressComponnets(View activityView) {
		ActivityHelper.setVisibility(this, R.id.address, isClient);
		ActivityHelper.setTextViewText(activityView, R.id.address, R.id.titleTextView, R.string.details_address);

		final Address address = mAlert.getCustomer().getAddress();
		// With no address, the row keeps its label but no value is set and the map button gets no
		// icon or click handler.
		if (address != null) {
			// Empty parts become blanks while the separators stay: street "Main", building "5",
			// empty zip and city "Town" give "Main 5\n Town".
			ActivityHelper.setTextViewText(activityView, R.id.address, R.id.valueTextView, String.format("%s %s\n%s %s", TextUtils.isEmpty(address.getStreet()) ? "" : address.getStreet(), TextUtils.isEmpty(address.getBuildingNumber()) ? "" : address.getBuildingNumber(), TextUtils.isEmpty(address.getZipCode()) ? "" : address
					.getZipCode(), TextUtils.isEmpty(address.getCity()) ? "" : address.getCity()));
			ImageButton imgButton = (ImageButton) activityView.findViewById(R.id.address).findViewById(R.id.imageButton);
			imgButton.setImageResource(R.drawable.ic_gps_darkgray);
			imgButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Fields are read at click time from the captured Address; the zip code is not
					// passed to the map lookup.
					final String city = TextUtils.isEmpty(address.getCity()) ? "" : address.getCity();
					final String street = TextUtils.isEmpty(address.getStreet()) ? "" : address.getStreet();
					final String buildingNumber = TextUtils.isEmpty(address.getBuildingNumber()) ? "" : address.getBuildingNumber();
					NavigationHelper.localizeOnGoogleMaps(v.getContext(), buildingNumber, street, city);
				}
			});
		}
	}

	private void fillAlertDetailsSeparatorComponnets(View activityView) {
		ActivityHelper.setTextViewText(activityView, R.id.separator_alert_details, R.id.titleTextView, R.string.notification_details);
	}

	private void fillSubjectComponnets(View activityView) {
		ActivityHelper.setTextViewText(activityView, R.id.topic, R.id.titleTextView, R.string.notification_topic);
		ActivityHelper.setTextViewText(activityView, R.id.topic, R.id.valueTextView, mAlert.getSubject());
	}

	private void fillMessageComponnets(View activityView) {
		ActivityHelper.setTextViewText(activityView, R.id.description, R.id.titleTextView, R.string.notification_description);
		// The message is parsed as HTML, so markup in the alert text is rendered rather than shown
		// literally.
		setTextViewHtml(R.id.description, R.id.valueTextView, mAlert.getMessage());

	}

	private void fillAlertDateComponnets(View activityView) {
		ActivityHelper.setTextViewText(activityView, R.id.issued, R.id.titleTextView, R.string.notification_issued_date);
		ActivityHelper.setTextViewText(activityView, R.id.issued, R.id.valueTextView, DateTimeHelper.dateTimeToString(mAlert.getAlertDate()));
	}

	private void fillPriorityComponnets(View activityView) {
		ActivityHelper.setTextViewText(activityView, R.id.priority, R.id.titleTextView, R.string.notification_priorit);
		// Shows the abbreviation of the priority's dictionary entry, not a full name.
		ActivityHelper.setTextViewText(activityView, R.id.priority, R.id.valueTextView, mAlert.getAlertPriority().getDictionaryEntryAbbreviation());
	}

	private void fillReadedComponnets(View activityView) {
		ActivityHelper.setTextViewText(activityView, R.id.readed, R.id.titleTextView, R.string.notification_readed);
		setSwitchViewStatus(activityView, R.id.readed, R.id.switchView, mAlert.isRead());
	}

	private void fillCustomerDetailsSeparatorComponnets(View activityView) {
		ActivityHelper.setVisibility(this, R.id.separator_client_details, isClient);
		ActivityHelper.setTextViewText(activityView, R.id.separator_client_details, R.id.titleTextView, R.string.notification_client_details);
	}

	private void fillCustomerComponnets(View activityView) {
		ActivityHelper.setVisibility(this, R.id.client, isClient);
		ActivityHelper.setTextViewText(activityView, R.id.client, R.id.titleTextView, R.string.notification_client);
		ActivityHelper.setTextViewText(activityView, R.id.client, R.id.valueTextView, mAlert.getCustomer().getName());
	}

	private void fillCustomerDetailsComponnets(View activityView) {
		ActivityHelper.setVisibility(this, R.id.client_details, isClient);
		ActivityHelper.setTextViewText(activityView, R.id.client_details, R.id.titleTextView, R.string.notification_contractor_details);
		// The button is wired even when the row is hidden; without a client, the guid put in the
		// intent is null.
		ImageButton imgButton = (ImageButton) activityView.findViewById(R.id.client_details).findViewById(R.id.imageButton);
		imgButton.setImageResource(R.drawable.ic_login);
		imgButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NotificationDetailsActivity.this, CustomerDetailsFragmentActivity.class);
				intent.putExtra("customerGuid", mAlert.getCustomer().getGuid());
				NotificationDetailsActivity.this.startActivity(intent);
			}
		});
	}

	private View setSwitchViewStatus(View activityView, int containerId, int resourceId, boolean state) {
		mIsReadSwitch = (Switch) ActivityHelper.findViewInGroupById(this, containerId, resourceId);

		// Foreign alerts ignore the requested state and stay unchecked and disabled, so the user
		// cannot mark them read here.
		if (mAlert.getAlertMembership() == Alert.PROPERTY_FOREIGN) {
			mIsReadSwitch.setEnabled(false);
			mIsReadSwitch.setChecked(false);
		} else {
			mIsReadSwitch.setChecked(state);
			// A read alert shows checked and locked; an unread one stays enabled so it can be
			// switched on once.
			mIsReadSwitch.setEnabled(!state);
		}

		View secondPartOfTheRow = activityView.findViewById(R.id.readed).findViewById(R.id.secondPartOfTheRow);
		// The row background follows the switch's enabled state, so locked and editable rows look
		// different.
		ColorHelper.setRowBackgroundColor(this, secondPartOfTheRow, mIsReadSwitch.isEnabled());
		// Attached after the checked state is applied, and attached again each time this method
		// runs.
		mIsReadSwitch.setOnCheckedChangeListener(onReadSwitchChange);
		return mIsReadSwitch;
	}

	private View setTextViewHtml(int containerId, int resourceId, String message) {
		TextView textView = (TextView) ActivityHelper.findViewInGroupById(this, containerId, resourceId);
		textView.setText(Html.fromHtml(message));
		return textView;
	}

	@Override
	public void onBackPressed() {
		// The only reachable difference is an unread alert whose switch was turned on. That case
		// is saved and ends with result 160 rather than a plain back.
		if (mAlert.isRead() != mIsReadSwitch.isChecked()) {
			updateNotificationReadStatus();
			ActivityHelper.doFinishActivityWithResult(NotificationDetailsActivity.this, 160);
		} else
			super.onBackPressed();
	}

	private void updateNotificationReadStatus() {
		// Only the read date is set here before the alert is persisted.
		mAlert.setAlertReadDate(DateTimeHelper.getCurrentDate());
		AlertDAO alertDAO = new AlertDAO();
		alertDAO.updateObject(mAlert);
		// The unread count is requeried after the update, so it already reflects this alert.
		NaviconApplication.getInstance().setNotificationNumber(alertDAO.getNumberOfUnreadAlert());
	}

}

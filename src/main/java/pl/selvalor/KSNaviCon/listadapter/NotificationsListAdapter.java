/*
 * Binds a list of Alert objects to notification rows that show the subject, the HTML message, the
 * issue date, the read status, a position shortcut, the priority and a mark for foreign alerts.
 * getView reuses or inflates a row, then runs the fill helpers in turn, each writing one part of
 * that row. Rows fall into two view types: unread alerts that are not foreign use the swipe type
 * and the rest use the normal type. The status helper shows its arrow icon under that same
 * condition.
 */
package pl.selvalor.ksnavicon.listadapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import pl.selvalor.KSNaviCon.R;
import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksnaviconcommon.model.Alert;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;

public class NotificationsListAdapter extends BaseAdapter {

	/**
	 * Both values must stay within 0 to getViewTypeCount() - 1, because the list view uses them to
	 * index its pools of recycled rows.
	 */
	public final static int TYPE_NORMAL_ROW = 0;
	public final static int TYPE_SWIPE_ROW = 1;

	private Context mContext;
	private List<Alert> mNotificationList;
	private LinearLayout mNotificationReadStatusLayout;

	public NotificationsListAdapter(Context context, List<Alert> notificationList) {
		mContext = context;
		mNotificationList = notificationList;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// For example, an unread alert that is not foreign yields TYPE_SWIPE_ROW, while a read
		// alert or any foreign alert yields TYPE_NORMAL_ROW.
		Alert item = mNotificationList.get(position);
		if (item.isRead() || item.getAlertMembership() == Alert.PROPERTY_FOREIGN)
			return TYPE_NORMAL_ROW;

		return TYPE_SWIPE_ROW;
	}

	@Override
	public int getCount() {
		return mNotificationList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNotificationList.get(position);
	}

	/**
	 * This only replaces the reference; the caller must call notifyDataSetChanged before the list
	 * view redraws with the new data.
	 */
	public void setNotificationList(List<Alert> notificationList) {
		mNotificationList = notificationList;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		if (row == null) {
			// The context must be an Activity, since its layout inflater is used here; any other
			// context fails this cast.
			Activity activity = (Activity) mContext;
			row = activity.getLayoutInflater().inflate(R.layout.row_notifications, parent, false);
		}

		Alert alert = mNotificationList.get(position);

		ActivityHelper.setTextViewText(row, R.id.notification_subject, alert.getSubject());
		ActivityHelper.setTextViewText(row, R.id.notification_content, Html.fromHtml(alert.getMessage()));

		fillAlertDateComponent(row, alert);
		fillStatusComponent(row, alert);
		fillUserInformationPositionShortcutComponent(row, alert);
		fillPriorityComponent(row, alert.getAlertPriority());
		fillForeignMarkLayoutComponent(row, alert);

		return row;
	}

	private void fillForeignMarkLayoutComponent(View row, Alert alert) {
		RelativeLayout foreignLayout = (RelativeLayout) row.findViewById(R.id.notification_foreign_mark);

		if (alert.getAlertMembership() == Alert.PROPERTY_FOREIGN)
			foreignLayout.setVisibility(View.VISIBLE);
		else
			foreignLayout.setVisibility(View.GONE);
	}

	private void fillUserInformationPositionShortcutComponent(View row, Alert alert) {
		String userInfoPosShortcut = alert.getUserInformationPositionShortcut();
		// A null shortcut is shown as a single space instead of being passed on as null.
		ActivityHelper.setTextViewText(row, R.id.notification_user_information_position, userInfoPosShortcut == null ? " "
				: userInfoPosShortcut);
	}

	private void fillPriorityComponent(View row, DictionaryData dicData) {
		// The label stays plain and the abbreviation sits inside bold tags, which Html.fromHtml
		// turns into bold text.
		String message = String.format("%s <b>%s</b>", mContext.getString(R.string.notification_priority),
				dicData.getDictionaryEntryAbbreviation());

		ActivityHelper.setTextViewText(row, R.id.notification_priority, Html.fromHtml(message));
	}

	private void fillAlertDateComponent(View row, Alert alert) {
		String dateString = DateTimeHelper.parseDateToString(alert.getAlertDate());
		String message = String.format("%s <b>%s</b>", mContext.getString(R.string.notification_issue_date), dateString);
		ActivityHelper.setTextViewText(row, R.id.notification_date, Html.fromHtml(message));
	}

	private void fillStatusComponent(View row, Alert alert) {
		// Status zapisu
		mNotificationReadStatusLayout = (LinearLayout) row.findViewById(R.id.notifications_status_layout);
		String status;
		ImageView arrowIcon = (ImageView) row.findViewById(R.id.notifications_arrow_icon);

		if (alert.isRead()) {
			status = mContext.getString(R.string.notification_status_read);
			setStatusViewBackground(R.color.accepted_status_color);
			arrowIcon.setVisibility(View.INVISIBLE);
		} else {
			status = mContext.getString(R.string.notification_status_new);
			setStatusViewBackground(R.color.open_status_color);
			// Unread foreign alerts get no arrow, which matches getItemViewType giving them the
			// normal row type and not the swipe type.
			if (alert.getAlertMembership() == Alert.PROPERTY_FOREIGN)
				arrowIcon.setVisibility(View.INVISIBLE);
			else
				arrowIcon.setVisibility(View.VISIBLE);
		}
		ActivityHelper.setTextViewText(row, R.id.notifications_status_text, status);
	}

	/**
	 * This writes to the layout that fillStatusComponent stored last, so that field must already
	 * hold the current row's layout before this is called.
	 */
	private void setStatusViewBackground(int resid) {
		mNotificationReadStatusLayout.setBackgroundResource(resid);
	}
}

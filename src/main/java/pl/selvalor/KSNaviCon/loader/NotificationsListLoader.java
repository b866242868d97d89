/*
 * Loads the alerts for the notifications list off the main thread, optionally narrowed by a where
 * clause read from the Bundle under WHERE_CLAUSE.
 */
package pl.selvalor.ksnavicon.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.dao.AlertDAO;
import pl.selvalor.ksnaviconcommon.list.ObjectListLoader;
import pl.selvalor.ksnaviconcommon.model.Alert;

public class NotificationsListLoader extends ObjectListLoader<Alert> {

	public static final String WHERE_CLAUSE = "whereClause";

	private String mWhereClause;

	public NotificationsListLoader(Context context, Bundle args) {
		super(context);

		if (args != null) {
			mWhereClause = args.getString(WHERE_CLAUSE);
		}
	}

	@Override
	public ArrayList<Alert> loadInBackground() {

		AlertDAO dao = new AlertDAO();
		// A null clause and an empty clause both reach the DAO as null, so it receives either real
		// text or nothing.
		if (!TextUtils.isEmpty(mWhereClause))
			return dao.getAlertsForList(mWhereClause);
		else
			return dao.getAlertsForList(null);
	}

}

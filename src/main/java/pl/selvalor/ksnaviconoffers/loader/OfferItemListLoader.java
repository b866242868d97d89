/*
 * loadInBackground fetches offer items from the DAO, filtered by a where clause when the arguments
 * bundle holds one under WHERE_CLAUSE.
 */
package pl.selvalor.ksnaviconoffers.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.dao.OfferItemDAO;
import pl.selvalor.ksnaviconcommon.list.ObjectFragmentListLoader;
import pl.selvalor.ksnaviconcommon.model.OfferItem;

public class OfferItemListLoader extends ObjectFragmentListLoader<OfferItem> {

	public static final String WHERE_CLAUSE = "whereClause";
	private String mWhereClause;
	
	public OfferItemListLoader(Context context, Bundle args) {
		super(context);
		// Null args leave the clause null, which later loads without a filter.
		if(args != null) {
			mWhereClause = args.getString(WHERE_CLAUSE);
		}
	}

	@Override
	public ArrayList<OfferItem> loadInBackground() {
		OfferItemDAO dao = new OfferItemDAO();
		// An empty clause counts as missing, so null is passed to the DAO.
		if(!TextUtils.isEmpty(mWhereClause)) {
			return dao.getOfferItemsWithItemList(mWhereClause);
		} else {
			return dao.getOfferItemsWithItemList(null);				
		}
	}
}

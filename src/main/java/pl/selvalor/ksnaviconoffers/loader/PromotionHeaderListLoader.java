/*
 * loadInBackground fetches promotion headers from the DAO, filtered by the where clause read from
 * the arguments bundle when one is given.
 */
package pl.selvalor.ksnaviconoffers.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.dao.PromotionHeaderDAO;
import pl.selvalor.ksnaviconcommon.list.ObjectFragmentListLoader;
import pl.selvalor.ksnaviconcommon.model.PromotionHeader;

public class PromotionHeaderListLoader extends ObjectFragmentListLoader<PromotionHeader> {

	public static final String WHERE_CLAUSE = "whereClause";
	private String mWhereClause;
	
	public PromotionHeaderListLoader(Context context, Bundle args) {
		super(context);
		// Without args the clause stays null and the load is unfiltered.
		if(args != null) {
			mWhereClause = args.getString(WHERE_CLAUSE);
		}
	}

	@Override
	public ArrayList<PromotionHeader> loadInBackground() {
		PromotionHeaderDAO dao = new PromotionHeaderDAO();
		// A null or empty clause selects the DAO's no-argument overload instead of passing a
		// filter.
		if(!TextUtils.isEmpty(mWhereClause)) {
			return dao.getPromotionHeadersWithItemList(mWhereClause);
		} else {
			return dao.getPromotionHeadersWithItemList();				
		}
	}
}

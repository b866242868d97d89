/*
 * Loads one order's items in the background through OrderItemDAO.getNotNullOrderItems, using the
 * order GUID and optional where clause that the caller puts in the Bundle under ORDER_GUID and
 * WHERE_CLAUSE.
 */
package pl.selvalor.ksnaviconorders.loader;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.dao.OrderItemDAO;
import pl.selvalor.ksnaviconcommon.list.ObjectFragmentListLoader;
import pl.selvalor.ksnaviconcommon.model.OrderItem;

public class DistributorItemListLoader extends ObjectFragmentListLoader<OrderItem>
{
	public static final String ORDER_GUID = "orderGuid";
	public static final String WHERE_CLAUSE = "whereClause";

	String mOrderGuid;
	String mWhereClause;

	public DistributorItemListLoader(Context context, Bundle parameters)
	{
		super(context);
		// Without a Bundle both values stay null and are passed to the DAO as null.
		if (parameters != null)
		{
			mOrderGuid = parameters.getString(ORDER_GUID);
			mWhereClause = parameters.getString(WHERE_CLAUSE);
		}
	}

	@Override
	public ArrayList<OrderItem> loadInBackground()
	{
		OrderItemDAO orderItemDAO = new OrderItemDAO();
		return orderItemDAO.getNotNullOrderItems(mOrderGuid, mWhereClause);
	}
}

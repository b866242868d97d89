/*
 * Loads the sub-orders of a parent order in the background. It reads the parent by the GUID under
 * PARENT_ORDER_GUID and takes the GUID of the group returned by getGroupPharmanetByCustomerGuid
 * for the parent's client. It then passes that GUID as the excluded group, along with the optional
 * where clause, to getSubOrdersWithEmpty.
 */
package pl.selvalor.ksnaviconorders.loader;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.dao.GroupDAO;
import pl.selvalor.ksnaviconcommon.dao.OrderDAO;
import pl.selvalor.ksnaviconcommon.list.ObjectFragmentListLoader;
import pl.selvalor.ksnaviconcommon.model.Order;

public class OrderSupplierListLoader extends ObjectFragmentListLoader<Order>
{
	public static final String WHERE_CLAUSE = "whereClause";
    public static final String PARENT_ORDER_GUID = "parentOrder";

    private String mWhereClause;
    private String mParentOrderGuid;

    public OrderSupplierListLoader(Context context, Bundle parameters)
    {
        super(context);
        if (parameters != null)
        {
            mWhereClause = parameters.getString(WHERE_CLAUSE);
            mParentOrderGuid = parameters.getString(PARENT_ORDER_GUID);
        }
    }


    @Override
    public ArrayList<Order> loadInBackground()
    {
        OrderDAO orderDAO = new OrderDAO();
        Order parentOrder = orderDAO.getOrderDetailsByGuid(mParentOrderGuid);

        GroupDAO groupDAO = new GroupDAO();
        // The parent order must exist and the lookup must return a group, since both results are
        // dereferenced here.
        String excludedGroupGuid = groupDAO.getGroupPharmanetByCustomerGuid(parentOrder.getClientGuid()).getGuid();

        return orderDAO.getSubOrdersWithEmpty(parentOrder, null, excludedGroupGuid, mWhereClause);
	}
}

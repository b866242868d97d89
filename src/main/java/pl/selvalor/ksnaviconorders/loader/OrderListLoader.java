/*
 * Loads orders in the background with a where clause built from the Bundle. A customer GUID filter
 * wins over a supplier GUID filter, and any extra clause from WHERE_CLAUSE is ANDed on. With none
 * of the three values, null is passed to getOrderList.
 */
package pl.selvalor.ksnaviconorders.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.dao.OrderDAO;
import pl.selvalor.ksnaviconcommon.list.ObjectListLoader;
import pl.selvalor.ksnaviconcommon.model.Order;

public class OrderListLoader extends ObjectListLoader<Order>
{
	public static final String WHERE_CLAUSE = "whereClause";
	public static final String CUSTOMER_GUID = "customerGuid";
    public static final String SUPPLIER_GUID = "supplierGuid";

	String mWhereClause;
	String mCustomerGuid;
    String mSupplierGuid;

	public OrderListLoader(Context context, Bundle parameters)
	{
		super(context);
		if (parameters != null)
		{
			mWhereClause = parameters.getString(WHERE_CLAUSE);
			mCustomerGuid = parameters.getString(CUSTOMER_GUID);
            mSupplierGuid = parameters.getString(SUPPLIER_GUID);
		}
	}

	@Override
	public ArrayList<Order> loadInBackground()
	{
		String whereClause = null;

		// quotes are doubled so the value stays inside the SQL string literal
		if (!TextUtils.isEmpty(mCustomerGuid))
		{
			whereClause = String.format("NVCOrderHeader.clientGuid = '%s'", mCustomerGuid.replace("'", "''"));
		}
        else
        if (!TextUtils.isEmpty(mSupplierGuid))
        {
            whereClause = String.format("NVCOrderHeader.supplierGuid = '%s'", mSupplierGuid.replace("'", "''"));
        }


        if (!TextUtils.isEmpty(mWhereClause))
        {
            if (!TextUtils.isEmpty(whereClause))
            {
                // Example: customer ab'c and extra clause "x > 0" give "NVCOrderHeader.clientGuid
                // = 'ab''c' AND x > 0". With only the extra clause, that clause is used as it
                // stands.
                whereClause = String.format("%s AND %s", whereClause, mWhereClause);
            }
            else
            {
                whereClause = mWhereClause;
            }
        }

		OrderDAO orderDAO = new OrderDAO();
		ArrayList<Order> orderList = orderDAO.getOrderList(whereClause);

        return orderList;
	}
}

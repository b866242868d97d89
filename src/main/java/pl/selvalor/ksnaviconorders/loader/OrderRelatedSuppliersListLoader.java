/*
 * Loads in the background the client-supplier relations of the client given under CLIENT_GUID,
 * sorted by cs.isPreferable descending so preferable entries come first. An optional where clause
 * selects the DAO overload that also takes a filter.
 */
package pl.selvalor.ksnaviconorders.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.dao.ClientSupplierRelationDAO;
import pl.selvalor.ksnaviconcommon.list.ObjectListLoader;
import pl.selvalor.ksnaviconcommon.model.ClientSupplierRelation;

public class OrderRelatedSuppliersListLoader extends ObjectListLoader<ClientSupplierRelation>
{
    public static final String CLIENT_GUID = "clientGuid";
    public static final String WHERE_CLAUSE = "whereClause";


    private String mClientGuid;
    private String mWhereClause;

    public OrderRelatedSuppliersListLoader(Context context, Bundle parameters)
    {
        super(context);
        if (parameters != null)
        {
            mClientGuid = parameters.getString(CLIENT_GUID);
            mWhereClause = parameters.getString(WHERE_CLAUSE);
        }
    }

    @Override
    public ArrayList<ClientSupplierRelation> loadInBackground()
    {
        ClientSupplierRelationDAO clientSupplierRelationDAO = new ClientSupplierRelationDAO();
        ArrayList relatedSuppliers;

        // An empty or missing clause uses the overload without a filter rather than passing an
        // empty string.
        if (!TextUtils.isEmpty(mWhereClause))
        {
            relatedSuppliers = clientSupplierRelationDAO.getCooperatingCustomers(mClientGuid, false, mWhereClause, "cs.isPreferable DESC");
        } else
        {
            relatedSuppliers = clientSupplierRelationDAO.getCooperatingCustomers(mClientGuid, false, "cs.isPreferable DESC");
        }

        return relatedSuppliers;
    }
}

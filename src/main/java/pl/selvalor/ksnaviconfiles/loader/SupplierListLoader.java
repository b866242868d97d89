/*
 * Loads suppliers in the background, preferring those related to a client guid, then those related
 * to a customer guid, then a where clause, then all suppliers. Both related-supplier helpers use
 * ClientSupplierRelationDAO and pass the where clause only when it is non-empty.
 */
package pl.selvalor.ksnaviconfiles.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.dao.ClientSupplierRelationDAO;
import pl.selvalor.ksnaviconcommon.dao.SupplierDAO;
import pl.selvalor.ksnaviconcommon.list.ObjectFragmentListLoader;
import pl.selvalor.ksnaviconcommon.model.Supplier;

public class SupplierListLoader extends ObjectFragmentListLoader<Supplier> {

    public static final String WHERE_CLAUSE = "whereClause";
    public static final String CLIENT_GUID = "clientGuid";
    public static final String CUSTOMER_GUID = "customerGuid";
    String mWhereClause;
    String mCustomerGuid;
    String mClientGuid;

    public SupplierListLoader(Context context, Bundle extrasBundle) {
        super(context);
        if (extrasBundle != null) {
            mWhereClause = extrasBundle.getString(WHERE_CLAUSE);
            mCustomerGuid = extrasBundle.getString(CUSTOMER_GUID);
            mClientGuid = extrasBundle.getString(CLIENT_GUID);
        }
    }

    @Override
    public ArrayList<Supplier> loadInBackground() {
        // The client guid is checked before the customer guid, so when both are set only the
        // client relation is used.
        if (!TextUtils.isEmpty(mClientGuid)) {
            return getRelatedSuppliersForClient();
        } else if (!TextUtils.isEmpty(mCustomerGuid)) {
            return getRelatedSuppliersForCustomer();
        } else if (!TextUtils.isEmpty(mWhereClause)) {
            return new SupplierDAO().getSuppliers(mWhereClause);
        } else {
            return new SupplierDAO().getAllSuppliers();
        }
    }

    private ArrayList<Supplier> getRelatedSuppliersForClient() {
        if (!TextUtils.isEmpty(mWhereClause)) {
            // The client branch calls getFullSuppliersForProspect with the client guid, narrowed
            // by the clause when one is present.
            return new ClientSupplierRelationDAO().getFullSuppliersForProspect(mClientGuid, mWhereClause);
        } else {
            return new ClientSupplierRelationDAO().getFullSuppliersForProspect(mClientGuid);
        }
    }

    private ArrayList<Supplier> getRelatedSuppliersForCustomer() {
        if (!TextUtils.isEmpty(mWhereClause)) {
            // The customer branch calls getRelatedSuppliersForCustomer with the customer guid,
            // with the clause added only when it is non-empty.
            return new ClientSupplierRelationDAO().getRelatedSuppliersForCustomer(mCustomerGuid, mWhereClause);
        } else {
            return new ClientSupplierRelationDAO().getRelatedSuppliersForCustomer(mCustomerGuid);
        }
    }
}

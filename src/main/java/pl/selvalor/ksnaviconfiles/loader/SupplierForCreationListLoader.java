/*
 * Loads suppliers in the background for an ObjectListLoader list, filtered by a where clause from
 * the extras or otherwise unfiltered.
 */
package pl.selvalor.ksnaviconfiles.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.dao.SupplierDAO;
import pl.selvalor.ksnaviconcommon.list.ObjectListLoader;
import pl.selvalor.ksnaviconcommon.model.Supplier;

public class SupplierForCreationListLoader extends ObjectListLoader<Supplier> {

    public static final String WHERE_CLAUSE = "whereClause";
    public static final String CLIENT_GUID = "clientGuid";
    public static final String CUSTOMER_GUID = "customerGuid";
    String mWhereClause;

    public SupplierForCreationListLoader(Context context, Bundle extrasBundle) {
        super(context);
        if (extrasBundle != null) {
            mWhereClause = extrasBundle.getString(WHERE_CLAUSE);
        }
    }

    @Override
    public ArrayList<Supplier> loadInBackground() {
        SupplierDAO supplierDAO = new SupplierDAO();
        // A null Bundle leaves mWhereClause null, which TextUtils.isEmpty treats like an empty
        // clause, so every supplier is returned.
        if (!TextUtils.isEmpty(mWhereClause)) {
            return supplierDAO.getSuppliers(mWhereClause);
        } else {
            return supplierDAO.getAllSuppliers();
        }
    }
}

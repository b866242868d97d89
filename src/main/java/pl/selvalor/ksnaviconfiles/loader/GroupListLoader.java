/*
 * Loads groups in the background in one of four ways: for one customer or supplier, by an explicit
 * guid list, by a where clause, or all of them. A customer guid is preferred over a supplier guid,
 * and either one goes to the same getGroupsByCustomerGuid query.
 */
package pl.selvalor.ksnaviconfiles.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.dao.GroupDAO;
import pl.selvalor.ksnaviconcommon.list.ObjectFragmentListLoader;
import pl.selvalor.ksnaviconcommon.model.Group;

public class GroupListLoader extends ObjectFragmentListLoader<Group> {

    public static final String WHERE_CLAUSE = "whereClause";
    public static final String CUSTOMER_GUID = "customerGuid";
    public static final String SUPPLIER_GUID = "supplierGuid";
    public static final String GROUP_GUIDS = "groupGuids";
    String mWhereClause;
    String mCustomerGuid;
    String mSupplierGuid;
    ArrayList<String> mGroupGuids;

    public GroupListLoader(Context context, Bundle extrasBundle) {
        super(context);
        if (extrasBundle != null) {
            mWhereClause = extrasBundle.getString(WHERE_CLAUSE);
            mCustomerGuid = extrasBundle.getString(CUSTOMER_GUID);
            mSupplierGuid = extrasBundle.getString(SUPPLIER_GUID);
            // Read with getStringArrayList, so the guids must be stored in the Bundle as a string
            // ArrayList.
            mGroupGuids = extrasBundle.getStringArrayList(GROUP_GUIDS);
        }
    }

    @Override
    public ArrayList<Group> loadInBackground() {
        GroupDAO groupDAO = new GroupDAO();
        String clientSupplierGuid = null;
        if (!TextUtils.isEmpty(mCustomerGuid)) {
            clientSupplierGuid = mCustomerGuid;
        } else {
            clientSupplierGuid = mSupplierGuid;
        }
        if (!TextUtils.isEmpty(clientSupplierGuid)) {
            if (!TextUtils.isEmpty(mWhereClause)) {
                return (ArrayList<Group>) groupDAO.getGroupsByCustomerGuid(clientSupplierGuid, mWhereClause);
            }
            return (ArrayList<Group>) groupDAO.getGroupsByCustomerGuid(clientSupplierGuid);
        } else {
            // A non-null guid list is used even when it is empty, and the where clause, possibly
            // null, is passed along with it.
            if (mGroupGuids != null) {
                return (ArrayList<Group>) groupDAO.getGroupsByGuids(mGroupGuids, mWhereClause);
            } else if (!TextUtils.isEmpty(mWhereClause)) {
                // Without a guid list, a non-empty where clause selects the full groups matching
                // it; otherwise every full group is loaded.
                return (ArrayList<Group>) groupDAO.getFullGroups(mWhereClause);
            }
            return (ArrayList<Group>) groupDAO.getFullAllGroups();
        }
    }
}

/*
 * Loads customers in the background. It first folds an optional list of guids to include or
 * exclude into the SQL where clause, then picks a DAO query by group guid, supplier guid, where
 * clause or none. An include list takes priority, and the exclude list counts only when no include
 * list is given. The combined clause is passed to whichever query is chosen.
 */
package pl.selvalor.ksnaviconfiles.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.dao.ClientSupplierRelationDAO;
import pl.selvalor.ksnaviconcommon.dao.CustomerDAO;
import pl.selvalor.ksnaviconcommon.list.ObjectFragmentListLoader;
import pl.selvalor.ksnaviconcommon.model.Customer;

public class CustomerListLoader extends ObjectFragmentListLoader<Customer> {

    public static final String WHERE_CLAUSE = "whereClause";
    public static final String GROUP_GUID = "groupGuid";
    public static final String SUPPLIER_GUID = "supplierGuid";
    public static final String CUSTOMER_GUIDS = "customerGuids";
    public static final String EXCLUDING_CUSTOMER_GUIDS = "excludingCustomerGuids";
    String mWhereClause;
    String mGroupGuid;
    String mSupplierGuid;
    /**
     * Both lists are read with getSerializable, so the extras must hold them as a Serializable
     * ArrayList of strings, or the cast fails.
     */
    private ArrayList<String> mCustomerGuids;
    private ArrayList<String> mExcludingCustomerGuids;

    public CustomerListLoader(Context context, Bundle extrasBundle) {
        super(context);
        if (extrasBundle != null) {
            mCustomerGuids = (ArrayList<String>) extrasBundle.getSerializable(CUSTOMER_GUIDS);
            mExcludingCustomerGuids = (ArrayList<String>) extrasBundle.getSerializable(EXCLUDING_CUSTOMER_GUIDS);
            mWhereClause = extrasBundle.getString(WHERE_CLAUSE);
            mGroupGuid = extrasBundle.getString(GROUP_GUID);
            mSupplierGuid = extrasBundle.getString(SUPPLIER_GUID);
        }
    }

    @Override
    public ArrayList<Customer> loadInBackground() {
        CustomerDAO customerDAO = new CustomerDAO();
        // set where clause
        if (mCustomerGuids != null && mCustomerGuids.size() > 0) {
            if (mWhereClause != null && mWhereClause.length() > 0) {
                String[] customerGuidsArray = new String[mCustomerGuids.size()];
                customerGuidsArray = mCustomerGuids.toArray(customerGuidsArray);
                mWhereClause = mWhereClause
                        + String.format(" AND NVCCustomer.guid IN (%s)", TextHelper.concatFormattedStrings(
                        ", ", "'%s'", false, customerGuidsArray));
            } else {
                // With no prior clause, the IN condition becomes the whole clause, with no leading
                // AND.
                String[] customerGuidsArray = new String[mCustomerGuids.size()];
                mWhereClause = String.format("NVCCustomer.guid IN (%s)", TextHelper.concatFormattedStrings(
                        ", ", "'%s'", false, mCustomerGuids.toArray(customerGuidsArray)));
            }
        } else {
            // Exclusions are considered only when the include list is null or empty, so if both
            // keys are passed, only the include list applies.
            if (mExcludingCustomerGuids != null && mExcludingCustomerGuids.size() > 0) {
                if (mWhereClause != null && mWhereClause.length() > 0) {
                    String[] exClientsArray = new String[mExcludingCustomerGuids.size()];
                    exClientsArray = mExcludingCustomerGuids.toArray(exClientsArray);
                    mWhereClause = mWhereClause + String.format(" AND NVCCustomer.guid NOT IN (%s)", TextHelper.concatFormattedStrings(
                            ", ", "'%s'", false, exClientsArray));
                } else {
                    String[] exClientsArray = new String[mExcludingCustomerGuids.size()];
                    mWhereClause = String.format("NVCCustomer.guid NOT IN (%s)", TextHelper.concatFormattedStrings(
                            ", ", "'%s'", false, mExcludingCustomerGuids.toArray(exClientsArray)));
                }
            }
        }
        // retrieve result
        if (!TextUtils.isEmpty(mGroupGuid)) {
            // A group guid wins over a supplier guid. Both of these queries also receive the where
            // clause, which may still be null when no clause or guid list was supplied.
            return (ArrayList<Customer>) customerDAO.getCustomersByGroupGuid(mGroupGuid, mWhereClause);
        } else if (!TextUtils.isEmpty(mSupplierGuid)) {
            // Supplier filtering goes through ClientSupplierRelationDAO and returns the customers
            // related to that supplier.
            return new ClientSupplierRelationDAO().getRelatedCustomersForSupplier(mSupplierGuid, mWhereClause);
        } else if (!TextUtils.isEmpty(mWhereClause)) {
            return (ArrayList<Customer>) customerDAO.getCustomers(mWhereClause);
        }
        // Reached only when there is no group, no supplier and no clause, including none built
        // from the guid lists.
        return (ArrayList<Customer>) customerDAO.getAllCustomers();
    }
}

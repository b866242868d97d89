/*
 * Loads addresses in the background for an ObjectListLoader list. It uses the same argument keys
 * and precedence as the creation-time address loader, but asks AddressDAO for a customer's address
 * proposals instead of its plain addresses.
 */
package pl.selvalor.ksnaviconfiles.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.dao.AddressDAO;
import pl.selvalor.ksnaviconcommon.list.ObjectListLoader;
import pl.selvalor.ksnaviconcommon.model.Address;

public class AddressListLoader extends ObjectListLoader<Address> {

    public static final String WHERE_CLAUSE = "whereClause";
    public static final String CUSTOMER_GUID = "customerGuid";
    String mWhereClause;
    String mCustomerGuid;

    public AddressListLoader(Context context, Bundle extrasBundle) {
        super(context);
        if (extrasBundle != null) {
            mWhereClause = extrasBundle.getString(WHERE_CLAUSE);
            mCustomerGuid = extrasBundle.getString(CUSTOMER_GUID);
        }
    }

    @Override
    public ArrayList<Address> loadInBackground() {
        AddressDAO addressDAO = new AddressDAO();
        // TextUtils.isEmpty treats null and "" alike, so an empty customer guid falls through to
        // the where clause, and an empty where clause falls through to the full list.
        if (!TextUtils.isEmpty(mCustomerGuid)) {
            return addressDAO.getCustomerAddressesProposals(mCustomerGuid);
        } else if (!TextUtils.isEmpty(mWhereClause)) {
            return addressDAO.getAddresses(mWhereClause);
        }
        return (ArrayList<Address>) addressDAO.getAllAddresses();
    }
}

/*
 * Loads contacts in the background through ContactDAO, using a customer guid first, then a raw
 * where clause, and otherwise an unfiltered query.
 */
package pl.selvalor.ksnaviconfiles.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.dao.ContactDAO;
import pl.selvalor.ksnaviconcommon.list.ObjectListLoader;
import pl.selvalor.ksnaviconcommon.model.Contact;

public class ContactsListLoader extends ObjectListLoader<Contact> {

    public static final String WHERE_CLAUSE = "whereClause";
    public static final String CUSTOMER_GUID = "customerGuid";
    String mWhereClause;
    String mCustomerGuid;

    public ContactsListLoader(Context context, Bundle extrasBundle) {
        super(context);
        if (extrasBundle != null) {
            mWhereClause = extrasBundle.getString(WHERE_CLAUSE);
            mCustomerGuid = extrasBundle.getString(CUSTOMER_GUID);
        }
    }

    @Override
    public ArrayList<Contact> loadInBackground() {
        ContactDAO contactDAO = new ContactDAO();
        if (!TextUtils.isEmpty(mCustomerGuid)) {
            // The customer branch asks for that customer's contacts together with proposals and
            // ignores any where clause that was also passed.
            return contactDAO.getCustomerContactsWithProposal(mCustomerGuid);
        } else if (!TextUtils.isEmpty(mWhereClause)) {
            return contactDAO.getContacts(mWhereClause);
        }
        // An unfiltered load passes null as the where clause to getContacts, whereas the address
        // loaders call a separate all-records method.
        return contactDAO.getContacts(null);
    }
}

/*
 * Loads items in the background through ItemDAO, filtered by a where clause from the extras when
 * one is given.
 */
package pl.selvalor.ksnaviconfiles.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.dao.ItemDAO;
import pl.selvalor.ksnaviconcommon.list.ObjectFragmentListLoader;
import pl.selvalor.ksnaviconcommon.model.Item;

public class ItemListLoader extends ObjectFragmentListLoader<Item> {

    public static final String WHERE_CLAUSE = "whereClause";
    private String mWhereClause;

    public ItemListLoader(Context context, Bundle extrasBundle) {
        super(context);
        if (extrasBundle != null) {
            mWhereClause = extrasBundle.getString(WHERE_CLAUSE);
        }
    }

    @Override
    public ArrayList<Item> loadInBackground() {
        ItemDAO itemDAO = new ItemDAO();
        // Both branches pass the same "bloz" first argument and differ only in the clause; an
        // empty or missing clause is passed as null.
        if (!TextUtils.isEmpty(mWhereClause)) {
            return (ArrayList<Item>) itemDAO.getItems("bloz", mWhereClause);
        }
        return (ArrayList<Item>) itemDAO.getItems("bloz", null);
    }
}

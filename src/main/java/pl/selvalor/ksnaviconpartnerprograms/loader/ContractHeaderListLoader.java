/*
 * Builds the rows for a contract header list: each header from the DAO becomes a parent row.
 * Headers whose guid is in the selected list are marked selected and followed by their child rows.
 * The DAO's filtered query is used when the bundle gives a where clause, otherwise the unfiltered
 * one. Child rows come from getContractHeaderFirstByGuid for the parent's guid, keeping only
 * entries that have a previous guid.
 */
package pl.selvalor.ksnaviconpartnerprograms.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.dao.ContractHeaderDAO;
import pl.selvalor.ksnaviconcommon.list.ObjectFragmentListLoader;
import pl.selvalor.ksnaviconcommon.listContentObject.RelationalRowtType;
import pl.selvalor.ksnaviconcommon.listContentObject.RowObject;
import pl.selvalor.ksnaviconcommon.model.ContractHeader;

public class ContractHeaderListLoader extends ObjectFragmentListLoader<RowObject> {

    public static final String WHERE_CLAUSE = "whereClause";
    public static final String SELECTED_ITEMS = "selectedItems";

    private String mWhereClause;
    /**
     * Null when there is no bundle or no such key; then no header is marked selected or expanded.
     */
    private ArrayList<String> mSelectedItems;

    public ContractHeaderListLoader(Context context, Bundle bundle) {
        super(context);
        if(bundle != null) {
            mWhereClause = bundle.getString(WHERE_CLAUSE);
            mSelectedItems = bundle.getStringArrayList(SELECTED_ITEMS);
        }
    }

    @Override
    public ArrayList<RowObject> loadInBackground() {
        ContractHeaderDAO contractHeaderDAO = new ContractHeaderDAO();
        ArrayList<ContractHeader> contractHeaders;
        if(!TextUtils.isEmpty(mWhereClause)) {
            contractHeaders = contractHeaderDAO.getContractActionsWithItemList(mWhereClause);
        } else {
            contractHeaders = contractHeaderDAO.getContractActionsWithItemList();
        }
        ArrayList<RowObject> rowList = new ArrayList<>();
        RowObject tmpObject;
        for(ContractHeader contractHeader : contractHeaders) {
            tmpObject = new RowObject();
            tmpObject.setObject(contractHeader);
            tmpObject.setRowType(RelationalRowtType.PARENT.ordinal());
            rowList.add(tmpObject);
            if(mSelectedItems != null && mSelectedItems.contains(contractHeader.getGuid())) {
                tmpObject.setSelected(true);
                    for(ContractHeader header : contractHeaderDAO.getContractHeaderFirstByGuid(contractHeader.getGuid())) {
                        // Entries without a previous guid are left out of the child rows.
                        if(header.getPreviousGuid() != null) {
                            // Reusing tmpObject is harmless here: the parent row was already added
                            // and marked selected before the variable is reassigned.
                            tmpObject = new RowObject();
                            tmpObject.setObject(header);
                            tmpObject.setRowType(RelationalRowtType.CHILD.ordinal());
                            rowList.add(tmpObject);
                        }
                    }
            }
        }
        return rowList;
    }
}

/*
 * Flattens the model view's tree of contract definition rows into a display list, filtered by a
 * name taken from the bundle. A row is kept only if it is an item matching the name or has such an
 * item below it. A kept row's children are walked only when that row is selected, so a collapsed
 * branch contributes just its own row. Output is depth-first: each row is followed by its visible
 * descendants before its next sibling.
 */
package pl.selvalor.ksnaviconpartnerprograms.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.list.ObjectListLoader;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractDefinitionObject;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractRealizationType;
import pl.selvalor.ksnaviconpartnerprograms.modelView.ContractDefinitionInterface;

public class ContractDefinitionListLoader extends ObjectListLoader<RowContractDefinitionObject> {

    public static final String CONTRACT_HEADER_GUID = "contractHeaderGuid";
    public static final String ITEM_NAME_CLAUSE = "name";
    public static final String WHERE_CLAUSE = "whereClause";

    private String mWhereClause;
    /**
     * Empty or null (null when the bundle lacks the key) both mean no name filter, as every check
     * goes through TextUtils.isEmpty.
     */
    private String mName = "";
    private String mContractHeaderGuid;

    private ContractDefinitionInterface mModelView;

    public ContractDefinitionListLoader(Context context, Bundle bundle, ContractDefinitionInterface modelView) {
        super(context);
        if(bundle != null) {
            mName = bundle.getString(ITEM_NAME_CLAUSE);
            mWhereClause = bundle.getString(WHERE_CLAUSE);
        }
        mModelView = modelView;
    }

    @Override
    public ArrayList<RowContractDefinitionObject> loadInBackground() {
        ArrayList<RowContractDefinitionObject> rowObjectArrayList = new ArrayList<>();

        // Example with name "asp": a selected header holding items Aspirin and Ibuprofen is kept
        // for its matching child, Aspirin is added after it, and Ibuprofen is dropped.
        for(RowContractDefinitionObject item: mModelView.getRowContractDefinitionObjects()) {
            if(shouldAddRow(item)) {
                rowObjectArrayList.add(item);
                if(item.isSelected()) {
                    for(RowContractDefinitionObject child: item.childs) {
                        addRowToResult(child, rowObjectArrayList);
                    }
                }
            }
        }

        return rowObjectArrayList;
    }

    private void addRowToResult(RowContractDefinitionObject row, ArrayList<RowContractDefinitionObject> list) {
        if(shouldAddRow(row)) {
            list.add(row);
            if(row.isSelected()) {
                for(RowContractDefinitionObject child : row.childs) {
                    // An item child whose own name fails the filter is skipped here, even when
                    // shouldAddRow would keep it for a matching descendant.
                    if(child.getType() == RowContractRealizationType.ITEMREALIZATION && !TextUtils.isEmpty(mName)) {
                        if( child.getName().toLowerCase().contains(mName.toLowerCase())) {
                            addRowToResult(child, list);
                        }
                    } else {
                        addRowToResult(child, list);
                    }
                }
            }
        }
    }

    // A row is shown when it is a matching item or has a matching item somewhere below it.
    private boolean shouldAddRow(RowContractDefinitionObject row) {
        // Matching is a case-insensitive substring test, so "ASP" matches "aspirin"; a non-item
        // row with no children is never shown.
        if(row.getType() == RowContractRealizationType.ITEMREALIZATION
                && (TextUtils.isEmpty(mName) || row.getName().toLowerCase().contains(mName.toLowerCase()))) {
            return true;
        }
        for(RowContractDefinitionObject child : row.childs) {
            if(shouldAddRow(child)) {
                return true;
            }
        }
        return false;
    }
}

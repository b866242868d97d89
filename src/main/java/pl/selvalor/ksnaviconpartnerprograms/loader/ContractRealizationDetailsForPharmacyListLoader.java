/*
 * Builds the flattened, filtered row list for a tree of contract realization rows held by a
 * ContractRealizationDetailInterface model view. loadInBackground can first ask the model view to
 * rebuild its rows. It then walks the tree depth first, adding each kept row before its children,
 * and descends only into rows whose isSelected() is true. shouldAddRow applies the
 * case-insensitive name filter, and addRowToResult carries the recursion below the top level.
 */
package pl.selvalor.ksnaviconpartnerprograms.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.list.ObjectListLoader;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractRealizationObject;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractRealizationType;
import pl.selvalor.ksnaviconpartnerprograms.modelView.ContractRealizationDetailInterface;

public class ContractRealizationDetailsForPharmacyListLoader extends ObjectListLoader<RowContractRealizationObject>
{
	public static final String WHERE_CLAUSE = "whereClause";
	public static final String ITEM_NAME_CLAUSE = "name";
	
    private String mName = "";
    private String mWhereClause;
    private ContractRealizationDetailInterface mModelView;
    private boolean mIsReloadData;
    /**
     * W konstruktorze tworzenie obiektów do przechowania aktualnych filtrów listy
     * @param context
     * @param args
     * @param pModelView
     * @param pReload
     */
    public ContractRealizationDetailsForPharmacyListLoader(Context context, Bundle args, ContractRealizationDetailInterface pModelView, boolean pReload)
    {
    	super(context);
    	
    	if(args != null)
    	{		    		
    		// A missing key gives null, which TextUtils.isEmpty treats like an empty filter, so
    		// every item row passes the name test.
    		mName = args.getString(ITEM_NAME_CLAUSE);
    		mWhereClause = args.getString(WHERE_CLAUSE);	
    	}
    	
        mModelView = pModelView; 
    	mIsReloadData = pReload;
    	
    }

    /**
     * Ładowanie danych do listy, korzystanie z parametrów podanych w konstruktorze
     * @return ArrayList<RowContractRealizationObject>
     */
    @Override
    public ArrayList<RowContractRealizationObject> loadInBackground()
    {
    	// The rebuild runs before the rows are read, so the loop below walks the refreshed tree.
    	if(mIsReloadData)
    	{
	    	mModelView.prepareRows();
    	}
    	
    	ArrayList<RowContractRealizationObject> rows = new ArrayList<RowContractRealizationObject>();
    	
    	for(RowContractRealizationObject item : mModelView.getRowContractRealizationObjects())
		{
			if(shouldAddRow(item))
			{
				rows.add(item);
				
				if(item.isSelected())
				{
					for(RowContractRealizationObject child : item.childs)
					{
						addRowToResult(child, rows);
					}
				}
			}
		}	
    
        return rows;
    }
    
    private void addRowToResult(RowContractRealizationObject row, ArrayList<RowContractRealizationObject> rows)
    {
    	if(shouldAddRow(row))
		{
			rows.add(row);
			
			if(row.isSelected())
			{
				// An item child whose own name fails the filter is skipped here together with its
				// whole subtree, even when a deeper row matches and shouldAddRow alone would keep
				// it.
				for(RowContractRealizationObject child : row.childs)
				{
					/* Pozycje niepasujące do filtra nazwy są pomijane. */
					if(child.getType() == RowContractRealizationType.ITEMREALIZATION && !TextUtils.isEmpty(mName) && !child.getName().toLowerCase().contains(mName.toLowerCase()))
					{
						continue;
					}										
					addRowToResult(child, rows);
				}
			}
		}
    }
    
	/**
	 * A row is kept if it is an ITEMREALIZATION row whose name contains the filter, ignoring case,
	 * or if any descendant is kept. For example, filter "asp" keeps an item named "Aspirin" and
	 * every ancestor of it. Other row types never pass on their own name, so a group with no item
	 * rows below it is dropped even when the filter is empty.
	 */
	private boolean shouldAddRow(RowContractRealizationObject item)
	{
		if(item.getType() == RowContractRealizationType.ITEMREALIZATION)
		{
			if(TextUtils.isEmpty(mName) || item.getName().toLowerCase().contains(mName.toLowerCase()))
			{
				return true;
			}
		}
		
		for(RowContractRealizationObject child : item.childs)
		{
			if(shouldAddRow(child))
			{
				return true;
			}
		}
		
		return false;	
	}  
}

/*
 * Produces the visible rows of an expandable contract realization tree supplied by a
 * ContractRealizationDetailInterface, for a fragment-based list loader. Rows come out in
 * depth-first order, each parent before its children, and children are visited only under rows
 * whose isSelected() is true. The name passed in the Bundle filters item rows by case-insensitive
 * substring. shouldAddRow keeps a non-item row only when some item row below it passes the filter.
 */
package pl.selvalor.ksnaviconpartnerprograms.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.list.ObjectFragmentListLoader;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractRealizationObject;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractRealizationType;
import pl.selvalor.ksnaviconpartnerprograms.modelView.ContractRealizationDetailInterface;

public class ContractRealizationDetailsListLoader extends ObjectFragmentListLoader<RowContractRealizationObject>
{
	public static final String WHERE_CLAUSE = "whereClause";
	public static final String ITEM_NAME_CLAUSE = "name";
	
    private String mName = "";
    private ContractRealizationDetailInterface mModelView;
    
    private boolean mIsReloadData;
    /**
     * W konstruktorze tworzenie obiektów do przechowania aktualnych filtrów listy
     * @param context
     * @param args
     * @param pModelView
     * @param pReload
     */
    public ContractRealizationDetailsListLoader(Context context, Bundle args, ContractRealizationDetailInterface pModelView, boolean pReload)
    {
    	super(context);
    	
    	if(args != null)
    	{		    		
    		// When the Bundle lacks the name key this becomes null, and TextUtils.isEmpty then
    		// counts it as no filter.
    		mName = args.getString(ITEM_NAME_CLAUSE);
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
    	// prepareRows has to run before getRowContractRealizationObjects so the walk uses the
    	// rebuilt rows. When pReload is false, the model view's current rows are used as they are.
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
				// Unlike the top-level loop in loadInBackground, this loop drops an item child
				// whose own name fails the filter before recursing, so matching rows below such a
				// child are never reached.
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
	 * With filter "tab", an item named "Tabletki" passes because both sides are lowercased. A
	 * category row with no children falls through the empty loop and returns false.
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

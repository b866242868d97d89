/*
 * Loads one summary row per contract participant of a contract header, combining sales, bonus,
 * potential and refresh status. loadInBackground reads the header's MAIN targets and returns an
 * empty list when there are none. Otherwise it fetches the participants, filtered and sorted by
 * the SQL fragments from the Bundle. It computes the largest potential so every row can be scaled
 * against it, and groups NEWS child targets by realization guid. For each participant it then
 * derives per-target weights, plus a data status from ContractSyncManager and the last request
 * date.
 */
package pl.selvalor.ksnaviconpartnerprograms.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.dao.ContractParticipantDAO;
import pl.selvalor.ksnaviconcommon.dao.ContractRealizationDAO;
import pl.selvalor.ksnaviconcommon.dao.ContractTargetDAO;
import pl.selvalor.ksnaviconcommon.list.ObjectListLoader;
import pl.selvalor.ksnaviconcommon.model.ContractParticipant;
import pl.selvalor.ksnaviconcommon.model.ContractTarget;
import pl.selvalor.ksnaviconcommon.model.dictionary.ContractTargetType;
import pl.selvalor.ksnaviconcommon.sync.manager.ContractSyncManager;
import pl.selvalor.ksnaviconpartnerprograms.helpers.ContractTargetHelper;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractRealization;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractRealizationStatus;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractTarget;

public class ContractRealizationListLoader extends ObjectListLoader<RowContractRealization> 
{
	/**
	 * These are the Bundle keys read by the constructor; the where and order-by values go
	 * unchanged to ContractParticipantDAO.getContractParticipantsWithItemList.
	 */
	public static final String CONTRACT_HEADER_GUID = "contractHeaderGuid";

	public static final String WHERE_CLAUSE = "whereClause";
	public static final String ORDER_BY_CLAUSE = "orderByClause";	
	
    /**
     * Ready-made ORDER BY fragments that can be supplied under ORDER_BY_CLAUSE. Each DESC variant
     * is the ascending one with " DESC" appended, and the columns are qualified by the
     * ContractParticipant and ContractRealization tables.
     */
    public static final String ORDER_BY_NAME = "ORDER BY ContractParticipant.name"; 
    public static final String ORDER_BY_NAME_DESC = ORDER_BY_NAME + " DESC";
    
    public static final String ORDER_BY_PARTICIPANT_IN_CONTRACT = "ORDER BY ContractParticipant.pharmaciesInContractCount"; 
    public static final String ORDER_BY_PARTICIPANT_IN_CONTRACT_DESC = ORDER_BY_PARTICIPANT_IN_CONTRACT + " DESC";
    
    public static final String ORDER_BY_PREMIUM_SALES= "ORDER BY ContractRealization.purchaseFromSuppliersSumValue"; 
    public static final String ORDER_BY_PREMIUM_SALES_DESC =  ORDER_BY_PREMIUM_SALES + " DESC";
    
    public static final String ORDER_BY_BONUS = "ORDER BY ContractRealization.grantedTotalDiscountValue"; 
    public static final String ORDER_BY_BONUS_DESC =  ORDER_BY_BONUS + " DESC";
	
    private String mContractHeaderGuid;
    private String mWhereClause;
    private String mOrderByClause;
    private HashMap<String, ContractTargetHelper> mContractTargetHelpers;
	
    public ContractRealizationListLoader(Context context, Bundle args)
    {
    	super(context);
    	  	
    	// Without args every field stays null, so a null header guid reaches the DAO queries.
    	if(args != null)
    	{
    		mContractHeaderGuid = args.getString(CONTRACT_HEADER_GUID);
    		mWhereClause = args.getString(WHERE_CLAUSE);
    		mOrderByClause = args.getString(ORDER_BY_CLAUSE);
    	}
    }

	@Override
	public ArrayList<RowContractRealization> loadInBackground() 
	{
		ArrayList<RowContractRealization> unitedRealizations = new ArrayList<RowContractRealization>();
		Date startPeriodDate = new Date();
		RowContractRealization realizationRow;
		RowContractTarget realizationRowTarget;
		ContractTarget contractTarget = null;
		
		ContractTargetDAO contractTargetDAO = new ContractTargetDAO();
		ContractParticipantDAO contractParticipantDAO = new ContractParticipantDAO();
		ContractRealizationDAO contractRealizationDAO;
		// Only MAIN targets are loaded here. An empty result returns before any participant query
		// or sync manager lookup.
		ArrayList<ContractTarget> targets= contractTargetDAO.getContractTargetsByContractHeaderGuidAndType(mContractHeaderGuid, ContractTargetType.MAIN.getCode());
		if(targets.size()==0)
			return unitedRealizations;
		
		ContractSyncManager contractSyncManager = NaviconApplication.getInstance().getContractSyncManager(getContext().getApplicationContext());
    		
    		String[] targetGuids= new String[targets.size()];
    		// After this loop contractTarget holds the last target in DAO order, and the weight
    		// formula below uses it as the denominator.
    		for(int i=0;i<targets.size();i++)
    		{
    			contractTarget=targets.get(i);
    			contractTarget.getSaleMoneyValue();
    			targetGuids[i]= contractTarget.getGuid();
    		}
    		
    		ContractTarget mainContractTarget = targets.get(0);
    		
    		ArrayList<ContractParticipant> contractParticipants;
    		contractParticipants =  contractParticipantDAO.getContractParticipantsWithItemList(mContractHeaderGuid,targetGuids, mWhereClause, mOrderByClause);
    		
    		// This is computed once and copied into every row, so all rows share the same scale.
    		double maxPotential = maxPotential(contractParticipants);
    		
    		//Preparing the collection of final target for selected raltions in part of actual realizations
    		contractRealizationDAO  = new ContractRealizationDAO();
    		Hashtable<String, ArrayList<ContractTarget>> finalTargetHashtable = new Hashtable<String, ArrayList<ContractTarget>>();
    		for(ContractParticipant participant : contractParticipants)
    		{   			
    			 {
    				 // The null check is needed because Hashtable throws a NullPointerException on
    				 // a null key.
    				 if(participant.getContractRealization().getGuid()!=null)
    			    finalTargetHashtable.put(participant.getContractRealization().getGuid(), new ArrayList<ContractTarget>());
    			 }
    		}
    		
    		ArrayList<ContractTarget>  childNewsTargets = contractTargetDAO.getChildContractTargetsByContractHeaderGuidAndTargetType(mContractHeaderGuid, ContractTargetType.NEWS.getCode());
	    		for(ContractTarget ct : childNewsTargets)
	    		{
	    			ArrayList<ContractTarget> associatedTargets = null;
	    			//finds the associated contract target list
	    			if(ct.getRealizationTarget().getContractRealizationGuid()!=null)
	    			associatedTargets = finalTargetHashtable.get(ct.getRealizationTarget().getContractRealizationGuid());
	    			// get is only called with a non-null guid, since Hashtable.get(null) also
	    			// throws. NEWS targets whose realization guid is null, or matches no
	    			// participant, are left out.
	    			if(associatedTargets!=null)
	    			{
	    				associatedTargets.add(ct);
	    			}
	    			   			
	    		}
    		
    		//foreach relations and prepare ListRow of Realization
    		for(ContractParticipant participant : contractParticipants)
    		{
    			ArrayList<RowContractTarget>  rowContractTargets = new ArrayList<RowContractTarget>();
    			participant.getContractRealization();
    			// The total is reset for each participant so the subtraction starts from zero. The
    			// weights depend only on targets, so every participant gets the same list.
    			Integer assignedWeightSum = 0;
    			
	    		for(ContractTarget target : targets)
	    		{
		    		realizationRowTarget = new RowContractTarget();
		    		// weight = share of the target relative to the last loaded target, scaled to 100000, minus the weights already assigned
		    		realizationRowTarget.weight = (int)(target.getSaleMoneyValue()/contractTarget.getSaleMoneyValue()*100000)-assignedWeightSum;
		    		// Because each weight subtracts the running total, the weights add up to the
		    		// last target's scaled ratio, 100000. For example, sale values 200, 500 and
		    		// 1000 give weights 20000, 30000 and 50000.
		    		assignedWeightSum +=realizationRowTarget.weight;
		    		rowContractTargets.add(realizationRowTarget);
		    	}
	    		
	    		realizationRow = new RowContractRealization();	    			
	    		realizationRow.name = participant.getName();
	    		realizationRow.nip = participant.getNip();
	    		// intValue truncates the potential, so 1234.9 becomes 1234.
	    		realizationRow.potential=  ContractTargetHelper.getPotentialForAllContractParticipants(participant).intValue();
	    		realizationRow.maxPotential=maxPotential;
	    		realizationRow.targets = rowContractTargets;
	    		realizationRow.premiumSales = participant.getContractRealization().getPurchaseFromSuppliersSumValue();
	    		realizationRow.bonus = participant.getContractRealization().getGrantedTotalDiscountValue();
	    		realizationRow.contractParticipantGuid=participant.getGuid();
	    		realizationRow.lastRequestDate=participant.getContractRealization().getLastRequestDateTime();
	    		
	    		// A planned detailed download takes priority over the date checks, so a row being
	    		// refreshed shows DURING_UPDATE even if its data is from today.
	    		if(contractSyncManager.isPlannedDownloadDetailedContractRealization(participant.getGuid()))
	    		{
	    			realizationRow.dataStatus= RowContractRealizationStatus.DURING_UPDATE;
	    		}
	    		else
	    		{
	    			// DateUtils.isToday compares against the device's current local day. A null
	    			// last request date falls through to OUT_OF_DATE.
	    			if(participant.getContractRealization().getLastRequestDateTime()!=null && DateUtils.isToday(participant.getContractRealization().getLastRequestDateTime().getTime()))
	    			{		    			
	    				realizationRow.dataStatus= RowContractRealizationStatus.CURRENT;
	    			}    		    			
	    			else
	    			{   				
	    				realizationRow.dataStatus=RowContractRealizationStatus.OUT_OF_DATE;
	    			}
	    		}
	    		
	    		unitedRealizations.add(realizationRow);
	    		}

    	return unitedRealizations;
	}
	
	/**
	 * The maximum starts at 0, so an empty list or all-negative potentials give 0. Each potential
	 * is truncated with intValue before the comparison, matching the truncation used for row
	 * potentials.
	 */
	double maxPotential(ArrayList<ContractParticipant>  contractParticipants)
	{
		double maxPotential = 0;
		for(ContractParticipant participant : contractParticipants)
		{   	
			maxPotential = Math.max(maxPotential, ContractTargetHelper.getPotentialForAllContractParticipants(participant).intValue());
		}
		return maxPotential;
		
	}
	
	/**
	 * Builds a fresh map from participant guid to a new ContractTargetHelper and replaces
	 * mContractTargetHelpers; when a guid repeats, only the helper created last is kept.
	 */
	void prepareContractTargetHelpers(ArrayList<ContractParticipant>  contractParticipants)
	{
		HashMap<String, ContractTargetHelper> map = new HashMap<String, ContractTargetHelper>();
		for(ContractParticipant contractParticipant :contractParticipants)
		{
			ContractTargetHelper helper = new ContractTargetHelper(contractParticipant.getGuid());
			map.put(contractParticipant.getGuid(), helper);
		}
		mContractTargetHelpers = map;
	}
}

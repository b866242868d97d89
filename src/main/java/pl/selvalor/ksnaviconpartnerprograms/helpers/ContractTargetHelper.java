/*
 * Works out sale targets scaled by a participation "potential". On construction it loads the
 * contract participant items for a guid and sums each item's months of participation, with a
 * default of 3 for a null or non-positive count, into mPotential. It also keeps each item's count
 * by guid. A target's money value or amount is then multiplied by either the total or a single
 * item's count. The static variants build a new helper from the participant's guid for each call.
 */
package pl.selvalor.ksnaviconpartnerprograms.helpers;

import java.util.ArrayList;
import java.util.HashMap;

import pl.selvalor.ksnaviconcommon.dao.ContractParticipantItemDAO;
import pl.selvalor.ksnaviconcommon.model.ContractParticipant;
import pl.selvalor.ksnaviconcommon.model.ContractParticipantItem;
import pl.selvalor.ksnaviconcommon.model.ContractTarget;

public class ContractTargetHelper
{
	/**
	 * Used both for items whose month count is null or not positive and for item guids missing
	 * from the map.
	 */
	public static final Integer DEFAULT_MONTHS_OF_PARTICIPATION_IN_CONTRACT_COUNT = 3;
	private ArrayList<ContractParticipantItem> mContractParticipantItems;
	private Integer mPotential = 0;
	/**
	 * Filled only by preparePotential, keyed by item guid; a duplicate guid keeps the count of the
	 * last such item, while the total still adds both.
	 */
	private HashMap<String, Integer> mContractParticipantItemPotentials;

	public ContractTargetHelper(String contractGuid)
	{
		mContractParticipantItems = getContractParticipantItems(contractGuid);
		preparePotential();
	}

	/**
	 * Builds a full helper, with its own item query, for each call; unlike the instance method, it
	 * has no null check on the target.
	 */
	public static Double getSaleMoneyValueForContractParticipantAndContractTarget(ContractParticipant contractParticipant,
																				  ContractTarget contractTarget)
	{
		return getPotentialForAllContractParticipants(contractParticipant) * contractTarget.getSaleMoneyValue();
	}

	public static Double getSaleAmountForContractParticipantAndContractTarget(ContractParticipant contractParticipant,
																			  ContractTarget contractTarget)
	{
		return getPotentialForAllContractParticipants(contractParticipant) * contractTarget.getSaleAmount();
	}

	/**
	 * Passes the participant's guid to the constructor as the contract guid for the item query.
	 */
	public static Integer getPotentialForAllContractParticipants(ContractParticipant contractParticipant)
	{
		return new ContractTargetHelper(contractParticipant.getGuid()).getPotentialForAllContractParticipants();
	}

	public Double getSaleMoneyValueForContractParticipantAndContractTarget(ContractTarget contractTarget)
	{
		if (contractTarget == null)
		{
			return 0.0;
		}
		// Example: items with 6, null and 0 months give 6 + 3 + 3 = 12, so a target money value of
		// 100.0 yields 1200.0.
		return getPotentialForAllContractParticipants().doubleValue() * contractTarget.getSaleMoneyValue();
	}

	public Double getSaleMoneyValueForContractParticipantItemAndContractTarget(ContractParticipantItem contractParticipantItem,
																				  ContractTarget contractTarget)
	{
		if(contractParticipantItem == null || contractTarget == null)
		{
			return 0.0;
		}
		// An item guid that is not in the map counts as 3 months, so a value of 50.0 gives 150.0.
		return getPotentialForContractParticipantItem(contractParticipantItem.getGuid()).doubleValue() * contractTarget.getSaleMoneyValue();
	}

	public Double getSaleAmountForContractParticipantAndContractTarget(ContractTarget contractTarget)
	{
		if (contractTarget == null)
		{
			return 0.0;
		}
		return getPotentialForAllContractParticipants().doubleValue() * contractTarget.getSaleAmount();
	}

	public Double getSaleAmountForContractParticipantItemAndContractTarget(ContractParticipantItem contractParticipantItem,
																				  ContractTarget contractTarget)
	{
		if(contractParticipantItem == null || contractTarget == null)
		{
			return 0.0;
		}
		return getPotentialForContractParticipantItem(contractParticipantItem.getGuid()).doubleValue() * contractTarget.getSaleAmount();
	}

	public Integer getPotentialForAllContractParticipants()
	{
		return mPotential;
	}

	private Integer getPotentialForContractParticipantItem(String contractParticipantItemGuid)
	{
		return mContractParticipantItemPotentials.containsKey(contractParticipantItemGuid) ?
				mContractParticipantItemPotentials.get(contractParticipantItemGuid) : DEFAULT_MONTHS_OF_PARTICIPATION_IN_CONTRACT_COUNT;
	}

	private void preparePotential()
	{
		mContractParticipantItemPotentials = new HashMap<>();
		Integer potential = 0;
		// With no items the total stays 0, so every total-based result becomes 0.0 while
		// item-based results use the default of 3.
		for(ContractParticipantItem item : mContractParticipantItems)
		{
			Integer count = getMonthsOfParticipationInContractCount(item);
			potential += count;
			mContractParticipantItemPotentials.put(item.getGuid(), count);
		}
		mPotential = potential;
	}

	private ArrayList<ContractParticipantItem> getContractParticipantItems(String contractGuid)
	{
		return new ContractParticipantItemDAO().getContractParticipantItemsWithItemList(contractGuid);
	}

	private Integer getMonthsOfParticipationInContractCount(ContractParticipantItem item)
	{
		// Only a positive count is used as it stands; null, 0 or negative counts become 3.
		return (item.getMonthsOfParticipationInContractCount() != null && item.getMonthsOfParticipationInContractCount() > 0) ?
				item.getMonthsOfParticipationInContractCount() : DEFAULT_MONTHS_OF_PARTICIPATION_IN_CONTRACT_COUNT;
	}
}

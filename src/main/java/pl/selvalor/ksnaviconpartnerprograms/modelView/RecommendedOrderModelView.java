/*
 * Builds the rows of a recommended order for one contract participant: a main order header, one
 * row per item of the participant's main realization target, then for each pharmacy a header
 * followed by its item rows. calculateRecommendedOrder reads the realization and targets through
 * the DAOs and derives each pharmacy's average daily sale. RecommendedOrderAmountHelper turns that
 * average into an amount, which is added into the matching main item row.
 * updateDaysOfSupplyAndWhereClause sets the inputs and recalculates. It and the row getter both
 * lock on this object, so a reader waits for a calculation to finish.
 */
package pl.selvalor.ksnaviconpartnerprograms.modelView;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import pl.selvalor.ksnaviconcommon.dao.ContractParticipantItemDAO;
import pl.selvalor.ksnaviconcommon.dao.ContractRealizationDAO;
import pl.selvalor.ksnaviconcommon.dao.ContractRealizationTargetDAO;
import pl.selvalor.ksnaviconcommon.dao.ContractRealizationTargetItemDAO;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.ContractParticipantItem;
import pl.selvalor.ksnaviconcommon.model.ContractRealization;
import pl.selvalor.ksnaviconcommon.model.ContractRealizationTarget;
import pl.selvalor.ksnaviconcommon.model.ContractRealizationTargetItem;
import pl.selvalor.ksnaviconcommon.model.Item;
import pl.selvalor.ksnaviconcommon.model.dictionary.ContractTargetType;
import pl.selvalor.ksnaviconpartnerprograms.helpers.RecommendedOrderAmountHelper;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowRecommendedOrderObject;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowRecommendedOrderType;

public class RecommendedOrderModelView implements RecommendedOrderInterface, Serializable 
{

	/**
	 * Used when updateDaysOfSupplyAndWhereClause gets null; with the guid-only constructor,
	 * mDaysOfSupply stays 0 until an update.
	 */
	public static final Integer DEFAULT_DAYS_OF_SUPPLY = 7;

	/**
	 * Stays empty after a calculation that finds no realization, no last request date or no main
	 * realization target.
	 */
	private ArrayList<RowRecommendedOrderObject> rows = new ArrayList<>();
	private String mContractParticipantGuid = "";
	private Integer mDaysOfSupply = 0;
	private RecommendedOrderAmountHelper mRecommendedOrderAmountHelper ;
	/**
	 * Filter passed to both target-item queries; null until an update supplies one.
	 */
	private String mWhereClause = null;

	public RecommendedOrderModelView(String mContractParticipantGuid) 
	{
		super();
		this.mContractParticipantGuid = mContractParticipantGuid;
		mRecommendedOrderAmountHelper = new RecommendedOrderAmountHelper();
	}

	public RecommendedOrderModelView(ArrayList<RowRecommendedOrderObject> rows, 
			String mContractParticipantGuid, Integer mDaysOfSupply,
			RecommendedOrderAmountHelper mRecommendedOrderAmountHelper, String mWhereClause) 
	{
		super();
		this.rows = rows;
		this.mContractParticipantGuid = mContractParticipantGuid;
		this.mDaysOfSupply = mDaysOfSupply;
		this.mRecommendedOrderAmountHelper = mRecommendedOrderAmountHelper;
		this.mWhereClause = mWhereClause;
	}

	/**
	 * Locks on this so the getter or another update cannot see a half-built list; the lock is
	 * reentrant, so the call from updateDaysOfSupplyAndWhereClause does not block itself.
	 */
	public void calculateRecommendedOrder()
	{
		synchronized(this)
		{
			rows = new ArrayList<>();
			ContractRealizationDAO contractRealizationDAO = new ContractRealizationDAO();
			ContractRealization contractRealization =  contractRealizationDAO.getContractRealizationWithAllDependenciesByContractParticipantGuid(mContractParticipantGuid);

			if(contractRealization!=null && contractRealization.getLastRequestDateTime() != null)
			{
				// Days from contract start to the last request, truncated, plus one: 9.5 days
				// gives 10. This divisor is measured to the last request date, not to the current
				// time.
				long diff = contractRealization.getLastRequestDateTime().getTime()-contractRealization.getContractHeader().getDateFrom().getTime();
				long daySinceStart  = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
				daySinceStart = daySinceStart+1;

				ContractRealizationTargetDAO contractRealizationTargetDAO = new ContractRealizationTargetDAO();
				ContractRealizationTarget contractRealizationTarget = contractRealizationTargetDAO.getContractRealizationTarget(contractRealization.getGuid(),ContractTargetType.MAIN.getCode());

				// Without a main target for the realization the method returns with the list still
				// empty, before the main header is added.
				if(contractRealizationTarget==null)
					return;

				ContractRealizationTargetItemDAO contractRealizationTargetItemDAO = new ContractRealizationTargetItemDAO();
				ArrayList<ContractRealizationTargetItem> myOwnContractRealizationTargetItems = contractRealizationTargetItemDAO.getContractRealizationTargetItems(contractRealizationTarget.getGuid(), mWhereClause);

				RowRecommendedOrderObject mainOrderRowObject = new RowRecommendedOrderObject(RowRecommendedOrderType.MainOrder);
				HashMap<String, RowRecommendedOrderObject> orderRowsRowsHashmap = new HashMap<>();

				rows.add(mainOrderRowObject);

				// Main item rows start at a recommended amount of 0 and are keyed by item guid so
				// that pharmacy amounts can be added to them later; a repeated guid leaves the map
				// pointing at the last such row.
				for(ContractRealizationTargetItem item : myOwnContractRealizationTargetItems)
				{
					RowRecommendedOrderObject orderRowRowObject = createRowForOrderItemType(0,item);
					orderRowsRowsHashmap.put(item.getItem().getGuid(),orderRowRowObject);
					rows.add(orderRowRowObject);
				}

				ContractParticipantItemDAO contractParticipantItemDAO = new ContractParticipantItemDAO();
				ArrayList<ContractParticipantItem> contractParticipantItems =  contractParticipantItemDAO.getContractParticipantItemsWithItemList(mContractParticipantGuid);

				for(ContractParticipantItem cpi : contractParticipantItems)
				{
					// Pharmacies whose customer has no guid get no rows at all.
					if(TextUtils.isEmpty(cpi.getCustomer().getGuid()))
						continue;

					// The first pharmacy with a customer guid also gives the main header its
					// customer and marks it as submittable.
					if(mainOrderRowObject.getCustomerGuid() == null && !TextUtils.isEmpty(cpi.getCustomer().getGuid()))
					{
						mainOrderRowObject.setCustomerGuid(cpi.getCustomerGuid());
						mainOrderRowObject.setCanSubmitOrder(true);
					}

					//Nagłówek apteki
					RowRecommendedOrderObject subOrderRowRowObject = new RowRecommendedOrderObject(RowRecommendedOrderType.SubOrder);
					subOrderRowRowObject.setCanSubmitOrder(!TextUtils.isEmpty(cpi.getCustomer().getGuid()));
					subOrderRowRowObject.setCustomerGuid(cpi.getCustomerGuid());
					String title = TextUtils.isEmpty(cpi.getCustomer().getFullName()) ? "b.d." : cpi.getCustomer().getFullName();
					subOrderRowRowObject.setTitle(title);
					Address address = cpi.getAddress();

					String zipCode = TextUtils.isEmpty(address.getZipCode()) ? "" : address.getZipCode();
					String city = TextUtils.isEmpty(address.getCity()) ? "" : address.getCity();
					String street = TextUtils.isEmpty(address.getStreet()) ? "" : address.getStreet();
					String flatNumber = TextUtils.isEmpty(address.getFlatNumber()) ? "" : address.getFlatNumber();

					// The subtitle is zip code and city, a comma, then street and flat number,
					// with empty parts left blank; when all four are empty it is "b.d.", as for a
					// missing title.
					String subtitle = (TextUtils.isEmpty(zipCode) && TextUtils.isEmpty(city) &&
							TextUtils.isEmpty(street) && TextUtils.isEmpty(flatNumber)) ? "b.d." : String.format("%s %s, %s %s",zipCode, city, street, flatNumber);

					subOrderRowRowObject.setSubtitle(subtitle);
					// The pharmacy header is added before its target is looked up, so a pharmacy
					// without a main target still shows a header with no item rows.
					rows.add(subOrderRowRowObject);

					//Pobieramy realizacje tej apteki
					contractRealizationTarget = contractRealizationTargetDAO.getContractRealizationTargetByContractParticipantItemGuidAndTargetType(cpi.getGuid(), ContractTargetType.MAIN.getCode());
					if(contractRealizationTarget== null)
						continue;

					myOwnContractRealizationTargetItems = contractRealizationTargetItemDAO.getContractRealizationTargetItems(contractRealizationTarget.getGuid(),mWhereClause);

					//Pobieramy realizację danej apteki dla produktu
					for(ContractRealizationTargetItem item : myOwnContractRealizationTargetItems)
					{
						// Average daily sale rounds up: 25 realized over 10 days gives ceil(2.5) =
						// 3. The helper then turns the days of supply, the stock amount and this
						// average into the recommended amount.
						Integer averangeDaySales = (int) Math.ceil(item.getRealizedValue().doubleValue()/(double)daySinceStart);
						Integer recommendedAmount = mRecommendedOrderAmountHelper.amountForDaysOfSupplyAndWarehouseStateAndAverangeSalesPerDay(mDaysOfSupply, item.getStateAmount(), averangeDaySales).intValue();

						//Dodajemy wiersz
						RowRecommendedOrderObject orderRowRowObject = createRowForOrderItemType(recommendedAmount,item);
						RowRecommendedOrderObject mainOrderItemRow = orderRowsRowsHashmap.get(item.getItem().getGuid());
						// Only items that also appear in the participant's main target get a
						// pharmacy row. Each such row's amount is added to the main item row, so
						// amounts of 4 and 6 from two pharmacies give 10.
						if(mainOrderItemRow != null)
						{
							int mainOrderRecommendedAmount = mainOrderItemRow.getRecommendedAmount() != null ? mainOrderItemRow.getRecommendedAmount() : 0;
							int subOrderRecommendedAmount = orderRowRowObject.getRecommendedAmount() != null ? orderRowRowObject.getRecommendedAmount() : 0;
							mainOrderItemRow.setRecommendedAmount(mainOrderRecommendedAmount+subOrderRecommendedAmount);
							rows.add(orderRowRowObject);
						}
					}
				}
			}			
		}
	}

	/**
	 * Item row: the name is the title and "form dose package" is the subtitle; sales and stock
	 * come from the target item.
	 */
	RowRecommendedOrderObject createRowForOrderItemType(Integer recommendedAmount, ContractRealizationTargetItem contractRealizationTargetItem)
	{
		RowRecommendedOrderObject orderRowRowObject = new RowRecommendedOrderObject(RowRecommendedOrderType.OrderItem);
		Item item = contractRealizationTargetItem.getItem();

		orderRowRowObject.setTitle(item.getName());

		String subtitle = item.getForm() + " " + item.getDose() + " " + item.getPackageItem();
		orderRowRowObject.setSubtitle(subtitle);
		// The realized value is truncated to an int for the sale column.
		orderRowRowObject.setSale(contractRealizationTargetItem.getRealizedValue().intValue());
		orderRowRowObject.setWarehouseState(contractRealizationTargetItem.getStateAmount());
		orderRowRowObject.setRecommendedAmount(recommendedAmount);
		orderRowRowObject.setItemGuid(item.getGuid());

		return orderRowRowObject;
	}

	@Override
	public void updateDaysOfSupplyAndWhereClause(Integer daysOfSupply, String whereClause) 
	{
		synchronized(this)
		{
			// A null days-of-supply falls back to DEFAULT_DAYS_OF_SUPPLY, while a null where
			// clause stays null. The rows are then rebuilt under the same lock, so readers never
			// see inputs and rows out of step.
			mDaysOfSupply = (daysOfSupply != null) ? daysOfSupply : DEFAULT_DAYS_OF_SUPPLY;
			mWhereClause = whereClause;
			calculateRecommendedOrder();
		}
	}

	@Override
	public synchronized ArrayList<RowRecommendedOrderObject> getRowRecommendedOrderObjects() {
		// Returns the current list, once a calculation under way on another loader's thread has
		// filled it. A later calculation assigns a new list rather than clearing this one.
		return rows;
	}
}

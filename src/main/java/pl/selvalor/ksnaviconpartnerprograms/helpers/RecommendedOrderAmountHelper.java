package pl.selvalor.ksnaviconpartnerprograms.helpers;

import java.io.Serializable;

public class RecommendedOrderAmountHelper implements Serializable
{
	private static final Double RATE_OF_PURCHASE_FOR_HALF_OF_SALES = 1.2;
	private static final Double RATE_OF_PURCHASE_FOR_ALL_SALES = 1.5;
	private static final Integer DEFAULT_AMOUNT_FOR_ORDER = 20;

	/**
	 * Wylicza ilość na zamówienie na podstawie liczby dni zapasu, stanu w hurtowni i średniej sprzedaży dziennej.
	 */
	public Integer amountForDaysOfSupplyAndWarehouseStateAndAverangeSalesPerDay(Integer daysOfSupply, Integer warehouseState, Integer averageSalesPerDay)
	{
		// All three arguments must be non-null because they are unboxed. No stock and no sales
		// gives a fixed 20.
		if(warehouseState == 0 && averageSalesPerDay == 0)
		{
			return DEFAULT_AMOUNT_FOR_ORDER;
		}
		else if(warehouseState == 0 && averageSalesPerDay > 0)
		{
			// Example: 10 days × 3 per day = 30, times 1.5 = 45.
			Integer demandForSales = daysOfSupply * averageSalesPerDay;
			//Wie ile musimy uzupelnić by pokryc zapotrzebowanie
			Integer valueToPurchaseForWarehouse = (int)Math.ceil(demandForSales) - warehouseState;
			//Bezpiecznie kupujemy minimalnie 50% więcej zapasu
			return (int)Math.ceil(RATE_OF_PURCHASE_FOR_ALL_SALES * valueToPurchaseForWarehouse);
		}

		else if (Math.ceil(daysOfSupply * averageSalesPerDay - warehouseState) < 0)
		{
			// Stock exceeds demand, so nothing is ordered.
			return 0;
		}

		else if (warehouseState > (int)Math.ceil((daysOfSupply * averageSalesPerDay)*0.5))
		{
				// Stock above half of demand buys just the gap: demand 30, stock 20 gives 10.
				return  (int)Math.ceil((daysOfSupply * averageSalesPerDay) - warehouseState);
		}

		else
		{
			// Stock at or below half: demand 30, stock 10 gives 20 × 1.2 = 24.
			Integer demandForSales = daysOfSupply * averageSalesPerDay;
			//Wie ile musimy uzupelnić by pokryc zapotrzebowanie
			Integer valueToPurchaseForWarehouse = (int)Math.ceil(demandForSales) - warehouseState;
			//Bezpiecznie kupujemy minimalnie 20% więcej zapasu
			return (int)Math.ceil(RATE_OF_PURCHASE_FOR_HALF_OF_SALES * valueToPurchaseForWarehouse);
		}
	}

}

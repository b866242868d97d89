package pl.selvalor.ksnaviconpartnerprograms.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recommended amount for an item from days of supply, wholesaler stock and daily sales. */
@RunWith(RobolectricTestRunner.class)
public class RecommendedOrderAmountHelperTest {

    private final RecommendedOrderAmountHelper helper = new RecommendedOrderAmountHelper();

    private int amount(int daysOfSupply, int stock, int dailySales) {
        return helper.amountForDaysOfSupplyAndWarehouseStateAndAverangeSalesPerDay(daysOfSupply, stock, dailySales);
    }

    @Test
    public void amountFollowsTheStockAgainstTheDemandOfTheSupplyDays() {
        // nothing known about the item: the fixed starting amount
        assertEquals(20, amount(7, 0, 0));
        // empty stock: the whole demand (10 days x 3) and half again
        assertEquals(45, amount(10, 0, 3));
        // stock above the demand: nothing to order
        assertEquals(0, amount(10, 40, 3));
        // stock above half the demand: just the gap
        assertEquals(10, amount(10, 20, 3));
        // stock at half the demand or less: the gap and a fifth again
        assertEquals(18, amount(10, 15, 3));
        assertEquals(24, amount(10, 10, 3));
        // stock exactly covering the demand
        assertEquals(0, amount(10, 30, 3));
    }
}

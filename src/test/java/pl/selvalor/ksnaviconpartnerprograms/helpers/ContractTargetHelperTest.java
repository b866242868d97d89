/*
 * Checks ContractTargetHelper's goals for a participant's pharmacies by storing three items with
 * 6, unset and 0 months. The expected numbers treat both unset and zero as three months, so the
 * participant's potential is 6 + 3 + 3 = 12. A target of 100 money and 10 amount therefore gives
 * the participant 1200 and 120. Per pharmacy it gives 6 × 100 = 600 for the six-month one and 3 ×
 * 10 = 30 for the unset one.
 */
package pl.selvalor.ksnaviconpartnerprograms.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.selvalor.ksnaviconcommon.dao.ContractParticipantItemDAO;
import pl.selvalor.ksnaviconcommon.model.ContractParticipantItem;
import pl.selvalor.ksnaviconcommon.model.ContractTarget;

/** Goals of a participant's pharmacies: the target scaled by each pharmacy's months in the contract. */
@RunWith(RobolectricTestRunner.class)
public class ContractTargetHelperTest {

    private static final String PARTICIPANT = "0A0B0C0D-0E0F-5011-8213-141516171819";

    /**
     * Each call stores a new item with a fresh guid under PARTICIPANT, so all three belong to the
     * same participant.
     */
    private static ContractParticipantItem pharmacy(String customerGuid, Integer months) {
        ContractParticipantItem item = new ContractParticipantItem();
        item.setNewGuid();
        item.setContractParticipantGuid(PARTICIPANT);
        item.setCustomerGuid(customerGuid);
        item.setMonthsOfParticipationInContractCount(months);
        new ContractParticipantItemDAO().insertObject(item);
        return item;
    }

    @Test
    public void goalsScaleTheTargetByMonthsOfParticipationWithThreeForUnsetOnes() {
        ContractParticipantItem sixMonths = pharmacy("C1", 6);
        ContractParticipantItem unset = pharmacy("C2", null);
        // Zero months counts like an unset value: a potential of 12 only adds up as 6 + 3 + 3.
        pharmacy("C3", 0);
        ContractTarget target = new ContractTarget();
        target.setSaleMoneyValue(100.0);
        target.setSaleAmount(10.0);

        // The helper is created only after all three items are stored.
        ContractTargetHelper helper = new ContractTargetHelper(PARTICIPANT);

        assertEquals(12, helper.getPotentialForAllContractParticipants().intValue());
        assertEquals(1200.0, helper.getSaleMoneyValueForContractParticipantAndContractTarget(target), 0.001);
        assertEquals(120.0, helper.getSaleAmountForContractParticipantAndContractTarget(target), 0.001);
        assertEquals(600.0, helper.getSaleMoneyValueForContractParticipantItemAndContractTarget(sixMonths, target), 0.001);
        assertEquals(30.0, helper.getSaleAmountForContractParticipantItemAndContractTarget(unset, target), 0.001);
        // a pharmacy of another participant counts with the default months
        ContractParticipantItem other = new ContractParticipantItem();
        other.setNewGuid();
        // This item is neither stored nor linked to the participant, yet it still gets 3 × 100 =
        // 300.
        assertEquals(300.0, helper.getSaleMoneyValueForContractParticipantItemAndContractTarget(other, target), 0.001);
        // no target: no goal
        assertEquals(0.0, helper.getSaleMoneyValueForContractParticipantItemAndContractTarget(sixMonths, null), 0.001);
    }
}

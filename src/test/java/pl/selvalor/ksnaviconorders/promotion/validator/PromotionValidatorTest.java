/*
 * Checks PromotionValidator on promotions built in memory from small factory helpers, comparing
 * success and the error codes of IPromotionValidatorReason. Each promotion holds two items, ITEM_A
 * and ITEM_B, priced at 10 each, for an order of CLIENT, and the tests vary only the quantities.
 * The validator is called in two ways. validate(promotion) does the whole check in one step.
 * Alternatively, validateInitial gives a PromotionValidationResult that validate(result,
 * promotion), getVariantsToApply, getAcceptedAmountForItem and getActionsForItem then all take,
 * together with the applied variants. Conditions are held by reference in their variants, so a
 * setter called after the header is built changes the next validation.
 */
package pl.selvalor.ksnaviconorders.promotion.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import pl.selvalor.ksnaviconcommon.model.Order;
import pl.selvalor.ksnaviconcommon.model.Promotion;
import pl.selvalor.ksnaviconcommon.model.PromotionAction;
import pl.selvalor.ksnaviconcommon.model.PromotionCondition;
import pl.selvalor.ksnaviconcommon.model.PromotionHeader;
import pl.selvalor.ksnaviconcommon.model.PromotionItem;
import pl.selvalor.ksnaviconcommon.model.PromotionVariant;
import pl.selvalor.ksnaviconcommon.object.ItemHolder;

/**
 * The promotion rules the order screens rest on: header checks, condition codes with their
 * reasons, variants (AND / OR, which one applies) and the discounts an item gets.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionValidatorTest {

    /**
     * Client guid put on every order; the customer conditions compare their customer guid against
     * it.
     */
    private static final String CLIENT = "CLIENT-1";
    private static final String ITEM_A = "ITEM-A";
    private static final String ITEM_B = "ITEM-B";

    private static PromotionHeader header(PromotionVariant... variants) {
        PromotionHeader header = new PromotionHeader();
        header.setName("Promocja");
        header.setStatusCode("published");
        // -1 is the "no stored reason" value, so validate checks status and dates itself, as the
        // first test shows.
        header.setInitialInactiveReason(-1);
        // Wrapped in an ArrayList so that the header gets a list of its own rather than the
        // fixed-size view from Arrays.asList.
        header.setPromotionVariantList(new ArrayList<>(Arrays.asList(variants)));
        return header;
    }

    private static PromotionVariant variant(String operator, int position, PromotionCondition... conditions) {
        PromotionVariant variant = new PromotionVariant();
        // A random guid per variant lets a test look up its outcome through
        // getVariantResult(guid).
        variant.setGuid(UUID.randomUUID().toString());
        variant.setLogicalOperatorCode(operator);
        variant.setPosition(position);
        variant.setConditionList(new ArrayList<>(Arrays.asList(conditions)));
        variant.setActionList(new ArrayList<PromotionAction>());
        return variant;
    }

    private static PromotionCondition condition(String code, String... itemGuids) {
        PromotionCondition condition = new PromotionCondition();
        condition.setGuid(UUID.randomUUID().toString());
        condition.setPromotionConditionTypeCode(code);
        ArrayList<ItemHolder> holders = new ArrayList<>();
        for (String guid : itemGuids) {
            // The second ItemHolder argument, 1 here, is the per-item amount that the package test
            // replaces with 2 and 3.
            holders.add(new ItemHolder(guid, 1, null));
        }
        condition.setItemList(holders);
        return condition;
    }

    private static PromotionAction action(String typeCode, double percent, PromotionCondition condition) {
        PromotionAction action = new PromotionAction();
        action.setActionTypeCode(typeCode);
        action.setDefaultDecimalValue(percent);
        // The action is linked to its condition only by guid; getActionsForItem uses that link to
        // decide which item gets the action.
        action.setPromotionConditionGuid(condition.getGuid());
        action.setItemList(new ArrayList<ItemHolder>());
        return action;
    }

    /**
     * A new Order on each call, so the same header can be validated again with other quantities.
     */
    private static Promotion promotion(PromotionHeader header, int quantityA, int quantityB) {
        Order order = new Order();
        order.setClientGuid(CLIENT);
        Promotion promotion = new Promotion(header, order);
        ArrayList<PromotionItem> items = new ArrayList<>();
        items.add(item(ITEM_A, quantityA));
        items.add(item(ITEM_B, quantityB));
        promotion.setPromotionItems(items);
        return promotion;
    }

    private static PromotionItem item(String guid, int quantity) {
        PromotionItem item = new PromotionItem();
        item.setItemGuid(guid);
        // A price of 10 makes an item's value 10 times its quantity. For example, 2 of ITEM_A is
        // worth 20.
        item.setPrice(10.0);
        item.setQuantity(quantity);
        return item;
    }

    @Test
    public void headerWithoutStoredReasonIsCheckedForStatusAndDates() {
        PromotionHeader header = header(variant("AND", 1, condition("itemgroupqantity", ITEM_A)));

        // With the stored reason at -1, a draft status fails before any condition is looked at.
        header.setStatusCode("draft");
        ValidationResult result = new PromotionValidator().validate(promotion(header, 1, 0));
        assertFalse(result.isSuccess());
        assertEquals(IPromotionValidatorReason.INACTIVE_REASON_NOT_PUBLISHED, result.getErrCode());

        header.setStatusCode("published");
        // 3 days in milliseconds is 259,200,000, so dateTo lies in the past and the date range
        // check fails.
        header.setDateTo(new Date(System.currentTimeMillis() - 3L * 24 * 3600 * 1000));
        result = new PromotionValidator().validate(promotion(header, 1, 0));
        assertEquals(IPromotionValidatorReason.INACTIVE_REASON_DATE_RANGE, result.getErrCode());

        // a stored reason of 0 skips the header checks
        header.setInitialInactiveReason(IPromotionValidatorReason.INACTIVE_REASON_NONE);
        // This is the same condition object the header holds, so setting its lower bound to 1 lets
        // a quantity of 1 of ITEM_A meet it.
        PromotionCondition quantity = header.getPromotionVariantList().get(0).getConditionList().get(0);
        quantity.setDecimalValueFrom(1);
        assertTrue(new PromotionValidator().validate(promotion(header, 1, 0)).isSuccess());
    }

    @Test
    public void quantityConditionTakesRangeMultiplicityAndRequiredItems() {
        PromotionCondition quantity = condition("itemgroupqantity", ITEM_A, ITEM_B);
        quantity.setDecimalValueFrom(5);
        quantity.setDecimalValueTo(20);
        // Two overloads: the boolean turns multiplicity on, and the int sets its step to 4.
        quantity.setMultiplicity(true);
        quantity.setMultiplicity(4);
        PromotionHeader header = header(variant("AND", 1, quantity));

        // 5 rounds up to 8; the sum must be a multiple of 4 below 20
        assertTrue(new PromotionValidator().validate(promotion(header, 8, 4)).isSuccess());
        // 4 + 2 = 6, below the rounded minimum of 8.
        ValidationResult tooFew = new PromotionValidator().validate(promotion(header, 4, 2));
        assertFalse(tooFew.isSuccess());
        assertEquals(IPromotionValidatorReason.INACTIVE_REASON_ITEM_GROUP_QUANTITY, tooFew.getErrCode());
        // 6 + 4 = 10 lies inside the range but is not a multiple of 4.
        assertFalse(new PromotionValidator().validate(promotion(header, 6, 4)).isSuccess());
        // 16 + 4 = 20 is a multiple of 4 but not below the upper bound of 20.
        assertFalse(new PromotionValidator().validate(promotion(header, 16, 4)).isSuccess());

        quantity.setRequired(true);
        // 12 + 0 meets the range and the multiple, but a required condition also needs ITEM_B to
        // be ordered.
        assertFalse(new PromotionValidator().validate(promotion(header, 12, 0)).isSuccess());
    }

    @Test
    public void packageConditionAcceptsWholePackages() {
        PromotionCondition packages = condition("packageqantity");
        packages.setItemList(new ArrayList<>(Arrays.asList(new ItemHolder(ITEM_A, 2, null), new ItemHolder(ITEM_B, 3, null))));
        packages.setDecimalValueFrom(1);
        PromotionVariant variant = variant("AND", 1, packages);
        Promotion promotion = promotion(header(variant), 7, 10);

        PromotionValidator validator = new PromotionValidator();
        PromotionValidationResult valid = validator.validateInitial(promotion);
        assertTrue(validator.validate(valid, promotion).isSuccess());
        // getVariantsToApply takes the result of validateInitial, and the accepted amounts below
        // are read for those variants.
        List<PromotionVariant> applied = validator.getVariantsToApply(valid, promotion);
        // 7/2 and 10/3 make 3 whole packages
        assertEquals(6, validator.getAcceptedAmountForItem(valid, applied, ITEM_A));
        assertEquals(9, validator.getAcceptedAmountForItem(valid, applied, ITEM_B));

        // with multiplicity 3, six whole packages are all accepted
        packages.setMultiplicity(true);
        packages.setMultiplicity(3);
        promotion = promotion(header(variant), 12, 18);
        valid = validator.validateInitial(promotion);
        assertTrue(validator.validate(valid, promotion).isSuccess());
        applied = validator.getVariantsToApply(valid, promotion);
        assertEquals(12, validator.getAcceptedAmountForItem(valid, applied, ITEM_A));
        assertEquals(18, validator.getAcceptedAmountForItem(valid, applied, ITEM_B));

        // With 0 of ITEM_B not even one whole package can be made, so the minimum of 1 fails.
        ValidationResult missing = validator.validate(promotion(header(variant), 7, 0));
        assertEquals(IPromotionValidatorReason.INACTIVE_REASON_PACKAGE_QUANTITY, missing.getErrCode());
    }

    @Test
    public void entryConditionsHonourNegationExceptStandard() {
        PromotionCondition customer = condition("customer");
        customer.setCustomerGuid(CLIENT);
        PromotionCondition other = condition("customer");
        other.setCustomerGuid("SOMEONE-ELSE");
        // Quantities are 0 because customer and standard conditions do not look at items.
        assertTrue(new PromotionValidator().validate(promotion(header(variant("AND", 1, customer)), 0, 0)).isSuccess());
        ValidationResult wrongCustomer = new PromotionValidator().validate(promotion(header(variant("AND", 1, other)), 0, 0));
        assertEquals(IPromotionValidatorReason.INACTIVE_REASON_CUSTOMER, wrongCustomer.getErrCode());

        other.setNegation(true);
        // Negation turns the customer mismatch into a pass.
        assertTrue(new PromotionValidator().validate(promotion(header(variant("AND", 1, other)), 0, 0)).isSuccess());

        PromotionCondition standard = condition("standard");
        standard.setNegation(true);
        // On a standard condition negation does not flip the outcome; it fails with the standard
        // reason.
        assertEquals(IPromotionValidatorReason.INACTIVE_REASON_STANDARD, new PromotionValidator().validate(promotion(header(variant("AND", 1, standard)), 0, 0)).getErrCode());
    }

    @Test
    public void variantsCombineConditionsAndTheHighestPassingOneApplies() {
        PromotionCondition smallA = condition("itemquantity", ITEM_A);
        smallA.setDecimalValueFrom(1);
        PromotionCondition bigB = condition("itemquantity", ITEM_B);
        bigB.setDecimalValueFrom(10);
        PromotionCondition smallA2 = condition("itemquantity", ITEM_A);
        smallA2.setDecimalValueFrom(1);
        PromotionCondition bigB2 = condition("itemquantity", ITEM_B);
        bigB2.setDecimalValueFrom(10);

        // Each variant has its own condition objects, and so its own guids, although the bounds
        // are the same.
        PromotionVariant and = variant("AND", 2, smallA, bigB);
        PromotionVariant or = variant("OR", 1, smallA2, bigB2);
        // With 3 and 2, ITEM_A ≥ 1 holds and ITEM_B ≥ 10 fails. The AND variant therefore fails
        // and the OR variant passes.
        Promotion promotion = promotion(header(and, or), 3, 2);

        PromotionValidator validator = new PromotionValidator();
        PromotionValidationResult valid = validator.validateInitial(promotion);
        assertTrue(validator.validate(valid, promotion).isSuccess());
        assertFalse(valid.getVariantResult(and.getGuid()).isSuccess());
        assertEquals(IPromotionValidatorReason.INACTIVE_REASON_ITEM_QUANTITY, valid.getVariantResult(and.getGuid()).getErrCode());
        assertTrue(valid.getVariantResult(or.getGuid()).isSuccess());
        assertEquals(Arrays.asList(or), validator.getVariantsToApply(valid, promotion));

        // with both variants met the one at the higher position applies
        promotion = promotion(header(and, or), 3, 12);
        valid = validator.validateInitial(promotion);
        assertTrue(validator.validate(valid, promotion).isSuccess());
        assertEquals(Arrays.asList(and), validator.getVariantsToApply(valid, promotion));

        // no variant met: the first failing variant's reason
        promotion = promotion(header(and, or), 0, 2);
        assertEquals(IPromotionValidatorReason.INACTIVE_REASON_ITEM_QUANTITY, validator.validate(promotion).getErrCode());
    }

    @Test
    public void driverConditionsAcceptEachItemsOwnAmountRequireEveryItemAndGiveTheirReason() {
        PromotionCondition drivers = condition("drivergroupquantity", ITEM_A, ITEM_B);
        drivers.setDecimalValueFrom(1);
        PromotionVariant variant = variant("AND", 1, drivers);
        Promotion promotion = promotion(header(variant), 2, 3);

        PromotionValidator validator = new PromotionValidator();
        PromotionValidationResult valid = validator.validateInitial(promotion);
        assertTrue(validator.validate(valid, promotion).isSuccess());
        List<PromotionVariant> applied = validator.getVariantsToApply(valid, promotion);
        // Each driver item keeps its whole ordered amount: 2 for ITEM_A and 3 for ITEM_B.
        assertEquals(2, validator.getAcceptedAmountForItem(valid, applied, ITEM_A));
        assertEquals(3, validator.getAcceptedAmountForItem(valid, applied, ITEM_B));

        // required: an item of the group left unordered fails the condition
        drivers.setRequired(true);
        // With 3 and 0, ITEM_B is unordered, so the required group fails.
        assertEquals(IPromotionValidatorReason.INACTIVE_REASON_DRIVER_GROUP_QUANTITY, validator.validate(promotion(header(variant), 3, 0)).getErrCode());

        // a driver item value below its threshold gives the item value reason
        PromotionCondition driverValue = condition("driveritemvalue", ITEM_A);
        driverValue.setMoneyValueFrom(100);
        // 2 × 10 = 20 is below the money threshold of 100.
        assertEquals(IPromotionValidatorReason.INACTIVE_REASON_DRIVER_ITEM_VALUE, validator.validate(promotion(header(variant("AND", 1, driverValue)), 2, 0)).getErrCode());
    }

    @Test
    public void itemGetsTheActionsOfItsConditionBasicDiscountFirst() {
        PromotionCondition onA = condition("itemquantity", ITEM_A);
        onA.setDecimalValueFrom(2);
        PromotionCondition onB = condition("itemquantity", ITEM_B);
        onB.setDecimalValueFrom(2);
        PromotionVariant variant = variant("OR", 1, onA, onB);
        PromotionAction additional = action("additionalpercentdiscount", 2, onA);
        PromotionAction basic = action("percentdiscount", 10, onA);
        PromotionAction onlyIfB = action("actioncondition", 5, onB);
        // The list order here is additional, basic, then the ITEM_B action; the result below must
        // come back reordered.
        variant.setActionList(new ArrayList<>(Arrays.asList(additional, basic, onlyIfB)));
        // 4 of ITEM_A meets onA, which needs at least 2; 0 of ITEM_B leaves onB unmet, but the OR
        // variant still passes.
        Promotion promotion = promotion(header(variant), 4, 0);

        PromotionValidator validator = new PromotionValidator();
        PromotionValidationResult valid = validator.validateInitial(promotion);
        assertTrue(validator.validate(valid, promotion).isSuccess());
        List<PromotionVariant> applied = validator.getVariantsToApply(valid, promotion);
        // The percentdiscount action comes before the additional one, whatever their order in the
        // action list.
        assertEquals(Arrays.asList(basic, additional), validator.getActionsForItem(valid, applied, ITEM_A));
        // the action of an unmet condition does not count
        assertTrue(validator.getActionsForItem(valid, applied, ITEM_B).isEmpty());
    }
}

package pl.selvalor.ksnaviconorders.promotion;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Calendar;

import pl.selvalor.ksnaviconcommon.dao.CategoryDAO;
import pl.selvalor.ksnaviconcommon.dao.GroupDAO;
import pl.selvalor.ksnaviconcommon.dao.OrderDAO;
import pl.selvalor.ksnaviconcommon.dao.PromotionHeaderDAO;
import pl.selvalor.ksnaviconcommon.dao.UserInformationDAO;
import pl.selvalor.ksnaviconcommon.list.ObjectListLoader;
import pl.selvalor.ksnaviconcommon.model.PromotionCondition;
import pl.selvalor.ksnaviconcommon.model.PromotionHeader;
import pl.selvalor.ksnaviconcommon.model.PromotionVariant;

/**
 * Class responsible for loading PromotionHeader list from database.
 */
public class PromotionListLoader extends ObjectListLoader<PromotionHeader> {

    /**
     * Bundle keys read by the constructor. A missing key or a null bundle leaves the matching guid
     * null, and that null reaches the DAO calls and comparisons.
     */
    public static final String CUSTOMER_GUID = "customerGuid";
    public static final String SUPPLIER_GUID = "supplierGuid";
    public static final String ORDER_GUID = "orderGuid";

    private PromotionCondition mCurrentCondition;
    private String mCustomerGuid;
    private String mSupplierGuid;
    private String mOrderGuid;
    private ArrayList<PromotionHeader> mPromotionHeaderList;

    public PromotionListLoader(Context context, Bundle bundle) {
        super(context);

        if (bundle != null) {
            mCustomerGuid = bundle.getString(CUSTOMER_GUID);
            mSupplierGuid = bundle.getString(SUPPLIER_GUID);
            mOrderGuid = bundle.getString(ORDER_GUID);
        }
    }

    /**
     * Runs off the main thread. Each evaluated condition may run its own database query here.
     */
    @Override
    public ArrayList<PromotionHeader> loadInBackground() {
        // Load from database header and promotion details
        mPromotionHeaderList = new PromotionHeaderDAO().getPromotionHeadersForValidation(mCustomerGuid, mOrderGuid);

        // Check all conditions
        validatePromotions();

        return mPromotionHeaderList;
    }

    /**
     * Evaluates the variant conditions of every prefilled promotion and updates its
     * <b>isPrefilled</b> flag with the result. A negated condition inverts its own result.
     */
    private void validatePromotions() {
        // Only prefilled headers are evaluated, and their flag is overwritten in place. Headers
        // that are not prefilled stay unavailable.
        for (PromotionHeader promotionHeader : mPromotionHeaderList) {
            // Checks if promotion was selected
            if (!promotionHeader.isPrefilled()) {
                continue;
            }
            // status is written only when a variant stops early, and it is not reset between
            // variants. result is reset for each variant and holds the last evaluated condition,
            // after negation.
            boolean status = false;
            boolean result = false;
            for (PromotionVariant promotionVariant : promotionHeader.getPromotionVariantList()) {
                ArrayList<PromotionCondition> conditionList = promotionVariant.getConditionList();
                String logicSymbol = promotionVariant.getLogicalOperatorCode();
                int i = 0;
                result = false;
                // Checks all conditions from conditionList
                for (PromotionCondition condition : conditionList) {
                    // The previous condition's result decides whether to stop before the next one
                    // is evaluated. With OR on [false, true], no early stop happens and result
                    // ends true. A code other than "OR" or "AND" never stops early, so only the
                    // last condition counts. A null operator code throws as soon as a second
                    // condition is checked.
                    if (i > 0) {
                        // Optimisation for "OR"
                        if (result && logicSymbol.equals("OR")) {
                            status = true;
                            break;
                        }
                        // Optimisation for "AND"
                        if (!result && logicSymbol.equals("AND")) {
                            status = false;
                            break;
                        }
                    }
                    i++;

                    // Check single condition
                    mCurrentCondition = condition;
                    String currentPromotionConditionTypeCode = condition.getPromotionConditionTypeCode();
                    // Execute the appropriate method
                    switch (currentPromotionConditionTypeCode) {
                    case "position": {
                        result = isPosition();
                        break;
                    }
                    case "customer": {
                        result = isCustomerChoosed();
                        break;
                    }
                    case "supplier": {
                        result = isSupplierChoosed();
                        break;
                    }
                    case "customergroup": {
                        result = isCustomerInGroup();
                        break;
                    }
                    case "suppliergroup": {
                        result = isSupplierInGroup();
                        break;
                    }
                    case "selecteddays": {
                        result = isSelectedDay();
                        break;
                    }
                    case "customercategory": {
                        result = customerHasCategory();
                        break;
                    }
                    case "chainpos": {
                        result = isChainCustomer();
                        break;
                    }
                    // An unknown type code counts as satisfied, so a negated unknown code yields
                    // false.
                    default: {
                        result = true;
                    }
                    }
                    // Is negation used?
                    if (mCurrentCondition.isNegation()) {
                        result = !result;
                    }
                }
                // One satisfied variant is enough, so later variants are not evaluated
                if (result) {
                    break;
                }
            }
            // The net effect is prefilled = status || result. With no variants, or only empty
            // condition lists, both stay false and the promotion is cleared.
            if (status || (!status && result)) {
                // At least one valid case occurred
                promotionHeader.setPrefilled(true);
            } else if (!status) {
                // No condition was satisfied, so prefilled is set to false
                promotionHeader.setPrefilled(false);
            }
        }
    }

    /**
     * Checks if the order's customer has the category from the promotion condition.
     */
    private boolean customerHasCategory() {
        String customerCategoryGuid = mCurrentCondition.getCustomerCategoryGuid();
        return new CategoryDAO().customerHasCategory(mCustomerGuid, customerCategoryGuid);
    }

    /**
     * Compares supplier's group to group from promotion.
     */
    private boolean isSupplierInGroup() {
        String groupGuid = mCurrentCondition.getGroupGuid();
        // The supplier guid goes through the same group query that isCustomerInGroup uses.
        return new GroupDAO().isCustomerInGroup(mSupplierGuid, groupGuid);
    }

    /**
     * Compares customer's group to group from promotion.
     */
    private boolean isCustomerInGroup() {
        String groupGuid = mCurrentCondition.getGroupGuid();
        return new GroupDAO().isCustomerInGroup(mCustomerGuid, groupGuid);
    }

    /**
     * Compares supplier to promotion supplier.
     */
    private boolean isSupplierChoosed() {
        // The condition stores the promotion's supplier in its customer guid field. That field
        // must be non-null. A null mSupplierGuid gives false.
        if (mCurrentCondition.getCustomerGuid().equals(mSupplierGuid)) {
            return true;
        }

        return false;
    }

    /**
     * Compares customer to promotion customer.
     */
    private boolean isCustomerChoosed() {
        // The condition's customer guid must be non-null. A null mCustomerGuid gives false.
        if (mCurrentCondition.getCustomerGuid().equals(mCustomerGuid)) {
            return true;
        }

        return false;
    }

    /**
     * Checks if current day of the week is same as promotion day.
     */
    private boolean isSelectedDay() {
        // This uses the device's default calendar and time zone at load time. The day flags are
        // alternatives, so any single match is enough.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (mCurrentCondition.isMonday() && today == Calendar.MONDAY) {
            return true;
        }
        if (mCurrentCondition.isTuesday() && today == Calendar.TUESDAY) {
            return true;
        }
        if (mCurrentCondition.isWednesday() && today == Calendar.WEDNESDAY) {
            return true;
        }
        if (mCurrentCondition.isThursday() && today == Calendar.THURSDAY) {
            return true;
        }
        if (mCurrentCondition.isFriday() && today == Calendar.FRIDAY) {
            return true;
        }
        if (mCurrentCondition.isSaturday() && today == Calendar.SATURDAY) {
            return true;
        }
        if (mCurrentCondition.isSunday() && today == Calendar.SUNDAY) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether an order for the current customer can be a network order.
     */
    private boolean isChainCustomer() {
        return new OrderDAO().canBeNetworkOrder(mCustomerGuid);
    }

    /**
     * Compares the position guid of the current user with the promotion's position guid.
     */
    private boolean isPosition() {
        String promotionPositionGuid = mCurrentCondition.getPositionGuid();
        String userPositionGuid = new UserInformationDAO().getPositionGuidForCurrentUser();
        // The promotion's position guid must be non-null. A null guid for the current user gives
        // false.
        if (promotionPositionGuid.equals(userPositionGuid)) {
            return true;
        }
        return false;
    }
}

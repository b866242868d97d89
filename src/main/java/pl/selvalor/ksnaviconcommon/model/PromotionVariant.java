/*
 * Holds one variant of a promotion header: name, position, parent header guid, a logical operator
 * kept as both guid and code, and lists of conditions and actions. The class defines AND and OR as
 * the operator codes but does not evaluate them. Its two lookups search the lists by guid.
 */
package pl.selvalor.ksnaviconcommon.model;

import android.text.TextUtils;

import java.util.ArrayList;

public class PromotionVariant extends NVCObjectBase {
    public static final String PROMOTION_VARIANT_LOGICAL_OPERATOR_AND = "AND";
    public static final String PROMOTION_VARIANT_LOGICAL_OPERATOR_OR = "OR";

    private String name;
    private String promotionHeaderGuid;
    private int position;
    private String logicalOperatorGuid;
    private String logicalOperatorCode;
    /**
     * Both lists are null until set; the lookups below check for that before iterating.
     */
    private ArrayList<PromotionCondition> conditionList;
    private ArrayList<PromotionAction> actionList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPromotionHeaderGuid() {
        return promotionHeaderGuid;
    }

    public void setPromotionHeaderGuid(String promotionHeaderGuid) {
        this.promotionHeaderGuid = promotionHeaderGuid;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getLogicalOperatorGuid() {
        return logicalOperatorGuid;
    }

    public void setLogicalOperatorGuid(String logicalOperatorGuid) {
        this.logicalOperatorGuid = logicalOperatorGuid;
    }

    public String getLogicalOperatorCode() {
        return logicalOperatorCode;
    }

    public void setLogicalOperatorCode(String logicalOperatorCode) {
        this.logicalOperatorCode = logicalOperatorCode;
    }

    public ArrayList<PromotionCondition> getConditionList() {
        return conditionList;
    }

    public void setConditionList(ArrayList<PromotionCondition> conditionList) {
        this.conditionList = conditionList;
    }

    public ArrayList<PromotionAction> getActionList() {
        return actionList;
    }

    public void setActionList(ArrayList<PromotionAction> actionList) {
        this.actionList = actionList;
    }

    /**
     * Returns the first condition whose guid equals the argument. It returns null when the list is
     * null, the guid is empty, or nothing matches.
     */
    public PromotionCondition getConditionByGuid(String guid) {
        if (this.conditionList != null && !TextUtils.isEmpty(guid)) {
            for (PromotionCondition condition : getConditionList()) {
                if (condition.getGuid().equals(guid)) {
                    return condition;
                }
            }
        }
        return null;
    }

    /**
     * Same search as getConditionByGuid, over the action list; the first match wins when guids
     * repeat.
     */
    public PromotionAction getActionByGuid(String guid) {
        if (this.actionList != null && !TextUtils.isEmpty(guid)) {
            for (PromotionAction action : getActionList()) {
                if (action.getGuid().equals(guid)) {
                    return action;
                }
            }
        }
        return null;
    }
}

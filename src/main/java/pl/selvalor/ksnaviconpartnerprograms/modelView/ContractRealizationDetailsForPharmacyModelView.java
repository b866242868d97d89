/*
 * Builds the tree of rows for a pharmacy's contract realization table from the realization targets
 * of one contract header and one participant item. prepareRows() takes both from the base model
 * view and loads the targets through the DAOs. It makes one header row for the main target, with
 * its contracted items under one group. Each other target gets a row with its child targets or its
 * grouped items beneath it. Goal values and value types come from getGoalValueRow and getTypeRow,
 * and the finished top-level list replaces the stored one in a single assignment at the end.
 */
package pl.selvalor.ksnaviconpartnerprograms.modelView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pl.selvalor.ksandroidcommon.helper.ConvertHelper;
import pl.selvalor.ksnaviconcommon.dao.ContractItemDAO;
import pl.selvalor.ksnaviconcommon.dao.ContractRealizationTargetDAO;
import pl.selvalor.ksnaviconcommon.dao.ContractTargetItemDAO;
import pl.selvalor.ksnaviconcommon.model.ContractHeader;
import pl.selvalor.ksnaviconcommon.model.ContractItem;
import pl.selvalor.ksnaviconcommon.model.ContractParticipantItem;
import pl.selvalor.ksnaviconcommon.model.ContractRealizationTarget;
import pl.selvalor.ksnaviconcommon.model.ContractRealizationTargetItem;
import pl.selvalor.ksnaviconcommon.model.ContractTarget;
import pl.selvalor.ksnaviconcommon.model.ContractTargetItem;
import pl.selvalor.ksnaviconcommon.model.Item;
import pl.selvalor.ksnaviconcommon.model.dictionary.ContractTargetType;
import pl.selvalor.ksnaviconpartnerprograms.helpers.ContractTargetHelper;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractRealizationObject;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractRealizationType;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractStateOfRealization;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractValueType;

// rowsy do tabelki w PHARMACY
public class ContractRealizationDetailsForPharmacyModelView implements ContractRealizationDetailInterface, Serializable {

    /**
     * Top-level rows of the table, with nested rows in each row's childs list. prepareRows swaps
     * in a newly built list, so a caller holding the old reference keeps seeing the old rows.
     */
    private ArrayList<RowContractRealizationObject> rowContractRealizationObjects;

    /**
     * Source of the contract header and participant item that the no-argument prepareRows() reads
     * each time it runs.
     */
    private ContractRealizationDetailsForPharmacyBaseModelView mContractRealizationDetailsForPharmacyBaseModelView;

    /**
     * Starts with an empty row list, so getRowContractRealizationObjects returns a list rather
     * than null before prepareRows has run.
     */
    public ContractRealizationDetailsForPharmacyModelView(ContractRealizationDetailsForPharmacyBaseModelView contractRealizationDetailsForPharmacyBaseModelView) {
        setRowContractRealizationObjects(new ArrayList<RowContractRealizationObject>());
        this.mContractRealizationDetailsForPharmacyBaseModelView = contractRealizationDetailsForPharmacyBaseModelView;
    }

    /**
     * Keeps the given list itself as the current rows without copying it, so later changes by the
     * caller show through until prepareRows replaces it.
     */
    public ContractRealizationDetailsForPharmacyModelView(ArrayList<RowContractRealizationObject> rowContractRealizationObjects, ContractRealizationDetailsForPharmacyBaseModelView contractRealizationDetailsForPharmacyBaseModelView) {
        this.rowContractRealizationObjects = rowContractRealizationObjects;
        this.mContractRealizationDetailsForPharmacyBaseModelView = contractRealizationDetailsForPharmacyBaseModelView;
    }

    @Override
    public void prepareRows() {
        // Reads header and participant item at call time, so changes made on the base model view
        // before this call are picked up.
        this.prepareRows(mContractRealizationDetailsForPharmacyBaseModelView.getContractHeader(), mContractRealizationDetailsForPharmacyBaseModelView.getContractParticipantItem());
    }

    /**
     * Row order follows the order the DAO returns targets in, except that a main target without a
     * realization record is moved to the front after the loop. Goal values of non-main targets are
     * computed against mainRealizationTarget as it stands when that target is reached.
     */
    void prepareRows(ContractHeader contractHeader, ContractParticipantItem contractParticipantItem) {

        ArrayList<RowContractRealizationObject> rowContractRealizationObjectArrayList = new ArrayList<RowContractRealizationObject>();
        // One DAO instance serves both the top-level query and the per-target child queries inside
        // the loop.
        ContractRealizationTargetDAO contractRealizationTargetDAO = new ContractRealizationTargetDAO();
        ArrayList<ContractRealizationTarget> contractRealizationTargets = contractRealizationTargetDAO.getContractRealizationTargetsByContractHeaderGuidAndContractParticipantItemGuid(contractHeader.getGuid(), contractParticipantItem.getGuid());
        ContractRealizationTarget mainRealizationTarget = null;
        RowContractRealizationObject rowContractRealizationObject;

        // Seeding mainRealizationTarget with the first target keeps it non-null for every loop
        // pass, because the loop only runs when the list has elements. A non-main target that
        // comes before the main one is therefore measured against the first target's goal.
        if (contractRealizationTargets.size() > 0) {
            mainRealizationTarget = contractRealizationTargets.get(0);
        }

        for (ContractRealizationTarget contractRealizationTarget : contractRealizationTargets) {
            // A main target of type 1 with no realization record is skipped here. It is still
            // held as mainRealizationTarget, and the block after the loop puts its header row at
            // the top.
            if (contractRealizationTarget.getContractTarget().getTargetType() == ContractTargetType.MAIN.getCode() && contractRealizationTarget.getGuid() == null) {
                mainRealizationTarget = contractRealizationTarget;
                continue;
            }

            // Main target that has a realization record: its header row is added in place, and it
            // becomes the reference for later percent-based goals.
            if (contractRealizationTarget.getContractTarget().getTargetType() == ContractTargetType.MAIN.getCode()) {
                rowContractRealizationObject = new RowContractRealizationObject();

                // Fixed label for the main header row; the same text is used for the header built
                // after the loop.
                rowContractRealizationObject.name = "Zakontraktowane towary";
                rowContractRealizationObject.realizationValue = ConvertHelper.roundCurrency(contractRealizationTarget.getRealizedValue());
                // The main target is passed as both target and main target, so a percent-based
                // goal would be a percent of its own money value.
                rowContractRealizationObject.goalValue = getGoalValueRow(contractParticipantItem, contractRealizationTarget.getContractTarget(), contractRealizationTarget.getContractTarget());
                // A positive goal shows realization and goal; otherwise only realization. For
                // example, a goal of 0 gives HEADERREALIZATION.
                rowContractRealizationObject.setType(rowContractRealizationObject.getGoalValue() > 0 ? RowContractRealizationType.HEADERREALIZATIONANDGOAL : RowContractRealizationType.HEADERREALIZATION);
                rowContractRealizationObject.valueType = getTypeRow(contractRealizationTarget.getContractTarget(), false);
                // Realized unless strictly below the goal. Realization 80 against goal 100 gives
                // UNREALIZED; 100 against 100 gives REALIZED.
                rowContractRealizationObject.stateOfRealization = (rowContractRealizationObject.realizationValue < rowContractRealizationObject.goalValue) ? RowContractStateOfRealization.UNREALIZED : RowContractStateOfRealization.REALIZED;
                rowContractRealizationObjectArrayList.add(rowContractRealizationObject);

                // Adds the group rows under this header after it is already in the list; the list
                // holds the same object, so the children appear there.
                prepareSubRowsForMainTarget(rowContractRealizationObject, contractHeader, contractRealizationTarget);
                mainRealizationTarget = contractRealizationTarget;
            } else {
                rowContractRealizationObject = new RowContractRealizationObject();
                rowContractRealizationObject.name = contractRealizationTarget.getContractTarget().getTargetName();
                // The row is added before its values are filled in; later assignments change the
                // object already held in the list.
                rowContractRealizationObjectArrayList.add(rowContractRealizationObject);

                // Child targets are found by participant item and by this target's contract target
                // guid, one DAO query per non-main target.
                ArrayList<ContractRealizationTarget> childRealizationTargets = contractRealizationTargetDAO.getChildContractRealizationTargetsByContractParticipantItemGuidAndParentContractTargetGuid(contractParticipantItem.getGuid(), contractRealizationTarget.getContractTarget().getGuid());
                if (childRealizationTargets.size() > 0){
                    rowContractRealizationObject.valueType = RowContractValueType.BOOLEAN;

                    // Starts true and is cleared by any child whose realization is below its goal,
                    // so a target with no failing children counts as realized.
                    boolean allRealized = true;

                    //dodajemy cele dodatkowe
                    for (ContractRealizationTarget childRealizationTarget : childRealizationTargets) {
                        RowContractRealizationObject childRowContractRealizationObject = new RowContractRealizationObject();
                        // The child's value type is taken from its own target settings; isParent
                        // is false, so it is never BOOLEAN.
                        childRowContractRealizationObject.valueType = getTypeRow(childRealizationTarget.getContractTarget(), false);
                        childRowContractRealizationObject.name = childRealizationTarget.getContractTarget().getTargetName();
                        if (childRowContractRealizationObject.valueType == RowContractValueType.AMOUNT){
                            childRowContractRealizationObject.realizationValue = ConvertHelper.roundCurrency(childRealizationTarget.getRealizedValue());
                        } else if (childRowContractRealizationObject.valueType == RowContractValueType.VALUE){
                            childRowContractRealizationObject.realizationValue = ConvertHelper.roundCurrency(childRealizationTarget.getRealizedValue());
                        }
                        // Children measure percent-based goals against the current main target,
                        // not against their parent target.
                        childRowContractRealizationObject.goalValue = getGoalValueRow(contractParticipantItem, childRealizationTarget.getContractTarget(), mainRealizationTarget.getContractTarget());
                        childRowContractRealizationObject.setType(childRowContractRealizationObject.getGoalValue() > 0 ? RowContractRealizationType.HEADERREALIZATIONANDGOAL : RowContractRealizationType.HEADERREALIZATION);
                        // Indents the child one level deeper than its parent row.
                        childRowContractRealizationObject.margin = rowContractRealizationObject.margin + 1 ;
                        if (childRowContractRealizationObject.realizationValue < childRowContractRealizationObject.goalValue) {
                            childRowContractRealizationObject.stateOfRealization = RowContractStateOfRealization.UNREALIZED;
                            allRealized = false;
                        } else {
                            childRowContractRealizationObject.stateOfRealization = RowContractStateOfRealization.REALIZED;
                        }
                        // Each child row also gets its own grouped item rows beneath it.
                        prepareSubRowsForAdditionalTargets(childRowContractRealizationObject, childRealizationTarget);
                        rowContractRealizationObject.childs.add(childRowContractRealizationObject);
                    }
                    // With children the parent row acts as a flag: goal 0 and realization 1.0 or
                    // 0.0. For example, two children with one below its goal give 0.0 and
                    // UNREALIZED.
                    rowContractRealizationObject.goalValue = 0.0;
                    rowContractRealizationObject.realizationValue = allRealized ? 1.0 : 0.0;
                    rowContractRealizationObject.stateOfRealization = allRealized ? RowContractStateOfRealization.REALIZED : RowContractStateOfRealization.UNREALIZED;
                } else {
                    // Without children, a NEWS-type target counts amounts and any other type
                    // counts values.
                    rowContractRealizationObject.valueType = (contractRealizationTarget.getContractTarget().getTargetType() == ContractTargetType.NEWS.getCode()) ? RowContractValueType.AMOUNT : RowContractValueType.VALUE;
                    if (rowContractRealizationObject.valueType == RowContractValueType.AMOUNT) {
                        rowContractRealizationObject.realizationValue = ConvertHelper.roundCurrency(contractRealizationTarget.getRealizedValue());
                    } else {
                        rowContractRealizationObject.realizationValue = ConvertHelper.roundCurrency(contractRealizationTarget.getRealizedValue());
                    }
                    // Percent-based goals here use mainRealizationTarget, which the first-element
                    // seeding keeps non-null.
                    rowContractRealizationObject.goalValue = getGoalValueRow(contractParticipantItem, contractRealizationTarget.getContractTarget(), mainRealizationTarget.getContractTarget());
                    rowContractRealizationObject.setType(rowContractRealizationObject.getGoalValue() > 0 ? RowContractRealizationType.HEADERREALIZATIONANDGOAL : RowContractRealizationType.HEADERREALIZATION);
                    rowContractRealizationObject.stateOfRealization = (rowContractRealizationObject.realizationValue < rowContractRealizationObject.goalValue) ? RowContractStateOfRealization.UNREALIZED : RowContractStateOfRealization.REALIZED;
                    prepareSubRowsForAdditionalTargets(rowContractRealizationObject, contractRealizationTarget);
                }
                // Overrides the value type set above. A target with a sale amount becomes AMOUNT,
                // and one with a main-target percent becomes VALUE. BOOLEAN is kept only for a
                // parent with children and neither setting.
                rowContractRealizationObject.valueType = getTypeRow(contractRealizationTarget.getContractTarget(), childRealizationTargets.size() > 0);
                // Recomputed after the goal is final. A parent with children has goal 0, so it
                // always ends as HEADERREALIZATION.
                rowContractRealizationObject.setType(rowContractRealizationObject.getGoalValue() > 0 ? RowContractRealizationType.HEADERREALIZATIONANDGOAL : RowContractRealizationType.HEADERREALIZATION);
            }
        }

        // main target without a realization record: put its header row first
        if (mainRealizationTarget != null && mainRealizationTarget.getGuid() == null){
            RowContractRealizationObject headerContractRealizationObject = new RowContractRealizationObject();
            headerContractRealizationObject.name = "Zakontraktowane towary";
            // Realized value comes from the target object even though it has no realization
            // record.
            headerContractRealizationObject.realizationValue = ConvertHelper.roundCurrency(mainRealizationTarget.getRealizedValue());
            headerContractRealizationObject.goalValue = getGoalValueRow(contractParticipantItem, mainRealizationTarget.getContractTarget(), mainRealizationTarget.getContractTarget());
            headerContractRealizationObject.setType(headerContractRealizationObject.getGoalValue() > 0 ? RowContractRealizationType.HEADERREALIZATIONANDGOAL : RowContractRealizationType.HEADERREALIZATION);
            headerContractRealizationObject.valueType = getTypeRow(mainRealizationTarget.getContractTarget(), false);
            headerContractRealizationObject.stateOfRealization = (headerContractRealizationObject.realizationValue < headerContractRealizationObject.goalValue) ? RowContractStateOfRealization.UNREALIZED : RowContractStateOfRealization.REALIZED;

            // Rebuilds the list so the header comes first and the rows made in the loop follow in
            // their original order.
            ArrayList<RowContractRealizationObject> targetRows = rowContractRealizationObjectArrayList;
            rowContractRealizationObjectArrayList  = new ArrayList<RowContractRealizationObject>();
            rowContractRealizationObjectArrayList.add(headerContractRealizationObject);
            rowContractRealizationObjectArrayList.addAll(targetRows);
            // Sub-rows are attached after the header is placed; they go into its childs list, not
            // into the top-level list.
            prepareSubRowsForMainTarget(headerContractRealizationObject, contractHeader, mainRealizationTarget);
        }
        // Publishes the built rows in one step; if a query above throws, the previous rows stay in
        // place.
        setRowContractRealizationObjects(rowContractRealizationObjectArrayList);
    }

    /**
     * Picks the goal by priority. A positive sale amount gives an amount goal from the helper.
     * Otherwise a positive main-target percent gives that percent, divided by 100, of the main
     * target's money value. Otherwise the goal is this target's own money value.
     */
    private double getGoalValueRow(ContractParticipantItem contractParticipantItem, ContractTarget contractTarget, ContractTarget mainContractTarget) {
        // A new helper is built per call, keyed by the participant guid of the item.
        ContractTargetHelper contractTargetHelper = new ContractTargetHelper(
                contractParticipantItem.getContractParticipantGuid());
        if (contractTarget.getSaleAmount() > 0) {
            return contractTargetHelper.getSaleAmountForContractParticipantItemAndContractTarget(contractParticipantItem, contractTarget);
        } else if (contractTarget.getMainTargetPercent() > 0) {
            return contractTarget.getMainTargetPercent() / 100 * contractTargetHelper.getSaleMoneyValueForContractParticipantItemAndContractTarget(contractParticipantItem, mainContractTarget);
        }
        return contractTargetHelper.getSaleMoneyValueForContractParticipantItemAndContractTarget(contractParticipantItem, contractTarget);

    }

    /**
     * Uses the same priority as getGoalValueRow, so a row's value type matches how its goal was
     * derived. BOOLEAN is returned only for a parent with neither a sale amount nor a percent.
     */
    private RowContractValueType getTypeRow(ContractTarget contractTarget, boolean isParent) {
        if (contractTarget.getSaleAmount() > 0) {
            return RowContractValueType.AMOUNT;
        } else if (contractTarget.getMainTargetPercent() > 0) {
            return RowContractValueType.VALUE;
        } else if (isParent) {
            return RowContractValueType.BOOLEAN;
        }
        return RowContractValueType.VALUE;
    }

    /**
     * Loads the contract items linked to this header and realization target and sorts them under
     * group rows. Every item goes to the "Pozostałe" group, so at most one group row is added, and
     * none when there are no items.
     */
    private void prepareSubRowsForMainTarget(RowContractRealizationObject headerContractRealizationObject, ContractHeader contractHeader, ContractRealizationTarget contractRealizationTarget) {
        ContractItemDAO contractItemDAO = new ContractItemDAO();
        ArrayList<ContractItem> contractItems = contractItemDAO.getContractItemsWithItemAndRealizationByContractHeaderGuidAndContractRealizationTargetGuidList(contractHeader.getGuid(), contractRealizationTarget.getGuid());

        Map<String, RowContractRealizationObject> groupRowContractRealizationObjects =  new HashMap<String, RowContractRealizationObject>();

        RowContractRealizationObject contractRealizationObject;
        for (ContractItem contractItem : contractItems) {
            // Every contract item falls into the same fixed group name here, so the map holds at
            // most that one entry.
            String groupName = "Pozostałe";
            contractRealizationObject = groupRowContractRealizationObjects.get(groupName);
            if (contractRealizationObject == null) {
                contractRealizationObject = new RowContractRealizationObject();
                contractRealizationObject.setName(groupName);
                // Group rows sit one level below the header they belong to.
                contractRealizationObject.setMargin(headerContractRealizationObject.margin + 1);
                groupRowContractRealizationObjects.put(groupName, contractRealizationObject);
            }
            // Type, state and value type are set again for each item; the last item's pass leaves
            // the same values.
            contractRealizationObject.setType(RowContractRealizationType.HEADERREALIZATION);
            contractRealizationObject.stateOfRealization = RowContractStateOfRealization.UNKNOWN;
            contractRealizationObject.valueType = headerContractRealizationObject.valueType;
        }

        // Group names are sorted case-insensitively with "Pozostałe" taken out, so that group can
        // be appended last.
        ArrayList<String> titles = new ArrayList<String>();
        titles.addAll(groupRowContractRealizationObjects.keySet());
        titles.remove("Pozostałe");
        Collections.sort(titles, String.CASE_INSENSITIVE_ORDER);
        for (String title : titles) {
            headerContractRealizationObject.childs.add(groupRowContractRealizationObjects.get(title));
        }
        // Adds the catch-all group at the end, and only if some item created it.
        if (groupRowContractRealizationObjects.get("Pozostałe") != null) {
            headerContractRealizationObject.childs.add(groupRowContractRealizationObjects.get("Pozostałe"));
        }
    }

    /**
     * Loads the target's items with their realization data and groups them by item group name.
     * Names that are null go to "Pozostałe". Each group row carries the summed realization of its
     * items and one ITEMREALIZATION child per item.
     */
    private void prepareSubRowsForAdditionalTargets(RowContractRealizationObject headerContractRealizationObject, ContractRealizationTarget contractRealizationTarget) {
        ContractTargetItemDAO contractTargetItemDAO = new ContractTargetItemDAO();
        ArrayList<ContractTargetItem> contractTargetItems =
                contractTargetItemDAO.getContractTargetItemsWithItemAndRealizationByContractTargetGuidAndContractRealizationTargetGuidList(contractRealizationTarget.getContractTarget().getGuid(), contractRealizationTarget.getGuid());

        Map<String, RowContractRealizationObject> groupRowContractRealizationObjects =  new HashMap<String, RowContractRealizationObject>();

        RowContractRealizationObject contractRealizationObject;
        for (ContractTargetItem contractTargetItem : contractTargetItems) {

            // Items share a group row when their group names are equal; the name is the map key.
            if (contractTargetItem.getContractItemGroup().getName() != null){
                contractRealizationObject = groupRowContractRealizationObjects.get(contractTargetItem.getContractItemGroup().getName());
                if (contractRealizationObject == null) {
                    contractRealizationObject = new RowContractRealizationObject();
                    contractRealizationObject.setName(contractTargetItem.getContractItemGroup().getName());
                    contractRealizationObject.setMargin(headerContractRealizationObject.margin + 1);
                    groupRowContractRealizationObjects.put(contractTargetItem.getContractItemGroup().getName(), contractRealizationObject);
                }
            } else {
                String groupName = "Pozostałe";
                contractRealizationObject = groupRowContractRealizationObjects.get(groupName);
                if (contractRealizationObject == null) {
                    contractRealizationObject = new RowContractRealizationObject();
                    contractRealizationObject.setName(groupName);
                    contractRealizationObject.setMargin(headerContractRealizationObject.margin + 1);
                    groupRowContractRealizationObjects.put(groupName, contractRealizationObject);
                }
            }
            // Group rows take the parent row's value type, which decides only which summing branch
            // runs below.
            contractRealizationObject.valueType = headerContractRealizationObject.valueType;
            // The group row sums the realized values of its items.
            double itemRealizedValue = contractTargetItem.getContractRealizationTargetItem().getRealizedValue().doubleValue();
            // Both branches add the item's realized value to the running group total and round the
            // result after each addition.
            if (contractRealizationObject.valueType == RowContractValueType.AMOUNT) {
                contractRealizationObject.realizationValue = ConvertHelper.roundCurrency(ConvertHelper.roundCurrency(contractRealizationObject.realizationValue + itemRealizedValue));
            } else {
                contractRealizationObject.realizationValue = ConvertHelper.roundCurrency(contractRealizationObject.realizationValue + itemRealizedValue);
            }
            // Group rows show realization only, with state UNKNOWN, since no goal is compared at
            // group level.
            contractRealizationObject.setType(RowContractRealizationType.HEADERREALIZATION);
            contractRealizationObject.stateOfRealization = RowContractStateOfRealization.UNKNOWN;
            // Item rows sit one level below their group row; the value type of the item row comes
            // from the target type, not from the group.
            RowContractRealizationObject rowContractRealizationObjectForItem = rowContractRealizationObjectForItem(contractTargetItem.getItem(), contractRealizationTarget.getContractTarget(), contractTargetItem.getContractRealizationTargetItem(), contractRealizationObject.margin + 1);
            contractRealizationObject.childs.add(rowContractRealizationObjectForItem);
        }

        // Named groups come first in case-insensitive order. For example, "beta", "Alfa" and
        // "Pozostałe" give "Alfa", "beta", then "Pozostałe".
        ArrayList<String> titles = new ArrayList<String>();
        titles.addAll(groupRowContractRealizationObjects.keySet());
        titles.remove("Pozostałe");
        Collections.sort(titles, String.CASE_INSENSITIVE_ORDER);
        for (String title : titles) {
            headerContractRealizationObject.childs.add(groupRowContractRealizationObjects.get(title));
        }
        if (groupRowContractRealizationObjects.get("Pozostałe") != null) {
            headerContractRealizationObject.childs.add(groupRowContractRealizationObjects.get("Pozostałe"));
        }

    }

    /**
     * Builds one leaf row for an item: name, a subname joined from form, dose and package with
     * single spaces, and the rounded realized value. A missing realization record leaves the
     * field's prior value in the row.
     */
    private RowContractRealizationObject rowContractRealizationObjectForItem(Item item, ContractTarget contractTarget, ContractRealizationTargetItem contractRealizationTargetItem, int margin) {
        RowContractRealizationObject rowContractRealizationObject = new RowContractRealizationObject();

        // A NEWS target counts amounts; any other target type counts values.
        rowContractRealizationObject.valueType = (contractTarget.getTargetType() == ContractTargetType.NEWS.getCode()) ? RowContractValueType.AMOUNT : RowContractValueType.VALUE;
        rowContractRealizationObject.setName(item.getName());
        rowContractRealizationObject.margin = margin;

        rowContractRealizationObject.setSubname(item.getForm() + " " + item.getDose() + " " + item.getPackageItem());

        if (contractRealizationTargetItem != null) {
            rowContractRealizationObject.realizationValue = contractRealizationTargetItem.getRealizedValue().doubleValue();
        }
        // Rounds the stored value in place, whether it came from the record or was left as it was.
        rowContractRealizationObject.setRealizationValue(ConvertHelper.roundCurrency(rowContractRealizationObject.realizationValue));
        rowContractRealizationObject.setType(RowContractRealizationType.ITEMREALIZATION);
        // Item rows never carry a goal, so their state stays UNKNOWN.
        rowContractRealizationObject.stateOfRealization = RowContractStateOfRealization.UNKNOWN;

        return rowContractRealizationObject;
    }

    @Override
    public ArrayList<RowContractRealizationObject> getRowContractRealizationObjects() {
        // Returns the live list, not a copy; changes by the caller affect this view until the next
        // prepareRows.
        return rowContractRealizationObjects;
    }

    @Override
    public void setRowContractRealizationObjects(ArrayList<RowContractRealizationObject> rowContractRealizationObjects) {
        // Replaces the current rows with the given list as is; prepareRows uses this to publish
        // its result.
        this.rowContractRealizationObjects = rowContractRealizationObjects;
    }
}

/*
 * Builds the rows of a contract-realization detail list, either from a participant's realization
 * records or, when no realization exists, from the contract definition with all realized values
 * set to zero. prepareRows picks the path from the shared base model view, and each path walks the
 * contract's root targets from the DAOs. A main target becomes one container row with item rows
 * beneath it, and any other target becomes a group row that gets either child-target detail rows
 * or item rows grouped by item-group name. Goals come from getGoalValueRow, value types mostly
 * from getTypeRow, and a row counts as realized when its realized value reaches its goal. The
 * finished list replaces the stored one through setRowContractRealizationObjects.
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
import pl.selvalor.ksnaviconcommon.dao.ContractTargetDAO;
import pl.selvalor.ksnaviconcommon.dao.ContractTargetItemDAO;
import pl.selvalor.ksnaviconcommon.model.ContractHeader;
import pl.selvalor.ksnaviconcommon.model.ContractItem;
import pl.selvalor.ksnaviconcommon.model.ContractParticipant;
import pl.selvalor.ksnaviconcommon.model.ContractRealization;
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

/**
 * Model view for the item-list variant of the contract realization details; it keeps no data of
 * its own apart from the row list and the base model view it reads from.
 */
public class ContractRealizationDetailsItemListModelView implements
		ContractRealizationDetailInterface, Serializable {

	/**
	 * Top-level rows shown in the list; nested rows hang off each row's childs list, and every
	 * prepareRows call swaps this whole list for a new one.
	 */
	private ArrayList<RowContractRealizationObject> rowContractRealizationObjects;

	/**
	 * Supplies the realization, contract header and participant that prepareRows reads on each
	 * call.
	 */
	private ContractRealizationDetailsBaseModelView mContractRealizationDetailsBaseModelView;

	/**
	 * Takes an already built row list, so the view can be rebuilt without calling prepareRows
	 * again.
	 */
	public ContractRealizationDetailsItemListModelView(
			ContractRealizationDetailsBaseModelView baseModelView,
			ArrayList<RowContractRealizationObject> rowContractRealizationObjects) {
		mContractRealizationDetailsBaseModelView = baseModelView;
		this.rowContractRealizationObjects = rowContractRealizationObjects;
	}

	/**
	 * Starts with an empty row list so the getter returns a list even before prepareRows runs.
	 */
	public ContractRealizationDetailsItemListModelView(
			ContractRealizationDetailsBaseModelView baseModelView) {
		setRowContractRealizationObjects(new ArrayList<RowContractRealizationObject>());
		mContractRealizationDetailsBaseModelView = baseModelView;
	}

	/**
	 * A non-null realization selects the participant's realized figures; otherwise the header's
	 * targets are shown with zero realization and only goals filled in.
	 */
	@Override
	public void prepareRows() {
		// Check if this is definition or analysis and realization
		if (mContractRealizationDetailsBaseModelView.getContractRealization() != null) {
			// This is realization for participant
			prepareRowsForRealization(
					mContractRealizationDetailsBaseModelView.getContractRealization(),
					mContractRealizationDetailsBaseModelView
							.getContractParticipant());
		} else {
			// This is definition
			prepareRowsForDefinition(
					mContractRealizationDetailsBaseModelView
							.getContractHeader(),
					mContractRealizationDetailsBaseModelView
							.getContractParticipant());
		}
	}

	/**
	 * Emits one row per root realization target in DAO order: a container for the main target and
	 * a group row for each other target, with nested children built by the sub-row helpers.
	 */
	void prepareRowsForRealization(ContractRealization contractRealization,
			ContractParticipant participant) {
		ArrayList<RowContractRealizationObject> rowRealizationModelViewForDetails = new ArrayList<RowContractRealizationObject>();

		// Set only when the main target's container row is built, so percent-based goals of
		// targets handled before it in the loop are computed with a null main target.
		ContractTarget mainTarget = null;

		// Get root targets
		ContractRealizationTargetDAO contractRealizationTargetDAO = new ContractRealizationTargetDAO();
		// Root targets are fetched by the realization's contract header GUID and realization GUID.
		ArrayList<ContractRealizationTarget> contractRealizationTargets = contractRealization != null ? contractRealizationTargetDAO
				.getContractRealizationTargets(
						contractRealization.getContractHeaderGuid(),
						contractRealization.getGuid()) : null;
		for (ContractRealizationTarget contractRealizationTarget : contractRealizationTargets) {
			// Main target without a realization record is skipped
			if (contractRealizationTarget.getContractTarget().getTargetType() == ContractTargetType.MAIN.getCode()
					&& contractRealizationTarget.getGuid() == null) {
				continue;
			}

			// The main target gets a fixed-name container whose children are the contracted items;
			// its realized value is the target's own rounded realized value.
			if (contractRealizationTarget.getContractTarget().getTargetType() == ContractTargetType.MAIN.getCode()) {
				// Add special row for items
				RowContractRealizationObject container = new RowContractRealizationObject();
				container.setName("Zakontraktowane towary");
				container.setRealizationValue(ConvertHelper
						.roundCurrency(contractRealizationTarget
								.getRealizedValue().doubleValue()));
				mainTarget = contractRealizationTarget.getContractTarget();
				// Uses the main target itself as the reference, which matters only if this target
				// defines a main-target percentage.
				container.goalValue = getGoalValueRow(
						contractRealizationTarget.getContractTarget(),
						participant, mainTarget);
				// The row layout shows a goal column only for a positive goal; a goal of 0 keeps
				// the realization-only header.
				container
						.setType(container.getGoalValue() > 0 ? RowContractRealizationType.HEADERREALIZATIONANDGOAL
								: RowContractRealizationType.HEADERREALIZATION);
				container.valueType = getTypeRow(
						contractRealizationTarget.getContractTarget(), false);
				// Reaching the goal exactly counts as realized, so realized 500.0 against goal
				// 500.0 gives REALIZED, and a zero goal is always met by a non-negative value.
				container.stateOfRealization = container.realizationValue < container.goalValue ? RowContractStateOfRealization.UNREALIZED
						: RowContractStateOfRealization.REALIZED;
				rowRealizationModelViewForDetails.add(container);

				// Item rows are read against this realization target's GUID so each item carries
				// its realized value.
				prepareSubRowsForMainTarget(container, contractRealization
						.getContractHeader(), contractRealizationTarget);
			} else {

				// A non-main target becomes a group row, added to the list before its children or
				// items are attached.
				RowContractRealizationObject rowRealizationModelViewForGroup = new RowContractRealizationObject();
				rowRealizationModelViewForGroup
						.setName(contractRealizationTarget.getContractTarget()
								.getTargetName());

				rowRealizationModelViewForDetails
						.add(rowRealizationModelViewForGroup);
				// Get child contract realization targets
				ArrayList<ContractRealizationTarget> childContractRealizationTargets = contractRealizationTargetDAO
						.getChildContractRealizationTargets(contractRealization
								.getGuid(), contractRealizationTarget
								.getContractTarget().getGuid());

				// With child targets, the group acts as a yes/no summary of its children instead
				// of showing an amount.
				if (childContractRealizationTargets.size() > 0) {
					rowRealizationModelViewForGroup.valueType = RowContractValueType.BOOLEAN;
					// Stays true only while every child reaches its goal; one unmet child marks
					// the whole group unrealized.
					boolean realized = true;
					for (ContractRealizationTarget childRealizationTarget : childContractRealizationTargets) {
						RowContractRealizationObject rowRealizationModelViewForDetail = new RowContractRealizationObject();

						rowRealizationModelViewForDetail.valueType = getTypeRow(
								childRealizationTarget.getContractTarget(),
								false);

						rowRealizationModelViewForDetail
								.setName(childRealizationTarget
										.getContractTarget().getTargetName());
						if (rowRealizationModelViewForDetail.valueType == RowContractValueType.AMOUNT) {
							rowRealizationModelViewForDetail
									.setRealizationValue(ConvertHelper
											.roundCurrency(childRealizationTarget
													.getRealizedValue()
													.doubleValue()));
						} else {
							rowRealizationModelViewForDetail
									.setRealizationValue(ConvertHelper
											.roundCurrency(childRealizationTarget
													.getRealizedValue()
													.doubleValue()));
						}
						// Children share the parent's participant and the main target found so far
						// when their goal is computed.
						rowRealizationModelViewForDetail.goalValue = getGoalValueRow(
								childRealizationTarget.getContractTarget(),
								participant, mainTarget);

						rowRealizationModelViewForDetail
								.setType(rowRealizationModelViewForDetail
										.getGoalValue() > 0 ? RowContractRealizationType.HEADERREALIZATIONANDGOAL
										: RowContractRealizationType.HEADERREALIZATION);
						// Indents each child one level deeper than its group, e.g. group margin 0
						// gives children margin 1.
						rowRealizationModelViewForDetail
								.setMargin(rowRealizationModelViewForGroup.margin + 1);

						if (rowRealizationModelViewForDetail.realizationValue < rowRealizationModelViewForDetail.goalValue) {
							rowRealizationModelViewForDetail.stateOfRealization = RowContractStateOfRealization.UNREALIZED;
							realized = false;
						} else {
							rowRealizationModelViewForDetail.stateOfRealization = RowContractStateOfRealization.REALIZED;
						}

						// Each child target gets its own item rows, grouped under it and carrying
						// realized values.
						prepareSubRowsForAdditionalTargets(
								rowRealizationModelViewForDetail,
								childRealizationTarget);

						rowRealizationModelViewForGroup.childs
								.add(rowRealizationModelViewForDetail);
					}
					// The boolean summary uses goal 0 and realized value 1 or 0, so the later type
					// check always picks the realization-only header for this group.
					rowRealizationModelViewForGroup.goalValue = 0.0;
					rowRealizationModelViewForGroup
							.setRealizationValue(realized ? 1 : 0);
					rowRealizationModelViewForGroup.stateOfRealization = realized ? RowContractStateOfRealization.REALIZED
							: RowContractStateOfRealization.UNREALIZED;
				} else {

					// Without children, the row shows its own figure; NEWS targets display as
					// AMOUNT and others as VALUE at this point.
					rowRealizationModelViewForGroup.valueType = contractRealizationTarget
							.getContractTarget().getTargetType() == ContractTargetType.NEWS
							.getCode() ? RowContractValueType.AMOUNT
							: RowContractValueType.VALUE;

					if (rowRealizationModelViewForGroup.valueType == RowContractValueType.AMOUNT) {
						rowRealizationModelViewForGroup
								.setRealizationValue(ConvertHelper
										.roundCurrency(contractRealizationTarget
												.getRealizedValue()
												.doubleValue()));
					} else {
						rowRealizationModelViewForGroup
								.setRealizationValue(ConvertHelper
										.roundCurrency(contractRealizationTarget
												.getRealizedValue()
												.doubleValue()));
					}
					rowRealizationModelViewForGroup.goalValue = getGoalValueRow(
							contractRealizationTarget.getContractTarget(),
							participant, mainTarget);
					rowRealizationModelViewForGroup
							.setType(rowRealizationModelViewForGroup
									.getGoalValue() > 0 ? RowContractRealizationType.HEADERREALIZATIONANDGOAL
									: RowContractRealizationType.HEADERREALIZATION);
					// Same rule as the other rows: realized when the value is at least the goal.
					rowRealizationModelViewForGroup.stateOfRealization = rowRealizationModelViewForGroup.realizationValue < rowRealizationModelViewForGroup.goalValue ? RowContractStateOfRealization.UNREALIZED
							: RowContractStateOfRealization.REALIZED;
					prepareSubRowsForAdditionalTargets(
							rowRealizationModelViewForGroup,
							contractRealizationTarget);
				}
				// The value type set in either branch is replaced here: AMOUNT for a positive sale
				// amount, VALUE for a positive main-target percent, BOOLEAN when children exist,
				// else VALUE.
				rowRealizationModelViewForGroup.valueType = getTypeRow(
						contractRealizationTarget.getContractTarget(),
						childContractRealizationTargets.size() > 0);
				// Recomputed after both branches so the header layout follows the group's final
				// goal value.
				rowRealizationModelViewForGroup
						.setType(rowRealizationModelViewForGroup.getGoalValue() > 0 ? RowContractRealizationType.HEADERREALIZATIONANDGOAL
								: RowContractRealizationType.HEADERREALIZATION);
			}
		}

		// Replaces the stored list only once all rows and their nested children are complete.
		setRowContractRealizationObjects(rowRealizationModelViewForDetails);
	}

	/**
	 * Mirrors the realization path for a contract without a realization: structure and goals are
	 * filled in, while every realized value is zero.
	 */
	void prepareRowsForDefinition(ContractHeader contractHeader,
			ContractParticipant participant) {
		ArrayList<RowContractRealizationObject> rowRealizationModelViewForDetails = new ArrayList<RowContractRealizationObject>();

		// Assigned when the main target's container is built and passed to later goal computations
		// as the percent reference.
		ContractTarget mainTarget = null;

		// Get root targets
		ContractTargetDAO contractTargetDAO = new ContractTargetDAO();
		ArrayList<ContractTarget> contractTargets = contractTargetDAO
				.getContractTargetsByContractHeaderGuid(contractHeader.getGuid());
		for (ContractTarget contractTarget : contractTargets) {
			// A MAIN target is used only while no row has been added yet; any MAIN target after
			// the first emitted row is skipped.
			if (contractTarget.getTargetType() == ContractTargetType.MAIN.getCode()
					&& rowRealizationModelViewForDetails.size() > 0) {
				continue;
			}

			if (contractTarget.getTargetType() == ContractTargetType.MAIN.getCode()) {
				// Add special row for items
				RowContractRealizationObject container = new RowContractRealizationObject();
				container.setName("Zakontraktowane towary");
				container.setRealizationValue(0);
				mainTarget = contractTarget;
				// Passes null as the reference target, which getGoalValueRow reads only when the
				// main target itself has a main-target percent.
				container.goalValue = getGoalValueRow(contractTarget,
						participant, null);
				container
						.setType(container.getGoalValue() > 0 ? RowContractRealizationType.HEADERREALIZATIONANDGOAL
								: RowContractRealizationType.HEADERREALIZATION);
				container.valueType = getTypeRow(contractTarget, false);
				container.stateOfRealization = RowContractStateOfRealization.UNREALIZED;
				rowRealizationModelViewForDetails.add(container);

				// Uses the definition overload, which lists the header's contract items without
				// realized values.
				prepareSubRowsForMainTarget(container, contractTarget);
			} else {

				RowContractRealizationObject rowRealizationModelViewForGroup = new RowContractRealizationObject();
				rowRealizationModelViewForGroup.setName(contractTarget
						.getTargetName());

				rowRealizationModelViewForDetails
						.add(rowRealizationModelViewForGroup);
				// Get child contract settings
				ArrayList<ContractTarget> childContractTargets = contractTargetDAO
						.getChildContractTargetsByParentGuideAndContractRealizationGuid(
								contractTarget.getGuid(), "");

				// With child targets, the group again becomes a boolean summary of its children.
				if (childContractTargets.size() > 0) {
					boolean realized = true;
					rowRealizationModelViewForGroup.valueType = RowContractValueType.BOOLEAN;
					for (ContractTarget childContractTarget : childContractTargets) {
						RowContractRealizationObject rowRealizationModelViewForDetail = new RowContractRealizationObject();
						rowRealizationModelViewForDetail
								.setName(childContractTarget.getTargetName());
						rowRealizationModelViewForDetail.setRealizationValue(0);
						rowRealizationModelViewForDetail.goalValue = getGoalValueRow(
								childContractTarget, participant, mainTarget);

						rowRealizationModelViewForDetail
								.setType(rowRealizationModelViewForDetail
										.getGoalValue() > 0 ? RowContractRealizationType.HEADERREALIZATIONANDGOAL
										: RowContractRealizationType.HEADERREALIZATION);
						rowRealizationModelViewForDetail.valueType = getTypeRow(
								childContractTarget, false);
						rowRealizationModelViewForDetail
								.setMargin(rowRealizationModelViewForGroup.margin + 1);
						rowRealizationModelViewForDetail.stateOfRealization = RowContractStateOfRealization.UNREALIZED;

						prepareSubRowsForAdditionalTargets(
								rowRealizationModelViewForDetail, childContractTarget);

						rowRealizationModelViewForGroup.childs
								.add(rowRealizationModelViewForDetail);
						// Cleared on every child, so a group with any children always ends as
						// value 0 and UNREALIZED in the definition view.
						realized = false;
					}
					rowRealizationModelViewForGroup.goalValue = 0.0;
					rowRealizationModelViewForGroup
							.setRealizationValue(realized ? 1 : 0);
					rowRealizationModelViewForGroup.stateOfRealization = realized ? RowContractStateOfRealization.REALIZED
							: RowContractStateOfRealization.UNREALIZED;
				} else {
					// With no children, the group row shows 0 against its own goal.
					rowRealizationModelViewForGroup.setRealizationValue(0);
					rowRealizationModelViewForGroup.goalValue = getGoalValueRow(
							contractTarget, participant, mainTarget);
					rowRealizationModelViewForGroup
							.setType(rowRealizationModelViewForGroup
									.getGoalValue() > 0 ? RowContractRealizationType.HEADERREALIZATIONANDGOAL
									: RowContractRealizationType.HEADERREALIZATION);
					rowRealizationModelViewForGroup.valueType = getTypeRow(
							contractTarget, false);
					// With value 0, this gives REALIZED only when the goal is 0 or below, e.g.
					// goal 0 gives REALIZED and goal 1200 gives UNREALIZED.
					rowRealizationModelViewForGroup.stateOfRealization = rowRealizationModelViewForGroup.realizationValue < rowRealizationModelViewForGroup.goalValue ? RowContractStateOfRealization.UNREALIZED
							: RowContractStateOfRealization.REALIZED;
					prepareSubRowsForAdditionalTargets(
							rowRealizationModelViewForGroup, contractTarget);
				}
				// Type is recomputed from the final goal, as in the realization path.
				rowRealizationModelViewForGroup
						.setType(rowRealizationModelViewForGroup.getGoalValue() > 0 ? RowContractRealizationType.HEADERREALIZATIONANDGOAL
								: RowContractRealizationType.HEADERREALIZATION);
			}
		}

		setRowContractRealizationObjects(rowRealizationModelViewForDetails);
	}

	/**
	 * Lists every contracted item of the main target's contract header under the container,
	 * without realized values.
	 */
	private void prepareSubRowsForMainTarget(
			RowContractRealizationObject containerRealization,
			ContractTarget mainTarget) {
		ArrayList<ContractItem> contractItemsWithItemList = new ContractItemDAO()
				.getContractItemsWithItemList(mainTarget.getContractHeaderGuid());

		Map<String, RowContractRealizationObject> productGroups = new HashMap<String, RowContractRealizationObject>();

		// Each contract item is placed in the "Pozostałe" group, so this method adds at most one
		// group row to the container.
		for (ContractItem contractItem : contractItemsWithItemList) {

			RowContractRealizationObject productGroup = productGroups
					.get("Pozostałe");

			if (productGroup == null) {
				productGroup = new RowContractRealizationObject();
				productGroup.setName("Pozostałe");
				productGroup.setMargin(containerRealization.margin + 1);
				productGroups.put("Pozostałe", productGroup);
			}
			// Group settings are reapplied on each item; the group itself always shows 0 and an
			// UNKNOWN state.
			productGroup.setRealizationValue(0);
			productGroup.setType(RowContractRealizationType.HEADERREALIZATION);
			productGroup.stateOfRealization = RowContractStateOfRealization.UNKNOWN;
			// The group inherits the container's value type, so it must be set on the container
			// before this call.
			productGroup.valueType = containerRealization.valueType;

			// Item rows sit one level below the group, e.g. container 0, group 1, item 2.
			productGroup.childs.add(rowContractRealizationObjectForItem(
					contractItem.getItem(), mainTarget,
					productGroup.margin + 1));
		}

		// Sort groups
		ArrayList<String> produtGroupsIds = new ArrayList<String>();
		// Group names are sorted case-insensitively with "Pozostałe" taken out, so it can be
		// appended last.
		produtGroupsIds.addAll(productGroups.keySet());
		produtGroupsIds.remove("Pozostałe");
		Collections.sort(produtGroupsIds, String.CASE_INSENSITIVE_ORDER);

		// Adds the named groups in sorted order, e.g. "b", "A" and "Pozostałe" end up as A, b,
		// Pozostałe.
		for (String productGroupId : produtGroupsIds) {
			containerRealization.childs.add(productGroups.get(productGroupId));
		}
		// Others
		if (productGroups.get("Pozostałe") != null) {
			containerRealization.childs.add(productGroups.get("Pozostałe"));
		}
	}

	/**
	 * Realization overload: lists the contract items together with their realization data for the
	 * given realization target, all under the "Pozostałe" group.
	 */
	private void prepareSubRowsForMainTarget(
			RowContractRealizationObject containerRealization,
			ContractHeader contractHeader,
			ContractRealizationTarget contractRealizationTarget) {
		// Items are fetched by the contract header GUID and this realization target's GUID.
		ArrayList<ContractItem> contractItemsWithItemAndRealizationList = new ContractItemDAO()
				.getContractItemsWithItemAndRealizationByContractHeaderGuidAndContractRealizationTargetGuidList(
						contractHeader.getGuid(), contractRealizationTarget
								.getGuid());

		Map<String, RowContractRealizationObject> productGroups = new HashMap<String, RowContractRealizationObject>();

		for (ContractItem contractItem : contractItemsWithItemAndRealizationList) {

			RowContractRealizationObject productGroup = productGroups
					.get("Pozostałe");

			if (productGroup == null) {
				productGroup = new RowContractRealizationObject();
				productGroup.setName("Pozostałe");
				productGroup.setMargin(containerRealization.margin + 1);
				productGroups.put("Pozostałe", productGroup);
			}
			// Unlike the definition overload, the group's realized value is not reset, so it keeps
			// the 0 of a fresh row object.
			productGroup.setType(RowContractRealizationType.HEADERREALIZATION);
			productGroup.stateOfRealization = RowContractStateOfRealization.UNKNOWN;
			productGroup.valueType = containerRealization.valueType;
			// Item rows take NEWS-based value types from the realization target's contract target.
			productGroup.childs.add(rowContractRealizationObjectForItem(
					contractItem.getItem(), contractRealizationTarget
							.getContractTarget(), productGroup.margin + 1));
		}

		// Sort groups
		ArrayList<String> produtGroupsIds = new ArrayList<String>();
		produtGroupsIds.addAll(productGroups.keySet());
		produtGroupsIds.remove("Pozostałe");
		Collections.sort(produtGroupsIds, String.CASE_INSENSITIVE_ORDER);

		for (String productGroupId : produtGroupsIds) {
			containerRealization.childs.add(productGroups.get(productGroupId));
		}
		// Others
		if (productGroups.get("Pozostałe") != null) {
			containerRealization.childs.add(productGroups.get("Pozostałe"));
		}
	}

	/**
	 * Adds item rows for a non-main realization target, grouped by item-group name, with each
	 * group summing its items' realized values.
	 */
	private void prepareSubRowsForAdditionalTargets(
			RowContractRealizationObject containerRealization,
			ContractRealizationTarget contractRealizationTarget) {
		// Items are fetched by the contract target GUID and the realization target GUID so each
		// carries its realization record.
		ArrayList<ContractTargetItem> contractTargetItemsWithItemAndRealizationList = new ContractTargetItemDAO()
				.getContractTargetItemsWithItemAndRealizationByContractTargetGuidAndContractRealizationTargetGuidList(
						contractRealizationTarget.getContractTarget().getGuid(),
						contractRealizationTarget.getGuid());

		Map<String, RowContractRealizationObject> productGroups = new HashMap<String, RowContractRealizationObject>();

		for (ContractTargetItem contractTargetItem : contractTargetItemsWithItemAndRealizationList) {

			RowContractRealizationObject productGroup;
			// Items with a group name share one group row per name; items whose group name is null
			// go to "Pozostałe".
			if (contractTargetItem.getContractItemGroup().getName() != null) {
				productGroup = productGroups.get(contractTargetItem
						.getContractItemGroup().getName());

				if (productGroup == null) {
					productGroup = new RowContractRealizationObject();
					productGroup.setName(contractTargetItem
							.getContractItemGroup().getName());
					productGroup
							.setMargin(containerRealization.margin + 1);
					productGroups.put(contractTargetItem.getContractItemGroup()
							.getName(), productGroup);
				}
			} else {
				productGroup = productGroups.get("Pozostałe");

				if (productGroup == null) {
					productGroup = new RowContractRealizationObject();
					productGroup.setName("Pozostałe");
					productGroup
							.setMargin(containerRealization.margin + 1);
					productGroups.put("Pozostałe", productGroup);
				}
			}
			// The group takes its value type from the row it is attached under, which callers set
			// before this call.
			productGroup.valueType = containerRealization.valueType;
			// The group row sums the realized values of its items.
			double itemRealizedValue = contractTargetItem
					.getContractRealizationTargetItem().getRealizedValue()
					.doubleValue();
			// Both branches add the item's realized value to the running total and round after
			// each addition, e.g. 10.5 then 4.25 gives a group value of 14.75.
			if (productGroup.valueType == RowContractValueType.AMOUNT) {
				productGroup.realizationValue = ConvertHelper
						.roundCurrency(productGroup.realizationValue + itemRealizedValue);
			} else {
				productGroup.realizationValue = ConvertHelper
						.roundCurrency(productGroup.realizationValue + itemRealizedValue);
			}
			// Group rows always use the realization-only header with an UNKNOWN state, whatever
			// their sum.
			productGroup.setType(RowContractRealizationType.HEADERREALIZATION);
			productGroup.stateOfRealization = RowContractStateOfRealization.UNKNOWN;

			// Passes the realization record so the item row shows its own realized value.
			productGroup.childs.add(rowContractRealizationObjectForItem(
					contractTargetItem.getItem(), contractRealizationTarget
							.getContractTarget(), contractTargetItem
							.getContractRealizationTargetItem(),
					productGroup.margin + 1));
		}

		// Sort groups
		ArrayList<String> produtGroupsIds = new ArrayList<String>();
		produtGroupsIds.addAll(productGroups.keySet());
		produtGroupsIds.remove("Pozostałe");
		Collections.sort(produtGroupsIds, String.CASE_INSENSITIVE_ORDER);

		// Named groups follow the same case-insensitive order, with "Pozostałe" added after them.
		for (String productGroupId : produtGroupsIds) {
			containerRealization.childs.add(productGroups.get(productGroupId));
		}
		// Others
		if (productGroups.get("Pozostałe") != null) {
			containerRealization.childs.add(productGroups.get("Pozostałe"));
		}
	}

	/**
	 * Definition overload: groups a target's items by item-group name the same way, but every
	 * group and item shows 0.
	 */
	private void prepareSubRowsForAdditionalTargets(
			RowContractRealizationObject containerRealization,
			ContractTarget contracTarget) {
		// Items for group
		ArrayList<ContractTargetItem> contractTargetItemsWithItemList = (new ContractTargetItemDAO())
				.getContractTargetItemsWithItemList(contracTarget.getGuid());

		Map<String, RowContractRealizationObject> productGroups = new HashMap<String, RowContractRealizationObject>();

		for (ContractTargetItem contractTargetItem : contractTargetItemsWithItemList) {

			RowContractRealizationObject productGroup;
			// Items are grouped by item-group name, and a null name sends the item to "Pozostałe".
			if (contractTargetItem.getContractItemGroup().getName() != null) {
				productGroup = productGroups.get(contractTargetItem
						.getContractItemGroup().getName());

				if (productGroup == null) {
					productGroup = new RowContractRealizationObject();
					productGroup.setName(contractTargetItem
							.getContractItemGroup().getName());

					productGroup
							.setMargin(containerRealization.margin + 1);
					productGroups.put(contractTargetItem.getContractItemGroup()
							.getName(), productGroup);
				}
			} else {
				productGroup = productGroups.get("Pozostałe");

				if (productGroup == null) {
					productGroup = new RowContractRealizationObject();
					productGroup.setName("Pozostałe");
					productGroup
							.setMargin(containerRealization.margin + 1);
					productGroups.put("Pozostałe", productGroup);
				}
			}
			// Reset on each item, so every definition group stays at 0.
			productGroup.setRealizationValue(0);
			productGroup.setType(RowContractRealizationType.HEADERREALIZATION);
			productGroup.stateOfRealization = RowContractStateOfRealization.UNKNOWN;
			productGroup.valueType = containerRealization.valueType;
			productGroup.childs.add(rowContractRealizationObjectForItem(
					contractTargetItem.getItem(), contracTarget,
					productGroup.margin + 1));
		}

		// Sort groups
		ArrayList<String> produtGroupsIds = new ArrayList<String>();
		produtGroupsIds.addAll(productGroups.keySet());
		produtGroupsIds.remove("Pozostałe");
		Collections.sort(produtGroupsIds, String.CASE_INSENSITIVE_ORDER);

		for (String productGroupId : produtGroupsIds) {
			containerRealization.childs.add(productGroups.get(productGroupId));
		}
		// Others
		if (productGroups.get("Pozostałe") != null) {
			containerRealization.childs.add(productGroups.get("Pozostałe"));
		}
	}

	/**
	 * Builds one item row with its realized value taken from the realization record when one is
	 * given.
	 */
	private RowContractRealizationObject rowContractRealizationObjectForItem(
			Item item, ContractTarget contracTarget,
			ContractRealizationTargetItem contractRealizationTargetItem,
			int margin) {
		RowContractRealizationObject soleItem = new RowContractRealizationObject();
		soleItem.setName(item.getName());
		soleItem.setMargin(margin);
		// The value type depends only on whether the target is NEWS, not on getTypeRow.
		soleItem.valueType = contracTarget.getTargetType() == ContractTargetType.NEWS
				.getCode() ? RowContractValueType.AMOUNT
				: RowContractValueType.VALUE;
		// The subname joins form, dose and package with single spaces, so a null part shows up as
		// the text "null".
		soleItem.setSubname((item.getForm() + " " + item.getDose() + " " + item
				.getPackageItem()));
		// Without a record, the value stays at the fresh object's default and is rounded as-is.
		if (contractRealizationTargetItem != null) {
			soleItem.realizationValue = contractRealizationTargetItem
					.getRealizedValue().doubleValue();
		}
		if (soleItem.valueType == RowContractValueType.AMOUNT) {
			soleItem.setRealizationValue(ConvertHelper
					.roundCurrency(soleItem.realizationValue));
		} else {
			soleItem.setRealizationValue(ConvertHelper
					.roundCurrency(soleItem.realizationValue));
		}
		// Item rows use the item layout and an UNKNOWN state, since no goal is set on them.
		soleItem.setType(RowContractRealizationType.ITEMREALIZATION);
		soleItem.stateOfRealization = RowContractStateOfRealization.UNKNOWN;
		return soleItem;
	}

	/**
	 * Definition variant: same item row but with realized value fixed at 0.
	 */
	private RowContractRealizationObject rowContractRealizationObjectForItem(
			Item item, ContractTarget contracTarget, int margin) {
		RowContractRealizationObject soleItem = new RowContractRealizationObject();
		soleItem.setName(item.getName());
		soleItem.setMargin(margin);
		soleItem.setSubname(item.getForm() + " " + item.getDose() + " "
				+ item.getPackageItem());
		soleItem.setRealizationValue(0);
		soleItem.setType(RowContractRealizationType.ITEMREALIZATION);
		soleItem.valueType = contracTarget.getTargetType() == ContractTargetType.NEWS
				.getCode() ? RowContractValueType.AMOUNT
				: RowContractValueType.VALUE;
		soleItem.stateOfRealization = RowContractStateOfRealization.UNKNOWN;

		return soleItem;
	}

	/**
	 * Returns the list from the last prepare call or constructor, not a copy.
	 */
	@Override
	public ArrayList<RowContractRealizationObject> getRowContractRealizationObjects() {
		return rowContractRealizationObjects;
	}

	/**
	 * Stores the given list by reference, so later changes to it show through the getter.
	 */
	@Override
	public void setRowContractRealizationObjects(
			ArrayList<RowContractRealizationObject> rowRealizationModelViewForDetails) {
		this.rowContractRealizationObjects = rowRealizationModelViewForDetails;
	}

	/**
	 * Goal for a target row: a positive sale amount uses the participant's sale amount for this
	 * target. Otherwise a positive main-target percent takes that share of the participant's money
	 * value for the main target, and failing both it uses the money value for this target.
	 */
	private double getGoalValueRow(ContractTarget contractTarget,
			ContractParticipant participant, ContractTarget targetMainTarget) {
		// Worked case: sale amount 0 and percent 25 with a main-target money value of 8000 gives
		// 25 / 100.0 * 8000 = 2000.0.
		return contractTarget.getSaleAmount() > 0 ? ContractTargetHelper
				.getSaleAmountForContractParticipantAndContractTarget(
						participant, contractTarget)
				: contractTarget.getMainTargetPercent() > 0 ? contractTarget
						.getMainTargetPercent()
						/ 100.0
						* ContractTargetHelper
								.getSaleMoneyValueForContractParticipantAndContractTarget(
										participant, targetMainTarget)
						: ContractTargetHelper
								.getSaleMoneyValueForContractParticipantAndContractTarget(
										participant, contractTarget);
	}

	/**
	 * Picks the display kind for a target row in priority order: a sale amount wins, then a
	 * main-target percent, then the presence of children.
	 */
	public RowContractValueType getTypeRow(ContractTarget contractTarget,
			boolean hasChilds) {
		// E.g. sale amount 0, percent 0 and hasChilds true gives BOOLEAN; the same target without
		// children gives VALUE.
		return contractTarget.getSaleAmount() > 0 ? RowContractValueType.AMOUNT
				: contractTarget.getMainTargetPercent() > 0 ? RowContractValueType.VALUE
						: hasChilds ? RowContractValueType.BOOLEAN
								: RowContractValueType.VALUE;
	}

}

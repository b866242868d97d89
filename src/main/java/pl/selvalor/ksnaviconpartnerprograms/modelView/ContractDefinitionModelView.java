/*
 * Builds a display model of one contract, looked up by its header GUID, entirely inside the
 * constructor. The constructor calls prepareModelDatas, which reads the header for the contract
 * name and validity period, joins supplier names, and turns the MAIN targets into MainTarget bars
 * scaled against the largest sale value. It then calls prepareRowsForDefinition, which fills the
 * row list exposed through ContractDefinitionInterface. That list holds a header row for the main
 * target, with nested group and item rows beneath it, plus one plain header row for each other
 * target. All data comes from DAOs created on the spot, so building an instance performs the
 * database reads synchronously.
 */
package pl.selvalor.ksnaviconpartnerprograms.modelView;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksnaviconcommon.dao.ContractHeaderDAO;
import pl.selvalor.ksnaviconcommon.dao.ContractItemDAO;
import pl.selvalor.ksnaviconcommon.dao.ContractTargetDAO;
import pl.selvalor.ksnaviconcommon.dao.ContractTargetItemDAO;
import pl.selvalor.ksnaviconcommon.dao.SupplierDAO;
import pl.selvalor.ksnaviconcommon.formatter.CurrencyFormat;
import pl.selvalor.ksnaviconcommon.model.ContractHeader;
import pl.selvalor.ksnaviconcommon.model.ContractItem;
import pl.selvalor.ksnaviconcommon.model.ContractTarget;
import pl.selvalor.ksnaviconcommon.model.ContractTargetItem;
import pl.selvalor.ksnaviconcommon.model.Item;
import pl.selvalor.ksnaviconcommon.model.Supplier;
import pl.selvalor.ksnaviconcommon.model.dictionary.ContractTargetType;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.MainTarget;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractDefinitionObject;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractRealizationType;

public class ContractDefinitionModelView implements ContractDefinitionInterface {

    private String contractName;
    /**
     * Holds the ready-to-display validity text, such as " (od X do Y)", with its leading space
     * included.
     */
    private String constractDateOfValid;
    private ArrayList<String> nameOfSuppliers;
    private ArrayList<MainTarget> mainTargets;
    /**
     * GUID of the contract header that every DAO lookup in this class is keyed on; it is set
     * before prepareModelDatas runs.
     */
    private String mContractHeaderGuid;
    /**
     * Top-level rows only; group and item rows hang off each row's childs list rather than
     * appearing here.
     */
    private ArrayList<RowContractDefinitionObject> rowContractDefinitionObjects;
    /**
     * Formatters shared by getGoalValueRow; integerFormat's "#" pattern prints no decimals, so
     * 12.7 becomes "13".
     */
    private CurrencyFormat currencyFormat = new CurrencyFormat();
    private DecimalFormat integerFormat = new DecimalFormat("#");


    /**
     * All loading happens here, so the fields are filled by the time the constructor returns.
     */
    public ContractDefinitionModelView(String contractHeaderGuid) {
        this.mContractHeaderGuid = contractHeaderGuid;
        prepareModelDatas();
    }

    /**
     * Reads the header, suppliers and main targets, then builds the row tree; the header must
     * exist, because its getters are called without a null check.
     */
    void prepareModelDatas() {

        // startDate, endDate, name of contract
        ContractHeader contractHeader = new ContractHeaderDAO().getContractHeaderByGuid(mContractHeaderGuid);
        setContractName(contractHeader.getName());
        // Wraps both dates in one string so the view can append it straight after the contract
        // name.
        setConstractDateOfValid(
                " (od " + DateTimeHelper.parseDateToString(contractHeader.getDateFrom()) +
                        " do " + DateTimeHelper.parseDateToString(contractHeader.getDateTo()) + ")"
        );

        //suppliers
        ArrayList<Supplier> suppliers = new SupplierDAO().getSuppliersByContractHeaderGuid(mContractHeaderGuid);
        // The list is replaced on each call, so a repeated call does not pile up duplicate
        // supplier names.
        setNameOfSuppliers(new ArrayList<>());
        for (Supplier supplier : suppliers) {
            // Empty or null parts become "", so a supplier with name "A" and no extension yields
            // "A " with a trailing space.
            String name = TextUtils.isEmpty(supplier.getName()) ? "" : supplier.getName();
            String name_ext = TextUtils.isEmpty(supplier.getNameExt()) ? "" : supplier.getNameExt();
            getNameOfSuppliers().add(name + " " + name_ext);
        }

        //main target
        ContractTargetDAO contractTargetDAO = new ContractTargetDAO();
        setMainTargets(new ArrayList<>());
        ArrayList<ContractTarget> headerTargets = contractTargetDAO.getContractTargetsByContractHeaderGuidAndType(mContractHeaderGuid, ContractTargetType.MAIN.getCode());
        // The first pass finds the largest sale value, so the second pass can express every target
        // as a share of it.
        Double contractMaxTarget = 0.0;
        for (ContractTarget ct : headerTargets) {
            if (ct.getSaleMoneyValue() > contractMaxTarget) {
                contractMaxTarget = ct.getSaleMoneyValue();
            }
        }
        for (ContractTarget ct : headerTargets) {
            MainTarget mainGoal = new MainTarget();
            mainGoal.setDescription(getGoalValueRow(ct));
            // Scales each bar against the largest target, for example 500 against a maximum of
            // 2000 gives (int)(0.25*100) = 25 and the maximum itself gives 100; if every value is
            // 0 the division is 0.0/0.0 = NaN, which the int cast turns into 0.
            mainGoal.setPercentOfMaxValue((int) (ct.getSaleMoneyValue() / contractMaxTarget * 100));
            getMainTargets().add(mainGoal);
        }
        // Runs last, because it needs the header already loaded above.
        prepareRowsForDefinition(contractHeader);

    }

    /**
     * Turns each target of the header into a top-level row, in the order the DAO returns them.
     */
    void prepareRowsForDefinition(ContractHeader header) {

        final ArrayList<RowContractDefinitionObject> list = new ArrayList<>();

        // The list is installed before it is filled, so the getter calls below add straight into
        // the field.
        setRowContractDefinitionObjects(list);

        //getting data
        ContractTargetDAO contractTargetDAO = new ContractTargetDAO();
        ArrayList<ContractTarget> contractTargets = contractTargetDAO
                .getContractTargetsByContractHeaderGuid(header.getGuid());

        // Only the first MAIN target gets the "Zakontraktowane towary" row with item sub-rows;
        // later MAIN targets are skipped.
        boolean mainRowAdded = false;
        for (ContractTarget contractTarget : contractTargets) {
            //dont add multiple main row
            if (contractTarget.getTargetType() == ContractTargetType.MAIN.getCode() && mainRowAdded) {
                continue;
            }

            if (contractTarget.getTargetType() == ContractTargetType.MAIN.getCode()) {

                RowContractDefinitionObject mainRow = new RowContractDefinitionObject();
                mainRow.setName("Zakontraktowane towary");
                mainRow.setType(RowContractRealizationType.HEADERREALIZATION);
                getRowContractDefinitionObjects().add(mainRow);
                mainRowAdded = true;
                // Called after the row is already in the list, which is fine because the sub-rows
                // are added to the same object's childs.
                prepareSubRowsForMainTarget(mainRow, contractTarget);

            } else {
                // Non-main targets get only a name, an empty description and the header type, with
                // no child rows; the type is set after add, which still applies because the list
                // holds the same object.
                RowContractDefinitionObject row = new RowContractDefinitionObject();
                row.setName(contractTarget.getTargetName());
                row.setDescription("");
                getRowContractDefinitionObjects().add(row);
                row.setType(RowContractRealizationType.HEADERREALIZATION);
            }

        }
    }

    /**
     * Builds the children of the main row from the contract's items, looked up by the target's
     * header GUID rather than by the target itself.
     */
    private void prepareSubRowsForMainTarget(RowContractDefinitionObject mainRow, ContractTarget contractTarget) {
        final String OTHER = "Pozostałe";
        ArrayList<ContractItem> contractItems =
                new ContractItemDAO().getContractItemsWithItemList(contractTarget.getContractHeaderGuid());
        Map<String, RowContractDefinitionObject> map = new HashMap<>();
        // Every item goes into a single "Pozostałe" group row, created on the first item, indented
        // one level below the main row; items are indented one level further.
        for (ContractItem contractItem : contractItems) {
            RowContractDefinitionObject otherGroupRow =
                    map.get(OTHER);
            if (otherGroupRow == null) {
                otherGroupRow = new RowContractDefinitionObject();
                otherGroupRow.setName(OTHER);
                otherGroupRow.setType(RowContractRealizationType.HEADERREALIZATION);
                otherGroupRow.setMargin(mainRow.getMargin() + 1);
                map.put(OTHER, otherGroupRow);
            }
            otherGroupRow.childs.add(rowContractDefinitionObjectForItem(contractItem.getItem(), contractTarget, otherGroupRow.getMargin() + 1));
        }
        //sort result
        ArrayList<String> groupNames = new ArrayList<>();
        groupNames.addAll(map.keySet());
        groupNames.remove(OTHER);
        Collections.sort(groupNames, String.CASE_INSENSITIVE_ORDER);
        for (String s : groupNames) {
            mainRow.childs.add(map.get(s));
        }
        if (map.get(OTHER) != null)
            mainRow.childs.add(map.get(OTHER));

    }

    /**
     * Groups a target's own items by item-group name, so items with a group name share a row named
     * after it and items without one fall into "Pozostałe"; ordering then follows the same
     * sorted-then-other rule as for the main target.
     */
    private void prepareSubRowsForAdditionalTargets(RowContractDefinitionObject additionalRow, ContractTarget contractTarget) {

        final String OTHER = "Pozostałe";
        ArrayList<ContractTargetItem> contractTargetItems =
                new ContractTargetItemDAO().getContractTargetItemsWithItemList(contractTarget.getGuid());
        Map<String, RowContractDefinitionObject> map = new HashMap<>();
        for (ContractTargetItem contractTargetItem : contractTargetItems) {
            RowContractDefinitionObject mainRow =
                    null;
            //check item have contractItemGroup
            if (contractTargetItem.getContractItemGroup().getName() != null) {
                String groupName = contractTargetItem.getContractItemGroup().getName();
                mainRow = map.get(groupName);
                if (mainRow == null) {
                    mainRow = new RowContractDefinitionObject();
                    mainRow.setName(contractTargetItem.getContractItemGroup().getName());
                    mainRow.setType(RowContractRealizationType.HEADERREALIZATION);
                    mainRow.setMargin(additionalRow.getMargin() + 1);
                    map.put(contractTargetItem.getContractItemGroup().getName(), mainRow);
                }
            } else {
                mainRow = map.get(OTHER);
                if (mainRow == null) {
                    mainRow = new RowContractDefinitionObject();
                    mainRow.setName(OTHER);
                    mainRow.setType(RowContractRealizationType.HEADERREALIZATION);
                    mainRow.setMargin(additionalRow.getMargin() + 1);
                    map.put(OTHER, mainRow);
                }
            }
            mainRow.childs.add(rowContractDefinitionObjectForItem(contractTargetItem.getItem(), contractTarget, mainRow.getMargin() + 1));
        }
        //sort result
        ArrayList<String> groupNames = new ArrayList<>();
        groupNames.addAll(map.keySet());
        groupNames.remove(OTHER);
        Collections.sort(groupNames, String.CASE_INSENSITIVE_ORDER);
        for (String s : groupNames) {
            additionalRow.childs.add(map.get(s));
        }
        if (map.get(OTHER) != null)
            additionalRow.childs.add(map.get(OTHER));

    }

    /**
     * Builds a leaf item row whose subname is form, dose and package joined by spaces; the
     * contractTarget argument is not read.
     */
    private RowContractDefinitionObject rowContractDefinitionObjectForItem(final Item item, ContractTarget contractTarget, int margin) {
        RowContractDefinitionObject contractItemRow = new RowContractDefinitionObject();
        contractItemRow.setName(item.getName());
        contractItemRow.setSubname(item.getForm() + " " + item.getDose() + " " + item.getPackageItem());
        contractItemRow.setMargin(margin);
        contractItemRow.setType(RowContractRealizationType.ITEMREALIZATION);
        return contractItemRow;
    }

    /**
     * Chooses the first positive measure: a piece count, then a percent, then a money value; for
     * example, amount 0 and percent 15 gives "15% realizowanego progu", and when both are 0 or
     * less the money value is formatted as currency.
     */
    private String getGoalValueRow(ContractTarget contractTarget) {
        if (contractTarget.getSaleAmount() > 0) {
            return integerFormat.format(contractTarget.getSaleAmount()) + " szt.";
        } else if (contractTarget.getMainTargetPercent() > 0) {
            return integerFormat.format(contractTarget.getMainTargetPercent()) + "% realizowanego progu";
        } else {
            return currencyFormat.format(contractTarget.getSaleMoneyValue());
        }

    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public String getConstractDateOfValid() {
        return constractDateOfValid;
    }

    public void setConstractDateOfValid(String constractDateOfValid) {
        this.constractDateOfValid = constractDateOfValid;
    }

    public ArrayList<String> getNameOfSuppliers() {
        return nameOfSuppliers;
    }

    public void setNameOfSuppliers(ArrayList<String> nameOfSuppliers) {
        this.nameOfSuppliers = nameOfSuppliers;
    }

    public ArrayList<MainTarget> getMainTargets() {
        return mainTargets;
    }

    public void setMainTargets(ArrayList<MainTarget> mainTargets) {
        this.mainTargets = mainTargets;
    }

    /**
     * Returns the live list, so callers share the same rows the model built.
     */
    @Override
    public ArrayList<RowContractDefinitionObject> getRowContractDefinitionObjects() {
        return rowContractDefinitionObjects;
    }

    @Override
    public void setRowContractDefinitionObjects(ArrayList<RowContractDefinitionObject> rowContractDefinitionObjects) {
        this.rowContractDefinitionObjects = rowContractDefinitionObjects;
    }
}

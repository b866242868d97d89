/*
 * Builds display rows for contract participants in one of two modes chosen by the bundle. When a
 * contract header guid is given, each participant of that header becomes a row, named by its own
 * name or else by its main customer's name. Otherwise each item of the given participant becomes a
 * row named by its customer. Both paths look up the customer by guid for address, id and nip, and
 * copy the status colour, status text and contact flag. A missing name or a wholly empty address
 * shows as the string b.d.
 */
package pl.selvalor.ksnaviconpartnerprograms.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksnaviconcommon.dao.ContractParticipantDAO;
import pl.selvalor.ksnaviconcommon.dao.ContractParticipantItemDAO;
import pl.selvalor.ksnaviconcommon.dao.CustomerDAO;
import pl.selvalor.ksnaviconcommon.list.ObjectFragmentListLoader;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.ContractParticipant;
import pl.selvalor.ksnaviconcommon.model.ContractParticipantItem;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.ContractParticipantRow;

public class ContractParticipantsListLoader extends ObjectFragmentListLoader<ContractParticipantRow> {

    public static final String CONTRACT_HEADER_GUID = "contractHeaderGuid";
    public static final String CONTRACT_PARTICIPANT_GUID = "contractParticipantGuid";
    public static final String WHERE_CLAUSE = "whereClause";

    /**
     * Read from the bundle; each stays null when the bundle or its key is absent.
     */
    private String mContractParticipantGuid;
    private String mWhereClause;
    private String mContractHeaderGuid;

    public ContractParticipantsListLoader(Context ctx, Bundle bundle) {
        super(ctx);
        if(bundle != null) {
            mWhereClause = bundle.getString(WHERE_CLAUSE);
            mContractHeaderGuid = bundle.getString(CONTRACT_HEADER_GUID);
            mContractParticipantGuid = bundle.getString(CONTRACT_PARTICIPANT_GUID);
        }
    }

    @Override
    public ArrayList<ContractParticipantRow> loadInBackground() {
        // The header guid takes precedence; if both guids are missing, the item path runs with a
        // null participant guid.
        if(mContractHeaderGuid != null) {
            return prepareRowsForContractHeaderGuid(mContractHeaderGuid);
        } else {
            return prepareRowsForContractParticipantGuid(mContractParticipantGuid);
        }
    }

    public ArrayList<ContractParticipantRow> prepareRowsForContractHeaderGuid(String contractHeaderGuid) {
        ArrayList<ContractParticipantRow> rows = new ArrayList<>();
        ContractParticipantDAO contractParticipantDAO = new ContractParticipantDAO();
        List<ContractParticipant> participantList = contractParticipantDAO.getContractParticipantsWithItemList(contractHeaderGuid, mWhereClause);
        ContractParticipantRow row;

        for (ContractParticipant participant : participantList) {
            row = new ContractParticipantRow();
            CustomerDAO customerDAO = new CustomerDAO();
            Customer tmpCustomer = customerDAO.getCustomerByGuid(participant.getMainCustomerGuid());
            Address tmpAddress = tmpCustomer.getAddress();

            // Null or empty parts are normalised to "" because String.format would otherwise print
            // the word null in the address.
            String zipCode = TextUtils.isEmpty(tmpAddress.getZipCode()) ? "" : tmpAddress.getZipCode();
            String city = TextUtils.isEmpty(tmpAddress.getCity()) ? "" : tmpAddress.getCity();
            String street = TextUtils.isEmpty(tmpAddress.getStreet()) ? "" : tmpAddress.getStreet();
            String flatNumber = TextUtils.isEmpty(tmpAddress.getFlatNumber()) ? "" : tmpAddress.getFlatNumber();

            // Example: zip "12-345", city "Town", street "Main", flat "5" gives "12-345 Town, Main
            // 5". Partial addresses keep the separators, so a city alone gives " Town,  ".
            row.address = zipCode.isEmpty() && city.isEmpty() && street.isEmpty() && flatNumber.isEmpty() ?
                    "b.d." : String.format("%s %s, %s %s", zipCode, city, street, flatNumber);

            // An empty participant name falls back to the customer's full name, and that in turn
            // falls back to b.d.
            if(participant.getName().length() > 0) {
                row.name = participant.getName();
            } else {
                row.name = TextUtils.isEmpty(tmpCustomer.getFullName()) ? "b.d." : tmpCustomer.getFullName();
            }
            row.customerId = tmpCustomer.getCentralId();
            row.nip = tmpCustomer.getNip();
            row.isContactNeed = participant.isContactNeed();

            row.statusColor = participant.statusColor();
            row.statusText = participant.statusText();
            // Only the participant guid is set in this mode; rows built from items set
            // contractParticipantItemGuid instead.
            row.contractParticipantGuid = participant.getGuid();

            rows.add(row);
        }
        return rows;
    }

    public ArrayList<ContractParticipantRow> prepareRowsForContractParticipantGuid(String contractParticipantGuid) {
        ArrayList<ContractParticipantRow> rows = new ArrayList<>();
        ContractParticipantItemDAO contractParticipantItemDAO = new ContractParticipantItemDAO();
        List<ContractParticipantItem> itemList = contractParticipantItemDAO.getContractParticipantItemsWithItemList(contractParticipantGuid);
        ContractParticipantRow row;

        for (ContractParticipantItem item : itemList) {
            row = new ContractParticipantRow();

            CustomerDAO customerDAO = new CustomerDAO();
            Customer tmpCustomer = customerDAO.getCustomerByGuid(item.getCustomerGuid());
            Address tmpAddress = tmpCustomer.getAddress();

            String zipCode = TextUtils.isEmpty(tmpAddress.getZipCode()) ? "" : tmpAddress.getZipCode();
            String city = TextUtils.isEmpty(tmpAddress.getCity()) ? "" : tmpAddress.getCity();
            String street = TextUtils.isEmpty(tmpAddress.getStreet()) ? "" : tmpAddress.getStreet();
            String flatNumber = TextUtils.isEmpty(tmpAddress.getFlatNumber()) ? "" : tmpAddress.getFlatNumber();

            row.address = zipCode.isEmpty() && city.isEmpty() && street.isEmpty() && flatNumber.isEmpty() ?
                    "b.d." : String.format("%s %s, %s %s", zipCode, city, street, flatNumber);
            // Unlike header mode, the name always comes from the customer, with b.d. when the
            // customer has no full name.
            row.name = TextUtils.isEmpty(tmpCustomer.getFullName()) ? "b.d." : tmpCustomer.getFullName();

            row.customerId = tmpCustomer.getCentralId();
            row.nip = tmpCustomer.getNip();
            // The contact flag comes from the item's contract participant, not from the item
            // itself.
            row.isContactNeed = item.getContractParticipant().isContactNeed();

            row.statusColor = item.statusColor();
            row.statusText = item.statusText();
            row.contractParticipantItemGuid = item.getGuid();

            rows.add(row);
        }
        return rows;
    }
}

/*
 * Shows a customer's supplier relations as rows of supplier name, address and territorial code,
 * skipping relations marked as tombstones. The constructor records the list indexes of tombstoned
 * relations. Each visible position the list view asks for is then mapped to a real list index
 * through those indexes before a relation is read. The constructor also reads the relation edit
 * attribute from the DAO once, and from it enables or disables the parent activity's add-supplier
 * and main-supplier controls.
 */
package pl.selvalor.ksnaviconfiles.listadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksnaviconcommon.dao.ClientSupplierRelationDAO;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.Attribute;
import pl.selvalor.ksnaviconcommon.model.ClientSupplierRelation;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.Supplier;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.activity.CustomerCreationRelationsWithSuppliersActivity;

public class CustomerCreationSupplierRelationListAdapter extends BaseAdapter {

    /**
     * Ascending indexes into mClientSupplierRelationList of the tombstoned relations; the position
     * mapping depends on this ascending order.
     */
    private ArrayList<Integer> mHiddenItemsIndexesList = new ArrayList<>();

    private ArrayList<ClientSupplierRelation> mClientSupplierRelationList;
    private CustomerCreationRelationsWithSuppliersActivity mParentActivity;
    /**
     * True when the DAO's edit attribute is above the no-update level; set once in initFlags.
     */
    private boolean mCanEdit;

    public CustomerCreationSupplierRelationListAdapter(CustomerCreationRelationsWithSuppliersActivity parentActivity, ArrayList<ClientSupplierRelation> clientSupplierRelationList) {
        mParentActivity = parentActivity;
        mClientSupplierRelationList = clientSupplierRelationList;

        fillHiddenItemsIndexesList();
        initFlags();
    }

    /**
     * Wygenerowanie listy indexów elementów które maja być ukryte
     */
    public void fillHiddenItemsIndexesList() {
        // Clearing first makes the method safe to call again; since the loop walks the list in
        // order, indexes are added in ascending order.
        mHiddenItemsIndexesList.clear();

        Integer index = 0;
        for (ClientSupplierRelation clientSupplierRelation : mClientSupplierRelationList) {
            if (clientSupplierRelation.isTombstone()) {
                // dodawany jest indek kolejnego elementu
                mHiddenItemsIndexesList.add(index);
            }

            index++;
        }
    }

    private void initFlags() {
        // Editing is allowed only when the attribute is strictly above the no-update level, and
        // the one flag drives both activity controls, so they are always enabled or disabled
        // together.
        mCanEdit = new ClientSupplierRelationDAO().getClientSupplierRelationForUpdateEditAttribute() > Attribute.EDIT_PROPERTY_NO_UPDATE;
        mParentActivity.setAddSuppliersButtonEnabled(mCanEdit);
        mParentActivity.setCanChangeMainSuppliers(mCanEdit);
    }

    public void setClientSupplierRelationList(ArrayList<ClientSupplierRelation> clientSupplierRelationList){
        // Only the list reference changes here; the hidden indexes stay as last computed until
        // fillHiddenItemsIndexesList runs again on the current list.
        this.mClientSupplierRelationList = clientSupplierRelationList;
    }

    @Override
    public int getCount() {
        // Visible rows are the whole list minus the tombstoned ones, e.g. 20 relations with 3
        // tombstones give 17 rows.
        return mClientSupplierRelationList.size() - mHiddenItemsIndexesList.size();
    }

    /**
     * Maps a visible position to a list index by stepping over each hidden index at or before the
     * running result; this depends on ascending hidden indexes, since each step can push the
     * result past later ones. With hidden [7, 8, 17], position 7 becomes 8 at 7, then 9 at 8, and
     * stays 9; position 15 becomes 16, then 17, then 18 at 17.
     */
    private int getPositionAvodingHiddenIndexes(int providedPosition) {
        int result = providedPosition;

        /**
         * Iteracja po kolekcji indeksów pozycji, które są ukryte.
         * Jeżeli provided position jest >= niż indek pozycji która jest ukryta
         * to wtedy zwiększamy pozycję
         *
         * Przykład: mHiddenItemsIndexesList=[7, 8, 17]
         */

        for (Integer hiddenItemIndex : mHiddenItemsIndexesList) {
            if (hiddenItemIndex <= result) {
                result++;
            }
        }

        return result;
    }

    @Override
    public ClientSupplierRelation getItem(int position) {
        // The visible position is translated first, so a tombstoned relation is never returned.
        return mClientSupplierRelationList.get(getPositionAvodingHiddenIndexes(position));
    }

    @Override
    public long getItemId(int position) {
        // The id is the visible position, not the list index, so it shifts when tombstones come
        // before a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        int positionAvodingHiddenIndexes = getPositionAvodingHiddenIndexes(position);

        View view = convertView;

        // Only a missing row is inflated; a recycled row is reused, and every field below is
        // rewritten on each bind.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mParentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_main_supplier, parent, false);
        }

        // Only the relation's supplier is shown; it is handed to the fill helpers as a Customer.
        Supplier supplier = mClientSupplierRelationList.get(positionAvodingHiddenIndexes).getSupplier();

        fillNameComponent(view, supplier);

        fillAddressComponent(view, supplier);

        fillTerritorialCodeComponent(view, supplier);

        return view;
    }

    private void fillNameComponent(View view, Customer customer) {
        String customerFullName = customer.getFullName();

        ActivityHelper.setTextViewText(view, R.id.supplier_name, customerFullName);
    }

    private void fillAddressComponent(View view, Customer customer) {
        Address supplierAddress = customer.getAddress();

        // Each null or empty field becomes an empty string, so the format below never prints
        // "null".
        String supplierZipCode =
                TextUtils.isEmpty(supplierAddress.getZipCode()) ? "" : supplierAddress.getZipCode();

        String supplierCity =
                TextUtils.isEmpty(supplierAddress.getCity()) ? "" : supplierAddress.getCity();

        String supplierStreet =
                TextUtils.isEmpty(supplierAddress.getStreet()) ? "" : supplierAddress.getStreet();

        String supplierFlatNumber =
                TextUtils.isEmpty(supplierAddress.getFlatNumber()) ? "" : supplierAddress.getFlatNumber();

        // Zip and city, a comma, then street and flat; e.g. "12-345", "Town", "Main" and no flat
        // give "12-345 Town, Main " with a trailing space.
        String supplierCompleteAddress =
                String.format("%s %s, %s %s", supplierZipCode, supplierCity, supplierStreet, supplierFlatNumber);

        TextView supplierAddressTextView = view.findViewById(R.id.supplier_address);
        supplierAddressTextView.setText(supplierCompleteAddress);
    }

    private void fillTerritorialCodeComponent(View view, Customer customer) {
        // The territorial division's dictionary entry is shown as it is.
        String cityCode =
                customer.getTerritorialDivisionDictionary().getDictionaryEntry();

        TextView cityCodeTextView = view.findViewById(R.id.supplier_city_code);
        cityCodeTextView.setText(cityCode);
    }
}

/*
 * Shows suppliers as rows with name, address, territorial division and a check mark, and tracks
 * which of them are selected. The selection lives in a map keyed by supplier guid. The constructor
 * seeds it from the customer held by CustomerSingleton, getView reads it on every bind, and
 * handleOnItemClick changes it. The caller takes a row's ViewHolder from its view tag, passes it
 * to handleOnItemClick, and reads the result through getSelectedSuppliersHashMap. Replacing the
 * supplier list leaves the map as it is, so selections of suppliers no longer listed stay in it.
 */
package pl.selvalor.ksnaviconfiles.listadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.ClientSupplierRelation;
import pl.selvalor.ksnaviconcommon.model.Supplier;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.fragmentcustomerforcreation.CustomerSingleton;

public class CustomerCreationSupplierRelationChooseListAdapter extends BaseAdapter {

    /**
     * It is public, so code outside the adapter can take it from a row's tag and pass it to
     * handleOnItemClick.
     */
    public class ViewHolder {
        public boolean isMarked;
        /**
         * Resource id of the drawable last set on checkMarkImage, which fillCheckmarkComponent
         * compares against to skip reloads.
         */
        public int lastCheckMarkImageResId;
        public ImageView checkMarkImage;
        public Supplier supplier;
    }

    private ArrayList<Supplier> mSupplierList;
    private Context mContext;
    /**
     * Membership is checked by guid, not by object identity, so a different Supplier instance with
     * a selected guid also shows as marked.
     */
    private HashMap<String, Supplier> mSelectedSuppliersHashMap;

    public CustomerCreationSupplierRelationChooseListAdapter(Context context, ArrayList<Supplier> list) {
        this.mSupplierList = list;
        this.mContext = context;

        mSelectedSuppliersHashMap = new HashMap<>();
        // The customer is read once, here, so later changes to its supplier relations do not reach
        // this map.
        initSupplierRelationsHashMap();
    }

    /**
     * Preselects the suppliers of the customer's active, non-tombstoned relations. They are keyed
     * by guid, so a supplier appearing in several relations is stored once.
     */
    private void initSupplierRelationsHashMap() {
        ArrayList<ClientSupplierRelation> supplierRelations =
                CustomerSingleton.getInstance().getCustomer().getClientSupplierRelationList();
        for (ClientSupplierRelation relation : supplierRelations) {
            if (relation.isActive() && !relation.isTombstone()) {
                Supplier supplier = relation.getSupplier();
                // If a later relation has the same guid, it overwrites the stored Supplier object,
                // but the key set stays the same.
                mSelectedSuppliersHashMap.put(supplier.getGuid(), supplier);
            }
        }
    }

    @Override
    public int getCount() {
        return mSupplierList.size();
    }

    @Override
    public Supplier getItem(int position) {
        return mSupplierList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a supplier when the list is
        // replaced.
        return position;
    }

    /**
     * The selection map is kept, so suppliers in the new list whose guids were selected show as
     * marked. The list redraws only after notifyDataSetChanged.
     */
    public void setSupplierList(ArrayList<Supplier> list) {
        this.mSupplierList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_supplier_for_customer_creation, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.checkMarkImage = (ImageView) convertView.findViewById(R.id.confirmationMark);
            viewHolder.lastCheckMarkImageResId = R.drawable.ic_checkmark_purple;

            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // Positions map straight to the list, with no filtering, so every supplier passed in gets
        // a row.
        viewHolder.supplier = mSupplierList.get(position);
        // Marked state comes from the selection map on every bind, so reused rows reflect the
        // current selection.
        viewHolder.isMarked = mSelectedSuppliersHashMap.containsKey(viewHolder.supplier.getGuid());

        fillNameComponent(convertView, viewHolder.supplier);
        fillAddressComponent(convertView, viewHolder.supplier);
        fillTerritorialCodeComponent(convertView, viewHolder.supplier);
        fillCheckmarkComponent(viewHolder);

        return convertView;
    }

    private void fillNameComponent(View parentView, Supplier supplier) {
        TextView nameTV = (TextView) parentView.findViewById(R.id.supplier_name);
        nameTV.setText(supplier.getFullName());
    }

    /**
     * Empty parts leave their separators in place. Zip Z, city C, street S and flat F give "Z C, S
     * F"; all empty gives " ,  ".
     */
    private void fillAddressComponent(View parentView, Supplier supplier) {
        Address supplierAddress = supplier.getAddress();
        String addressText;
        // Each part is looked up again for every bind, so changes to the Address show on the next
        // redraw.
        if (TextUtils.isEmpty(supplierAddress.getZipCode())) {
            addressText = "";
        } else {
            addressText = supplierAddress.getZipCode();
        }
        addressText += " ";
        addressText += TextUtils.isEmpty(supplierAddress.getCity()) ? "" : supplierAddress.getCity();
        addressText += ", ";
        addressText += TextUtils.isEmpty(supplierAddress.getStreet()) ? "" : supplierAddress.getStreet();
        addressText += " ";
        addressText += ((!TextUtils.isEmpty(supplierAddress.getFlatNumber())) ? supplierAddress.getFlatNumber() : "");

        TextView addressTV = (TextView) parentView.findViewById(R.id.supplier_address);
        addressTV.setText(addressText);
    }

    private void fillTerritorialCodeComponent(View parentView, Supplier supplier) {
        // Every supplier needs a territorial division dictionary here, because its entry is read
        // without a null check.
        String territorialDivision = supplier.getTerritorialDivisionDictionary().getDictionaryEntry();
        TextView territorialCodeTV = (TextView) parentView.findViewById(R.id.supplier_city_code);
        territorialCodeTV.setText(territorialDivision);
    }

    /**
     * lastCheckMarkImageResId tracks the drawable already set, so the image is reloaded only when
     * the marked state changes. It starts as purple, so a row marked on first bind gets no
     * setImageDrawable call, while an unmarked one loads grey.
     */
    private void fillCheckmarkComponent(ViewHolder holder) {
        if (holder.isMarked) {
            if (holder.lastCheckMarkImageResId != R.drawable.ic_checkmark_purple) {
                holder.checkMarkImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_checkmark_purple));
            }
            // It is set in both branches, so the field matches the marked state even when no image
            // was loaded.
            holder.lastCheckMarkImageResId = R.drawable.ic_checkmark_purple;
        } else {
            if (holder.lastCheckMarkImageResId != R.drawable.ic_checkmark_grey) {
                holder.checkMarkImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_checkmark_grey));
            }
            holder.lastCheckMarkImageResId = R.drawable.ic_checkmark_grey;
        }
    }

    /**
     * Toggles the row and keeps the selection map in step, keyed by supplier guid.
     */
    public void handleOnItemClick(ViewHolder holder) {
        if (holder.isMarked) {
            // The map and the holder change together, and the row's mark is redrawn at once, so
            // the clicked row needs no notifyDataSetChanged.
            mSelectedSuppliersHashMap.remove(holder.supplier.getGuid());
            holder.isMarked = false;
            fillCheckmarkComponent(holder);
        } else {
            // A repeated guid replaces the stored supplier and does not add a second entry.
            mSelectedSuppliersHashMap.put(holder.supplier.getGuid(), holder.supplier);
            holder.isMarked = true;
            fillCheckmarkComponent(holder);
        }
    }

    /**
     * Returns the live map, which later clicks keep changing.
     */
    public HashMap<String, Supplier> getSelectedSuppliersHashMap() {
        return mSelectedSuppliersHashMap;
    }

}

/*
 * Shows each client–supplier relation as a row with the supplier's full name, address and
 * territorial code. getView reuses convertView when the list offers one and rewrites all three
 * texts each time, so no earlier row's data stays visible.
 */
package pl.selvalor.ksnaviconorders.listadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.ClientSupplierRelation;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.Supplier;
import pl.selvalor.ksnaviconorders.R;

public class OrderRelatedSuppliersListAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<ClientSupplierRelation> mClientSupplierRelationList;

    public OrderRelatedSuppliersListAdapter(Context context,
                                            ArrayList<ClientSupplierRelation> clientSupplierRelationList) {
        this.mContext = context;
        this.mClientSupplierRelationList = clientSupplierRelationList;
    }

    /**
     * Swaps the list reference without copying it; rows redraw after notifyDataSetChanged.
     */
    public void setClientSupplierRelationList(ArrayList<ClientSupplierRelation> clientSupplierRelationList) {
        this.mClientSupplierRelationList = clientSupplierRelationList;
    }

    @Override
    public int getCount() {
        return mClientSupplierRelationList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not relation identifiers.
        return position;
    }

    /**
     * The covariant return type lets callers get the relation without a cast.
     */
    @Override
    public ClientSupplierRelation getItem(int position) {
        return mClientSupplierRelationList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_main_supplier, parent, false);
        }

        // The supplier is passed to methods taking a Customer, which compiles only because
        // Supplier is a Customer subtype.
        Supplier supplier = mClientSupplierRelationList.get(position).getSupplier();

        fillNameComponent(convertView, supplier);
        fillAddressComponent(convertView, supplier);
        fillTerritorialCodeComponent(convertView, supplier);

        return convertView;
    }

    private void fillNameComponent(View convertView, Customer customer) {
        final String customerName = customer.getFullName();
        TextView nameView = (TextView) convertView.findViewById(R.id.supplier_name);
        nameView.setText(customerName);
    }

    private void fillAddressComponent(View convertView, Customer customer) {
        final Address address = customer.getAddress();
        // Same "zip city, street flat" layout as the divider adapter. Empty parts become blank but
        // keep their separators, so a missing flat number leaves a trailing space.
        final String addressText = String
                .format("%s %s, %s %s",
                        (TextUtils.isEmpty(address.getZipCode())) ? "" : address.getZipCode(),
                        (TextUtils.isEmpty(address.getCity())) ? "" : address.getCity(),
                        (TextUtils.isEmpty(address.getStreet())) ? "" : address.getStreet(),
                        (!TextUtils.isEmpty(address.getFlatNumber())) ? address.getFlatNumber() : "");

        TextView addressView = (TextView) convertView.findViewById(R.id.supplier_address);
        addressView.setText(addressText);
    }

    private void fillTerritorialCodeComponent(View convertView, Customer customer) {
        // The supplier's territorial division entry is shown as stored, without formatting.
        final String cityCode = customer.getTerritorialDivisionDictionary().getDictionaryEntry();
        TextView customerCityCodeView = (TextView) convertView.findViewById(R.id.supplier_city_code);
        customerCityCodeView.setText(cityCode);
    }

}

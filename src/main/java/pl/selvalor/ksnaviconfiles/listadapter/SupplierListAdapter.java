/*
 * Binds a list of suppliers to rows showing full name, address, territorial code and a map link.
 * Every getView call rewrites each field of the row and sets a new click listener on the map link.
 * An application option read at that moment chooses whether a tap opens a web page keyed by the
 * supplier's central id or looks up the address on a map. Both click actions cast the context to
 * an Activity, so an Activity must be passed in.
 */
package pl.selvalor.ksnaviconfiles.listadapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.NavigationHelper;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.Supplier;
import pl.selvalor.ksnaviconfiles.R;

public class SupplierListAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * The caller's list is kept by reference and read directly.
     */
    private ArrayList<Supplier> mSupplierList;

    public SupplierListAdapter(final Context context, ArrayList<Supplier> supplierList) {
        mSupplierList = supplierList;
        mContext = context;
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
        // The id is simply the position.
        return position;
    }

    public void setSupplierList(ArrayList<Supplier> supplierList) {
        // Replaces the reference only; the list view shows the new suppliers once the adapter is
        // notified.
        this.mSupplierList = supplierList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new row is inflated only when none is recycled; a reused row has all its fields
        // rewritten below.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_supplier, parent, false);
        }

        Supplier supplier = mSupplierList.get(position);

        fillNameComponent(view, supplier);

        fillAddressComponent(view, supplier);

        fillTerritorialCodeComponent(view, supplier);

        fillMapComponent(view, supplier);
        return view;
    }

    private void fillNameComponent(View view, Supplier supplier) {
        // The full name is shown exactly as the model builds it.
        String supplierFullName = supplier.getFullName();

        TextView supplierNameTextView = view.findViewById(R.id.supplier_name);
        supplierNameTextView.setText(supplierFullName);
    }

    private void fillAddressComponent(View view, Supplier supplier) {
        Address supplierAddress = supplier.getAddress();

        // Each null or empty address field turns into an empty string, so the format below never
        // prints "null".
        String supplierZipCode =
                TextUtils.isEmpty(supplierAddress.getZipCode()) ? "" : supplierAddress.getZipCode();

        String supplierCity =
                TextUtils.isEmpty(supplierAddress.getCity()) ? "" : supplierAddress.getCity();

        String supplierStreet =
                TextUtils.isEmpty(supplierAddress.getStreet()) ? "" : supplierAddress.getStreet();

        String supplierFlatNumber =
                TextUtils.isEmpty(supplierAddress.getFlatNumber()) ? "" : supplierAddress.getFlatNumber();

        // Zip and city, a comma, then street and flat; e.g. "12-345", "Town", "Main" and flat "2"
        // give "12-345 Town, Main 2".
        String supplierCompleteAddress =
                String.format("%s %s, %s %s", supplierZipCode, supplierCity, supplierStreet, supplierFlatNumber);

        TextView supplierAddressTextView = view.findViewById(R.id.supplier_address);
        supplierAddressTextView.setText(supplierCompleteAddress);
    }

    private void fillTerritorialCodeComponent(View view, Supplier supplier) {
        // The territorial division's dictionary entry is shown as it is.
        String cityCode =
                supplier.getTerritorialDivisionDictionary().getDictionaryEntry();

        TextView cityCodeTextView = view.findViewById(R.id.supplier_city_code);
        cityCodeTextView.setText(cityCode);
    }

    private void fillMapComponent(View view, Supplier supplier) {
        final TextView mapTextView = view.findViewById(R.id.map_url);
        // The label and listener are set on every bind because a recycled row keeps the previous
        // supplier's content.
        mapTextView.setText(R.string.map);

        // The option is read again for each row, so a change applies to rows bound after it.
        final boolean osozOption = NaviconApplication.getInstance().getOption("OPC133").getValueBoolean();
        if(osozOption) { //idzie do osoz'a
            String osozUrl =
                    "https://www.osoz.pl/osoz-www/apteki/wizytowka/" + supplier.getCentralId();

            final String osozUrlFinal = osozUrl;

            View.OnClickListener osozOnClick = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The cast requires the adapter's context to be an Activity; any other context
                    // fails here on tap.
                    NaviconActivityManager.getInstance().showWebPage((Activity) mContext, osozUrlFinal);
                }
            };
            mapTextView.setOnClickListener(osozOnClick);
        } else {
            // When the option is off, tapping localizes the address on the map, with building
            // number, street and city.
            Address supplierAddress = supplier.getAddress();

            // The values are captured at bind time, so the listener looks up the address as shown
            // in the row.
            String supplierCity = TextUtils.isEmpty(supplierAddress.getCity()) ? "" : supplierAddress.getCity();
            String supplierStreet = TextUtils.isEmpty(supplierAddress.getStreet()) ? "" : supplierAddress.getStreet();
            String supplierBuildingNumber = TextUtils.isEmpty(supplierAddress.getBuildingNumber()) ? "" : supplierAddress.getBuildingNumber();

            mapTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationHelper.localizeOnGoogleMaps((Activity) mContext, supplierBuildingNumber, supplierStreet, supplierCity);
                }
            });
        }
    }
}

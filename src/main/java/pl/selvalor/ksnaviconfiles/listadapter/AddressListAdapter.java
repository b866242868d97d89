/*
 * Binds Address objects to row_address rows. Each row shows the type, the street with building and
 * flat numbers, the zip code with the city, and a proposed-address line when the proposal has any
 * text. The row's icon opens the address in Google Maps through NavigationHelper. setList swaps
 * the backing list without notifying observers, so callers must call notifyDataSetChanged
 * afterwards.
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

import pl.selvalor.ksandroidcommon.helper.NavigationHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconfiles.R;

public class AddressListAdapter extends BaseAdapter {

    private ArrayList<Address> mList;
    private Context mContext;

    public AddressListAdapter(Context context, ArrayList<Address> list) {
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Address getItem(int position) {
        return mList.get(position);
    }

    /**
     * The position doubles as the id, so ids do not stay stable when the list changes or is
     * replaced.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setList(ArrayList<Address> addressList) {
        this.mList = addressList;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses a recycled row when one is supplied. Otherwise it inflates a new row without
        // attaching it to the parent, since the AdapterView attaches rows itself.
        View vi = view;

        if (vi == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            vi = inflater.inflate(R.layout.row_address, parent, false);
        }

        final Address address = mList.get(position);

        TextView tvType = (TextView) vi.findViewById(R.id.valueType);
        TextView tvAddress = (TextView) vi.findViewById(R.id.valueAddress);
        TextView tvCityCode = (TextView) vi.findViewById(R.id.valueCityCode);

        tvType.setText(address.getAddressType());
        // A space separates the street from the building number, and the flat number's pattern
        // supplies the "/" that follows the building number.
        tvAddress.setText(String.format("%s %s%s", address.getStreet(), TextHelper.notNullStringFormat("%s", address.getBuildingNumber()),
                TextHelper.notNullStringFormat("/%s", address.getFlatNumber())));
        // The zip code's pattern carries its own trailing space, so the two parts join as "zip
        // city".
        tvCityCode.setText(TextHelper.notNullStringFormat("%s ", address.getZipCode()) + TextHelper.notNullStringFormat("%s", address.getCity()));

        // Both helpers rebind their part of the row on every call. This matters because a recycled
        // view still holds the previous address's listener and visibility.
        initGpsIconOnClick(vi, address);
        fillAddressProposalComponent(vi, address.getAddressProposal());
        return vi;
    }

    /**
     * Hidden when there is no proposal, or when its city, street and zip code are all empty.
     * Otherwise shown as "street, zip city"; for example, "Long 5", "10-100" and "Rome" give "Long
     * 5, 10-100 Rome".
     */
    private void fillAddressProposalComponent(View view, Address addressProposal) {

        TextView tvAddressProposal = (TextView) view.findViewById(R.id.valueAddressProposal);

        if (addressProposal == null) {
            tvAddressProposal.setVisibility(View.GONE);
        } else {
            String city = TextHelper.notNull(addressProposal.getCity());
            String street = TextHelper.notNull(addressProposal.getStreet());
            String zipCode = TextHelper.notNull(addressProposal.getZipCode());

            if (TextUtils.isEmpty(city) && TextUtils.isEmpty(street) && TextUtils.isEmpty(zipCode)) {
                tvAddressProposal.setVisibility(View.GONE);
            } else {
                tvAddressProposal.setVisibility(View.VISIBLE);
                tvAddressProposal.setText(String.format("%s, %s %s", street, zipCode, city));
            }
        }
    }

    private void initGpsIconOnClick(View view, final Address address) {

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

        // The listener captures this row's address and reads its fields only at click time. It
        // passes the building number, street and city to the map lookup.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String city = TextHelper.notNull(address.getCity());
                String street = TextHelper.notNull(address.getStreet());
                String buildingNumber = TextHelper.notNull(address.getBuildingNumber());
                NavigationHelper.localizeOnGoogleMaps(mContext, buildingNumber, street, city);
            }
        });
    }
}

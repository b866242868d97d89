/*
 * Binds a list of customers to rows showing name, address, territorial code and a map link. Each
 * row is refilled on every getView call, and that includes a new click listener on the map link.
 * The listener's target depends on an application option read at bind time: a web page addressed
 * by the customer's central id, or a map lookup of the address. The context passed in must be an
 * Activity, because both click actions cast it.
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
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconfiles.R;

public class CustomerListAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept by reference and read directly.
	 */
	private ArrayList<Customer> mCustomerList;
	private Context mContext;
	
    public CustomerListAdapter(final Context context, ArrayList<Customer> customerList) {
    	mCustomerList = customerList;
    	mContext = context;
    }

    @Override
    public int getCount() {
        return mCustomerList.size();
    }

    @Override
    public Customer getItem(int position) {
        return mCustomerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }
    
    public void setCustomerList(ArrayList<Customer> customerList){
    	// Replaces the reference only; the list view shows the new customers once the adapter is
    	// notified.
    	this.mCustomerList = customerList;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a missing row is inflated; recycled rows are reused and all their fields are
        // rewritten below.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_customer, parent, false);
        }
        
        Customer customer = mCustomerList.get(position);
        
        fillNameComponent(view, customer);
        
        fillAddressComponent(view, customer);
        
        fillTerritorialCodeComponent(view, customer);

        fillMapComponent(view, customer);
        
        return view;
    }

    private void fillNameComponent(View view, Customer customer){
		// Null or empty name parts become empty strings, so a customer with only a name shows it
		// followed by one space.
		String customerName =
				String.format("%s %s",
						TextUtils.isEmpty(customer.getName()) ? "" : customer.getName(),
						TextUtils.isEmpty(customer.getNameExt()) ? "" : customer.getNameExt());

		TextView customerNameTextView = view.findViewById(R.id.customer_name);
		customerNameTextView.setText(customerName);
    }
    
    private void fillAddressComponent(View view, Customer customer){
		Address customerAddress = customer.getAddress();

		String customerZipCode = TextUtils.isEmpty(customerAddress.getZipCode()) ? "" : customerAddress.getZipCode();
		String customerCity = TextUtils.isEmpty(customerAddress.getCity()) ? "" : customerAddress.getCity();
		String customerStreet = TextUtils.isEmpty(customerAddress.getStreet()) ? "" : customerAddress.getStreet();
		String customerFlatNumber = TextUtils.isEmpty(customerAddress.getFlatNumber()) ? "" : customerAddress.getFlatNumber();
		
		// Zip and city, a comma, then street and flat; e.g. "12-345", "Town", "Main", "4" give
		// "12-345 Town, Main 4".
		String customerCompleteAddress = 
				String.format("%s %s, %s %s", customerZipCode, customerCity, customerStreet, customerFlatNumber);

		TextView customerAddressTextView = view.findViewById(R.id.customer_address);
		customerAddressTextView.setText(customerCompleteAddress);
    }
    
    private void fillTerritorialCodeComponent(View view, Customer customer){
		String cityCode =
				customer.getTerritorialDivisionDictionary().getDictionaryEntry();

		TextView cityCodeTextView = view.findViewById(R.id.customer_city_code);
		cityCodeTextView.setText(cityCode);
    }
    
    private void fillMapComponent(View view, Customer customer){
		final TextView mapTextView = view.findViewById(R.id.map_url);
		// The label and listener are set on every bind because a recycled row still carries the
		// previous customer's content.
		mapTextView.setText(R.string.map);

		// The option is read again on each bind, so a change applies to rows bound after it.
		final boolean osozOption = NaviconApplication.getInstance().getOption("OPC133").getValueBoolean();
		if(osozOption) { //idzie do osoz'a
			String osozUrl =
					"https://www.osoz.pl/osoz-www/apteki/wizytowka/" + customer.getCentralId();

			final String osozUrlFinal = osozUrl;

			View.OnClickListener osozOnClick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cast requires the adapter's context to be an Activity; any other context
					// fails here when the link is tapped.
					NaviconActivityManager.getInstance().showWebPage((Activity) mContext, osozUrlFinal);
				}
			};
			mapTextView.setOnClickListener(osozOnClick);
		} else {
			// When the option is off, tapping localizes the address on the map, with building
			// number, street and city.
			Address customerAddress = customer.getAddress();

			// The values are read at bind time, so the listener uses the address as it was when
			// the row was shown.
			String customerCity = TextUtils.isEmpty(customerAddress.getCity()) ? "" : customerAddress.getCity();
			String customerStreet = TextUtils.isEmpty(customerAddress.getStreet()) ? "" : customerAddress.getStreet();
			String customerBuildingNumber = TextUtils.isEmpty(customerAddress.getBuildingNumber()) ? "" : customerAddress.getBuildingNumber();

			mapTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NavigationHelper.localizeOnGoogleMaps((Activity) mContext, customerBuildingNumber, customerStreet, customerCity);
				}
			});
		}
    }
}

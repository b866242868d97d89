package pl.selvalor.ksnaviconfiles.fragmentcustomerforcreation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.ConvertHelper;
import pl.selvalor.ksnaviconcommon.ActivityRequestCode;
import pl.selvalor.ksnaviconcommon.dao.AddressDAO;
import pl.selvalor.ksnaviconcommon.dao.ClientSupplierRelationDAO;
import pl.selvalor.ksnaviconcommon.dao.ContactDAO;
import pl.selvalor.ksnaviconcommon.helper.ColorHelper;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.ClientSupplierRelation;
import pl.selvalor.ksnaviconcommon.model.Contact;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.activity.CustomerCreationAddressAdditionActivity;
import pl.selvalor.ksnaviconfiles.activity.CustomerCreationContactAdditionActivity;
import pl.selvalor.ksnaviconfiles.activity.CustomerCreationFragmentActivity;
import pl.selvalor.ksnaviconfiles.activity.CustomerCreationRelationsWithSuppliersActivity;

/**
 * Tab that shows a customer's addresses, contacts and supplier relations as counts, each row
 * opening an editor. The categorization, orders and groups rows only get a title, a colour and a
 * hint.
 */
public class CustomerCreationRelationsFragment extends CustomerCreationBaseFragment {

	/**
	 * Kept so the refresh methods can reach the rows, including later calls from
	 * refreshUiComponentsDependOnMode.
	 */
	private View mLayout;
	/**
	 * Database counts, set only on the database branch of the refresh methods and zero until then.
	 * The click handlers use them to tell a list never loaded from one that is really empty.
	 */
	private int mAddressesCount;
	private int mContactsCount;
	private int mSuppliersCount;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		View layout = inflater.inflate(R.layout.fragment_customer_creation_relations, container, false);
		// Must be set before the fill calls, because each refresh writes through mLayout and not
		// through the local layout.
		mLayout = layout;
		
		fillAddressesComponent(layout);
		fillContactsComponent(layout);
		fillRelationsWithSuppliersComponent(layout);
		fillCategorizationComponent(layout);
		fillOrdersComponent(layout);
		fillGroupsComponent(layout);
			
		return layout;
	}	
	
	private void fillAddressesComponent(View layout) {
		ActivityHelper.setTextViewText(layout, R.id.addresses, R.id.titleTextView, R.string.details_addresses);
		colorEnableRow(layout, R.id.addresses);
		
		// Runs before setHint. An empty count text leaves the hint visible.
		refreshAddressesComponent();
		
		setHint(getResources().getString(R.string.customer_creation_add_adresses), layout, R.id.addresses);	
		
		View theView = layout.findViewById(R.id.addresses);
		theView = theView.findViewById(R.id.secondPartOfTheRow);	
		
		theView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {

				// Jezeli Lista adresów klienta jest pusta, nie została rozpoznana jako pusta w poprzednich etapach, ale ilość adresów dla tego klienta jest > 0 - zaciągnij adresy z db.
				// Stanie się tak, jeżeli modyfikowany lub importowany klient - posiada adresy w bazie lokalnej, ale użytkownik nie wszedł na poprzednią zakładkę celem zaciągnięcia danych do modelu z bazy.
				ArrayList<Address> customerAddresses = mCustomer.getAddressList();
				// If the list is empty but mAddressesCount is 3, the addresses were never loaded,
				// so they are read for editing. If the list is empty and the count is 0, it stays
				// as is. A null list is always replaced by the database result.
				if(customerAddresses == null || (customerAddresses.size() == 0 && mAddressesCount > 0) ) {
					customerAddresses = new AddressDAO().getAddressesForEdit(mCustomer.getGuid());
					mCustomer.setAddressList(customerAddresses);
				}				
				
				Intent intent = new Intent(getActivity(),CustomerCreationAddressAdditionActivity.class);						
				// Started from the activity, so the result with code 220 reaches the activity's
				// onActivityResult, not this fragment.
				getActivity().startActivityForResult(intent,ActivityRequestCode.CUSTOMER_CREATION_ADDRESS_RELATIONS_ACTIVITY);
			}
		});
	}
	
	public void refreshAddressesComponent() {
		ArrayList<Address> customerAddresses = mCustomer.getAddressList();
		
		String addressesCountFormatted = "";
				
		// Ładowanie do modelu Listy Adresów klienta nie zachodzi. Tylko zliczamy ich ilość - "operacja szybka".
		// Wszystkie modyfikacje i tworzenie adresów klienta zapisywane są do listy adresów modelu.		
		if(mMode == CustomerCreationFragmentActivity.CUSTOMER_EDIT_MODE_ADD || (customerAddresses != null && customerAddresses.size() > 0)) {			
			// In mode 1, or once the list holds entries, the model is the source and only active
			// entries count. For example, 5 addresses with 2 inactive show 3.
			addressesCountFormatted = ConvertHelper.getQuantityStringForm(getAddressesCount(),getResources().getStringArray(R.array.countFormsAddress));														
		} else {
			// Otherwise only the database count is read and kept for the click handler. Zero gives
			// empty text, so the hint shows.
			mAddressesCount = new AddressDAO().getAddressesCount(mCustomer.getGuid());		
			addressesCountFormatted = mAddressesCount > 0 ? ConvertHelper.getQuantityStringForm(mAddressesCount,getResources().getStringArray(R.array.countFormsAddress)) : "";	
		}		
				
		ActivityHelper.setTextViewText(mLayout, R.id.addresses, R.id.valueTextView, addressesCountFormatted);
	}
	
	private void fillContactsComponent(View layout) {
		ActivityHelper.setTextViewText(layout, R.id.contacts, R.id.titleTextView, R.string.details_contacts);
		colorEnableRow(layout, R.id.contacts);
		
		refreshContactsComponent();
		
		setHint(getResources().getString(R.string.customer_creation_add_contacts), layout, R.id.contacts);
				
		View theView = layout.findViewById(R.id.contacts);
		theView = theView.findViewById(R.id.secondPartOfTheRow);	
		
		theView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {	
				
				// Jezeli Lista kontaktów klienta jest pusta, nie została rozpoznana jako pusta w poprzednich etapach, ale ilość kontaktów dla tego klienta jest > 0 - zaciągnij kontakty z db.
				// Stanie się tak, jeżeli modyfikowany lub importowany klient - posiada kontakty w bazie lokalnej, ale użytkownik nie wszedł na poprzednią zakładkę celem zaciągnięcia danych do modelu z bazy.
				ArrayList<Contact> customerContacts = mCustomer.getContactList();
				// Same loading rule as for addresses, using mContactsCount.
				if(customerContacts == null || (customerContacts.size() == 0 && mContactsCount > 0)) {
					customerContacts = new ContactDAO().getContactsForEditByCustomerGuid(mCustomer.getGuid());
					mCustomer.setContactList(customerContacts);
				}
				
				Intent intent = new Intent(getActivity(),CustomerCreationContactAdditionActivity.class);
				// The result returns to the activity with code 200.
				getActivity().startActivityForResult(intent,ActivityRequestCode.CUSTOMER_CREATION_CONTACT_RELATIONS_ACTIVITY);				
			}
		});	
	}
	
	public void refreshContactsComponent() {
		ArrayList<Contact> customerContacts = mCustomer.getContactList();
		
		String contactsCountFormatted = "";
				
		// Ładowanie do modelu Listy Kontaktów klienta nie zachodzi. Tylko zliczamy ich ilość - "operacja szybka".
		// Wszystkie modyfikacje i tworzenie kontaktów klienta zapisywane są do listy kontaktów modelu.		
		if(mMode == CustomerCreationFragmentActivity.CUSTOMER_EDIT_MODE_ADD || (customerContacts != null && customerContacts.size() > 0)) {
			// Model count of active contacts, as for addresses.
			contactsCountFormatted = ConvertHelper.getQuantityStringForm(getContactsCount(),getResources().getStringArray(R.array.countFormsContacts));			
		} else {
			// Stored for the click handler's loading check.
			mContactsCount = new ContactDAO().getCustomerContactsCount(mCustomer.getGuid());
			contactsCountFormatted = mContactsCount > 0 ? ConvertHelper.getQuantityStringForm(mContactsCount,getResources().getStringArray(R.array.countFormsContacts)) : "";
		}		
				
		ActivityHelper.setTextViewText(mLayout, R.id.contacts, R.id.valueTextView, contactsCountFormatted);
	}
	
	private void fillRelationsWithSuppliersComponent(View layout) {		
		ActivityHelper.setTextViewText(layout, R.id.relations, R.id.titleTextView, R.string.details_relations_with_suppliers);
		colorEnableRow(layout, R.id.relations);		
		
		refreshRelationsWithSuppliersComponent();
		
		setHint(getResources().getString(R.string.customer_creation_add_suppliers), layout, R.id.relations);
		
		View theView = layout.findViewById(R.id.relations);
		theView = theView.findViewById(R.id.secondPartOfTheRow);
		
		theView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				// Jezeli Lista relacji z dostawcami klienta jest pusta, nie została rozpoznana jako pusta w poprzednich etapach, ale ilość relacji dla tego klienta jest > 0 - zaciągnij relacje z db.
				// Stanie się tak, jeżeli modyfikowany lub importowany klient - posiada relacje w bazie lokalnej, ale użytkownik nie wszedł na poprzednią zakładkę celem zaciągnięcia danych do modelu z bazy.
				ArrayList<ClientSupplierRelation> clientSuppliersRelations = mCustomer.getClientSupplierRelationList();
				// Same loading rule as for addresses, using mSuppliersCount.
				if(clientSuppliersRelations == null || (clientSuppliersRelations.size() == 0 && mSuppliersCount > 0)) {
					clientSuppliersRelations = new ClientSupplierRelationDAO().getCooperatingCustomers(mCustomer.getGuid(), false);
					mCustomer.setClientSupplierRelationList(clientSuppliersRelations);
				}
				
				Intent intent = new Intent(getActivity(),CustomerCreationRelationsWithSuppliersActivity.class);
				// The result returns to the activity with code 210.
				getActivity().startActivityForResult(intent,ActivityRequestCode.CUSTOMER_CREATION_SUPPLIER_RELATIONS_ACTIVITY);				
			}
		});		
	}
	
	public void refreshRelationsWithSuppliersComponent() {		
		ArrayList<ClientSupplierRelation> clientSuppliersRelations = mCustomer.getClientSupplierRelationList();
		
		String suppliersCountFormatted = "";
				
		// Ładowanie do modelu Listy Relacji z dostawcami klienta nie zachodzi. Tylko zliczamy ich ilość - "operacja szybka".
		// Wszystkie modyfikacje i tworzenie relacji klienta zapisywane są do listy relacji modelu.		
		if(mMode == CustomerCreationFragmentActivity.CUSTOMER_EDIT_MODE_ADD || (clientSuppliersRelations != null && clientSuppliersRelations.size() > 0)) {		
			// Model count of active relations, as for addresses.
			suppliersCountFormatted = ConvertHelper.getQuantityStringForm(getRelationsCount(),getResources().getStringArray(R.array.countFormsSuppliers));
		} else {
			mSuppliersCount = new ClientSupplierRelationDAO().getCooperatingCustomersCount(mCustomer.getGuid());		
			suppliersCountFormatted = mSuppliersCount > 0 ? ConvertHelper.getQuantityStringForm(mSuppliersCount,getResources().getStringArray(R.array.countFormsSuppliers)) : "";
		}		
		
		ActivityHelper.setTextViewText(mLayout, R.id.relations, R.id.valueTextView, suppliersCountFormatted);
	}
	
	private void fillCategorizationComponent(View layout) {	
		ActivityHelper.setTextViewText(layout, R.id.categorizations, R.id.titleTextView, R.string.details_categorization);
		colorEnableRow(layout, R.id.categorizations);
		
		setHint(getResources().getString(R.string.customer_creation_add_categories), layout, R.id.categorizations);
	}
	
	private void fillOrdersComponent(View layout) {	
		ActivityHelper.setTextViewText(layout, R.id.orders, R.id.titleTextView, R.string.details_orders);
		colorEnableRow(layout, R.id.orders);	
			
		setHint(getResources().getString(R.string.customer_creation_add_orders), layout, R.id.orders);	
	}
	
	private void fillGroupsComponent(View layout) {
		ActivityHelper.setTextViewText(layout, R.id.groups, R.id.titleTextView, R.string.details_groups);
		colorEnableRow(layout, R.id.groups);	
			
		setHint(getResources().getString(R.string.customer_creation_add_groups), layout, R.id.groups);
	}
	
	/**
	 * Kolorowanie drugiej części wiersza.(Część zaznaczenia)
	 */
	private void colorEnableRow(View layout, int rowId) {
		View rowBackgroundView = layout.findViewById(rowId).findViewById(R.id.secondPartOfTheRow);		
		ColorHelper.setRowBackgroundColor(getActivity(), rowBackgroundView, true);
	}
	
	/**
	 * Sets the hint on the row's value field. It shows only while the value text is empty, as when
	 * a count is zero.
	 */
	private void setHint(String text, View layout, int rowId) {
		View theView = layout.findViewById(rowId);
		theView = theView.findViewById(R.id.secondPartOfTheRow);		
		TextView valueTextView = (TextView) theView.findViewById(R.id.valueTextView);
		valueTextView.setHint(text);
	}
	
	/**
	 * Counts only active contacts; inactive ones stay in the list but are left out. The list must
	 * not be null.
	 */
	private int getContactsCount() {
		ArrayList<Contact> customerContacts = mCustomer.getContactList();		
		int contactsCount = 0;		
		for(Contact singleContact : customerContacts) {
			if(singleContact.isContactActive()) {
				contactsCount++;
			}
		}
		
		return contactsCount;
	}
	
	/**
	 * Counts only active addresses; the list must not be null.
	 */
	private int getAddressesCount() {
		ArrayList<Address> customerAddresses = mCustomer.getAddressList();		
		int addressesCount = 0;		
		for(Address singleAddress : customerAddresses) {
			if(singleAddress.isAddressActive()) {
				addressesCount++;
			}
		}
		
		return addressesCount;
	}
	
	/**
	 * Counts only active relations; the list must not be null.
	 */
	private int getRelationsCount() {
		ArrayList<ClientSupplierRelation> customerRelations = mCustomer.getClientSupplierRelationList();		
		int relationsCount = 0;		
		for(ClientSupplierRelation singleRelation : customerRelations) {
			if(singleRelation.isRelationActive()) {
				relationsCount++;
			}
		}
		
		return relationsCount;
	}
	
	@Override
	public void refreshUiComponentsDependOnMode() {
		refreshAddressesComponent();
		refreshContactsComponent();
		refreshRelationsWithSuppliersComponent();
	}
	
	/**
	 * Left empty: this tab has no fields of its own, and the editors change the model's lists
	 * directly.
	 */
	@Override
	public void saveValuesToCustomer() {
	}
	
	@Override
	public void doAction(int actionNumber, Object anyActionData) {
	}

}

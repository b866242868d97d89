package pl.selvalor.ksnaviconfiles.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.rey.material.widget.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO;
import pl.selvalor.ksnaviconcommon.dao.RightDAO;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.fragmentcustomerforcreation.CustomerSingleton;
import pl.selvalor.ksnaviconfiles.listadapter.CustomerCreationAddressAdditionListAdapter;

/**
 * Ekran odpowiedzialny za dodawanie adresów
 */
public class CustomerCreationAddressAdditionActivity extends NaviconCommonActivity {

	// toolbar actions ids
	private static final int SAVE_ACTION = 0;

	private View mLayout;
	private FloatingActionButton mCreateNewAddresButton;
	private CustomerCreationAddressAdditionListAdapter mAdapter;
	private HashMap<String, DictionaryData> mAddressTypeHashMap;
	private ArrayList<DictionaryData> mAddressTypeList;
	private ListView mListView;

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// /// Activity lifecycle //
	// ///////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,
				getString(R.string.activity_name_address_addition));
		mLayout = getLayoutInflater().inflate(
				R.layout.activity_customer_creation_address_addition,
				drawerHeader);

		Customer customer = CustomerSingleton.getInstance().getCustomer();
		// The subtitle is set only for a non-null, non-empty name; otherwise no subtitle is set
		// here.
		if (customer.getName() != null && !customer.getName().equals("")) {
			getSupportActionBar().setSubtitle(customer.getName());
		}

		// Must run before initUiComponents. initListView reads mAddressTypeHashMap when attaching
		// type data, and that map is null until this call.
		initAddressTypeHashMap();
		initUiComponents();
	}

	/**
	 * Metoda zamykająca activity. W metodzie tej odbywa się sprawdzenie
	 * poprawności dodawanych adresów w adapterze. Jezeli dane adresów są ok to
	 * adapter zwraca ArrayList z wprowadzonymi adresami zaś activity zamyka
	 * się. Jeżeli dane nie są ok to wyświetlany jest dialog, nie są zwracane
	 * żadne dane.
	 */
	private void finishActivity() {
		// On failure nothing is written to the customer and the screen stays open, so the entered
		// addresses can be corrected.
		if (validateAddresList()) {
			CustomerSingleton.getInstance().getCustomer()
					.setAddressList(mAdapter.getAddressList());

			// This is checked before the plain OK result so the caller can tell a main address
			// change apart from an ordinary save.
			if (mAdapter.hasMainAddressChanged()) {
				// kod wyniku: zmieniono adres glowny
				ActivityHelper.doFinishActivityWithResult(this, CustomerCreationFragmentActivity.RESULT_CODE_REFRESH_WITH_MAIN_ADDRESS);
			} else {
				ActivityHelper.doFinishActivityWithResultOk(this);
			}
		} else {
			DialogHelper
					.showDialogOk(
							this,
							getString(R.string.dialog_error_title),
							getString(R.string.dialog_error_not_all_fields_filled));
		}
	}

	/***
	 * Ta metoda iteruje po adresach z adaptera. Jeżeli kolekcja
	 * adresów jest pusta to return true. Jeżeli adres ma status enabled to
	 * dokonywana jest walidacja jego wartości. poki co sprawdzane sa: typ
	 * adresu, ulica, kod pocztowy, miasto. Jezeli jakas z tych opcji jest
	 * rowna null lub pusta to ustawiana jest flaga kontrolna na false i
	 * zwracane false.
	 * 
	 * @return true jezeli wszystkie dane we wszystkich adresach aktywnych sa
	 *         poprawne
	 */
	private boolean validateAddresList() {
		// There is no early return: every active address is checked, and one empty field anywhere
		// makes the result false. An empty list, or one holding only inactive addresses, gives
		// true.
		boolean validationFlag = true;
		for (Address address : mAdapter.getAddressList()) {

			// jesli adres ma status enabled to sprawdzamy poprawnosc danych
			if (address.isActive()) {

				// TextUtils.isEmpty treats null and "" alike; a value made only of spaces still
				// passes.
				if (TextUtils.isEmpty(address.getTypeGuid())) {
					validationFlag = false;
				}

				if (TextUtils.isEmpty(address.getStreet())) {
					validationFlag = false;
				}

				if (TextUtils.isEmpty(address.getCity())) {
					validationFlag = false;
				}

				if (TextUtils.isEmpty(address.getZipCode())) {
					validationFlag = false;
				}
			}
		}
		return validationFlag;
	}

	/**
	 * Metoda pobierająca ze słownika typy adresów
	 */
	private void initAddressTypeHashMap() {
		// pobranie typow adresow ze slownika
		mAddressTypeList = new DictionaryDataDAO()
				.getDictionaryDataByDictShortcut("addtype");

		// konwersja arraylisty na mapę (guid -> typ adresu)
		mAddressTypeHashMap = new HashMap<String, DictionaryData>();
		// If two entries share a guid, the later one wins in the map, while both stay in
		// mAddressTypeList.
		for (DictionaryData addressType : mAddressTypeList)
			mAddressTypeHashMap.put(addressType.getGuid(), addressType);
	}

	/**
	 * Przy kliknieciu w przycisk "backButton" dodane zostaną dane adresów
	 * (jeżeli będą wszystkie pola wypełnione)
	 */
	@Override
	public void onBackPressed() {
		// This never calls super.onBackPressed, so back leaves the screen only through a
		// successful save.
		finishActivity();
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// /// UI initialization //
	// ///////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Metoda uruchamiająca inicjowanie komponentow UI
	 */
	private void initUiComponents() {
		initAddNewAddressButtonListener();
		initListView();
	}

	/**
	 * Metoda podpinająca do przycisku akcję tworzącą nowy obiekt komórki
	 * listy, wpinającą te komórkę do adaptera oraz notyfikującą adapter o
	 * zmianie
	 */
	private void initAddNewAddressButtonListener() {
		mCreateNewAddresButton = (FloatingActionButton) mLayout
				.findViewById(R.id.addContactButton);
		mCreateNewAddresButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The right is read on every click, so a change takes effect without reopening the
				// screen. A null result means no right, and the dialog is shown with an empty
				// title.
				if (new RightDAO()
						.getRighByShortcut("ADRCRTDEL") == null) {
					DialogHelper
							.showDialogOk(
									CustomerCreationAddressAdditionActivity.this,
									"",
									CustomerCreationAddressAdditionActivity.this
											.getString(R.string.dialog_create_and_delete_address_no_rights));
				} else {
					mAdapter.getAddressList().add(new Address());
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// /// ActionBar management //
	// ///////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is SAVE_ACTION, which onOptionsItemSelected matches.
		addItemToMenu(menu, SAVE_ACTION, R.drawable.ic_checkmark_lightgray,
				R.string.action_name_save_addresses);
		// getItem(0) is the save item only if the menu holds nothing before addItemToMenu.
		menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// After a save is handled, the event still goes to the superclass, and its result is
		// returned.
		switch (item.getItemId()) {
		case SAVE_ACTION:
			finishActivity();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// /// ListView management //
	// ///////////////////////////////////////////////////////////////////////////////////////////

	/***
	 * Metoda przypisująca do adresów obiekty słownika, tak aby
	 * dictionary_data_! = null. W przeciwnym razie mamy pole z brakującymi
	 * informacjami. Obiekt adresu podpięty jest pod klienta. Podpięty obiekt
	 * słownika przechowuje nazwę typu adresu więc wyświetlanie i edycja nie
	 * będzie skomplikowana.
	 * 
	 * @param addressList
	 *            adresy do ktorych zostana dodane obiekty typow dictionary
	 */
	private void attachAddressTypeDictDataToAddresses(
			ArrayList<Address> addressList) {
		for (Address address : addressList) {
			// An address whose type guid is null or absent from the dictionary keeps whatever type
			// data it already had.
			if (mAddressTypeHashMap.containsKey(address.getTypeGuid()))
				address.setTypeDictionaryData(mAddressTypeHashMap.get(address
						.getTypeGuid()));
		}
	}

	/**
	 * Metoda tworząca listę wyświetlającą adresy powiązane z klientem oraz
	 * ustawiająca adapter dla listy
	 */
	private void initListView() {
		mListView = (ListView) mLayout.findViewById(R.id.list_view);
		mListView.setItemsCanFocus(true); // ! in order to see entered data,

		// attach address dictionary info to existing addresses if there are any
		attachAddressTypeDictDataToAddresses(CustomerSingleton.getInstance().getCustomer()
				.getAddressList());

		// Type data is attached before the adapter exists, so the list already has type names on
		// its first drawing.
		mAdapter = new CustomerCreationAddressAdditionListAdapter(this);

		mListView.setAdapter(mAdapter);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// /// Getters and setters //
	// ///////////////////////////////////////////////////////////////////////////////////////////

	public ArrayList<DictionaryData> getAddressTypes() {
		// Returns the field itself, not a copy; it is null until onCreate has run.
		return mAddressTypeList;
	}

	/**
	 * A disabled button is also GONE, so it takes no layout space. Calling this before onCreate
	 * fails, because the button has not been looked up yet.
	 */
	public void setCreateNewAddressButtonEnabled(boolean enabled) {
		mCreateNewAddresButton.setEnabled(enabled);
		mCreateNewAddresButton
				.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}
}

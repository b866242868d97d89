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
import pl.selvalor.ksnaviconcommon.model.Contact;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.fragmentcustomerforcreation.CustomerSingleton;
import pl.selvalor.ksnaviconfiles.listadapter.CustomerCreationContactAdditionListAdapter;

/**
 * Ekran odpowiedzialny za dodawanie kontaktow
 */
public class CustomerCreationContactAdditionActivity extends
        NaviconCommonActivity {

    // toolbar actions ids
    private static final int SAVE_ACTION = 0;

    private View mLayout;
    private ArrayList<DictionaryData> mContactTypeList;
    private HashMap<String, DictionaryData> mContactTypeHashMap;
    private ArrayList<Contact> mContactList;
    private CustomerCreationContactAdditionListAdapter mAdapter;
    private FloatingActionButton mCreateNewContactButton;
    private ListView mListView;

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // /// Activity lifecycle //
    // ///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,
                getString(R.string.activity_name_contact_addition));
        mLayout = getLayoutInflater().inflate(
                R.layout.activity_customer_creation_contact_addition,
                drawerHeader);

        Customer customer = CustomerSingleton.getInstance().getCustomer();
        // The subtitle is set only for a non-null, non-empty name; otherwise no subtitle is set
        // here.
        if (customer.getName() != null && !customer.getName().equals("")) {
            getSupportActionBar().setSubtitle(customer.getName());
        }

        // Must run before initUiComponents. initListView reads mContactTypeHashMap when attaching
        // type data, and that map is null until this call.
        initContactTypeHashMap();
        initUiComponents();
    }

    /**
     * Przy kliknieciu w przycisk "backButton" dodane zostaną dane kontaktow
     * (jeżeli będą wszystkie pola wypełnione)
     */
    @Override
    public void onBackPressed() {
        // This never calls super.onBackPressed, so back leaves the screen only through a
        // successful save.
        finishActivity();
    }

    /**
     * Zapisuje kontakty w kliencie i zamyka activity, jeżeli dane są poprawne;
     * w przeciwnym razie wyświetla dialog z błędem
     */
    private void finishActivity() {
        // On failure nothing is written to the customer and the screen stays open. On success the
        // result is always a plain OK; there is no separate result code.
        if (validateContactList()) {
            CustomerSingleton.getInstance().getCustomer()
                    .setContactList(mAdapter.getContactList());
            ActivityHelper.doFinishActivityWithResultOk(this);
        } else {
            DialogHelper
                    .showDialogOk(
                            this,
                            getString(R.string.dialog_error_title),
                            getString(R.string.dialog_error_not_all_fields_filled));
        }
    }

    /**
     * Loads the "contacttyp" dictionary and indexes it by guid. If two entries share a guid, the
     * later one wins in the map, while both stay in mContactTypeList.
     */
    private void initContactTypeHashMap() {
        // pobranie typow kontaktow ze slownika
        mContactTypeList = new DictionaryDataDAO()
                .getDictionaryDataByDictShortcut("contacttyp");

        // konwersja arraylisty na mapę (guid -> typ kontaktu)
        mContactTypeHashMap = new HashMap<String, DictionaryData>();
        for (DictionaryData contactType : mContactTypeList)
            mContactTypeHashMap.put(contactType.getGuid(), contactType);
    }

    /**
     * @return true jezeli wszystkie aktywne kontakty maja typ i wartosc
     */
    private boolean validateContactList() {
        // Returns false at the first active contact with a missing field. An empty list, or one
        // holding only inactive contacts, gives true.
        for (Contact contact : mAdapter.getContactList()) {

            // jesli kontakt ma status enabled to sprawdzamy poprawnosc danych
            if (contact.isActive()) {
                // TextUtils.isEmpty treats null and "" alike; a value made only of spaces still
                // passes.
                if (TextUtils.isEmpty(contact.getTypeGuid()))
                    return false;

                // Only presence is checked here, not the format of the value.
                if (TextUtils.isEmpty(contact.getContact()))
                    return false;
                // todo jezeli e-mail to sprawdzamy poprawnosc adresu (wyrazeniem regularnym)
            }
        }
        return true;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // /// UI initialization //
    // ///////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Metoda uruchamiająca inicjowanie komponentow UI
     */
    private void initUiComponents() {
        initAddNewContactButtonListener();
        initListView();
    }

    /**
     * Metoda podpinająca do przycisku akcję tworzącą nowy obiekt komórki
     * listy, wpinającą te komórkę do adaptera oraz notyfikującą adapter o
     * zmianie
     */
    private void initAddNewContactButtonListener() {
        mCreateNewContactButton = (FloatingActionButton) mLayout
                .findViewById(R.id.addContactButton);
        mCreateNewContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right is read on every click, so a change takes effect without reopening the
                // screen. A null result means no right, and the dialog is shown with an empty
                // title.
                if (new RightDAO()
                        .getRighByShortcut("CLTCNTCRT") == null) {
                    DialogHelper
                            .showDialogOk(
                                    CustomerCreationContactAdditionActivity.this,
                                    "",
                                    CustomerCreationContactAdditionActivity.this
                                            .getString(R.string.dialog_create_client_contact_no_rights));
                } else {
                    mAdapter.getContactList().add(new Contact());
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
                R.string.action_name_save_contacts);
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

    /**
     * Metoda przypisująca do kontaktow obiekty słownika, tak aby
     * dictionary_data_! = null. W przeciwnym razie mamy pole z brakującymi
     * informacjami. Obiekt kontaktu podpięty jest pod klienta. Podpięty obiekt
     * słownika przechowuje nazwę typu kontaktu więc wyświetlanie i edycja nie
     * będzie skomplikowana.
     *
     * @param contactsList kontakty do ktorych zostana dodane obiekty typow dictionary
     */
    private void attachContactTypeDictDataToContacts(
            ArrayList<Contact> contactsList) {
        for (Contact contact : contactsList) {
            // A contact whose type guid is null or absent from the dictionary keeps whatever type
            // data it already had.
            if (mContactTypeHashMap.containsKey(contact.getTypeGuid()))
                contact.setTypeDictionary(mContactTypeHashMap.get(contact.getTypeGuid()));
        }
    }

    /**
     * Metoda tworząca listę wyświetlającą kontakty. Metoda pobiera kontakty
     * powiązane z klientem.
     */
    private void initListView() {

        mListView = (ListView) mLayout.findViewById(R.id.list_view);
        mListView.setItemsCanFocus(true); // ! in order to see entered data,
        mListView.setLongClickable(true);

        mContactList = CustomerSingleton.getInstance().getCustomer().getContactList();

        // attach contact type dictionary info to existing contacts if there are any
        attachContactTypeDictDataToContacts(mContactList);

        // pusta lista dostaje jeden nowy kontakt do uzupelnienia
        if (mContactList.size() == 0) {
            // The blank contact is added to the list taken from the customer, before the user
            // saves anything.
            mContactList.add(new Contact());
        }

        // The adapter gets the list after type data and any blank contact are in place, so its
        // first drawing shows them.
        mAdapter = new CustomerCreationContactAdditionListAdapter(this,
                mContactList);

        mListView.setAdapter(mAdapter);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // /// Getters and setters //
    // ///////////////////////////////////////////////////////////////////////////////////////////

    public ArrayList<Contact> getContactList() {
        // Returns the field itself, not a copy; it is null until onCreate has run.
        return mContactList;
    }

    public ArrayList<DictionaryData> getContactTypes() {
        return mContactTypeList;
    }

    /**
     * A disabled button is also GONE, so it takes no layout space. Calling this before onCreate
     * fails, because the button has not been looked up yet.
     */
    public void setCreateNewContactButtonEnabled(boolean enabled) {
        mCreateNewContactButton.setEnabled(enabled);
        mCreateNewContactButton.setVisibility(enabled ? View.VISIBLE
                : View.GONE);
    }

}

/*
 * Model objects are written through the DAOs and read back through other DAO queries, and their
 * fields are compared. Before each test, @Before logs in a fixed user, which some DAOs read. The
 * helpers give each object a new GUID, insert it and assert that the insert returned a positive
 * value. Two tests check what a local change sends upward through the sync objects' getChanges.
 * One test fills tables with raw SQL to see which user's freeze categories a query returns.
 */
package pl.selvalor.ksnaviconcommon.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.Alert;
import pl.selvalor.ksnaviconcommon.model.Attribute;
import pl.selvalor.ksnaviconcommon.model.ContractHeader;
import pl.selvalor.ksnaviconcommon.model.ContractRealization;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.Dictionary;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.Event;
import pl.selvalor.ksnaviconcommon.model.Item;
import pl.selvalor.ksnaviconcommon.model.NVCObjectBase;
import pl.selvalor.ksnaviconcommon.model.Note;
import pl.selvalor.ksnaviconcommon.model.ObjectType;
import pl.selvalor.ksnaviconcommon.model.Order;
import pl.selvalor.ksnaviconcommon.model.OrderItem;
import pl.selvalor.ksnaviconcommon.model.PublicationReceiver;
import pl.selvalor.ksnaviconcommon.model.UserAccount;
import pl.selvalor.ksnaviconcommon.sync.object.ContractRealizationSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.NotesSyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

/**
 * Objects stored through the DAOs read back with the values written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NaviconApplication.class)
public class DaoRoundTripTest {

    /**
     * GUID of the user logged in before each test. The freeze-category test also links this GUID
     * to a category.
     */
    private static final String USER = "6A1F0C7E-0000-4000-8000-000000000001";

    @Before
    public void logIn() {
        // Runs before every test, so each DAO call below sees this user as logged in.
        NaviconApplication.getInstance().doUserLogin(USER, "jkowalski", "haslo");
    }

    /**
     * Assigns a new GUID and returns the same object, so it can wrap a constructor call.
     */
    private static <T extends NVCObjectBase> T withGuid(T object) {
        object.setNewGuid();
        return object;
    }

    private static DictionaryData dictionaryEntry(String code, String entry, String abbreviation) {
        DictionaryData data = withGuid(new DictionaryData());
        data.setDictionaryEntryCode(code);
        data.setDictionaryEntry(entry);
        data.setDictionaryEntryAbbreviation(abbreviation);
        // A positive return from insertObject is treated as a successful insert.
        assertTrue(new DictionaryDataDAO().insertObject(data) > 0);
        return data;
    }

    private static Customer customer(String name) {
        Customer customer = withGuid(new Customer());
        customer.setName(name);
        customer.setNameExt(name + " sp. z o.o.");
        customer.setNip("5250001009");
        assertTrue(new CustomerDAO().insertObject(customer) > 0);
        return customer;
    }

    private static Address address(Customer customer, String city, String street, boolean main) {
        Address address = withGuid(new Address());
        address.setCustomerGuid(customer.getGuid());
        address.setCity(city);
        address.setStreet(street);
        address.setBuildingNumber("12");
        address.setZipCode("00-950");
        address.setMainAddress(main);
        address.setLatitude(52.2297);
        address.setLongitude(21.0122);
        assertTrue(new AddressDAO().insertObject(address) > 0);
        return address;
    }

    @Test
    public void customerComesBackWithItsMainAddressAndTerritory() {
        DictionaryData territory = dictionaryEntry("14", "mazowieckie", "MAZ");
        Customer customer = withGuid(new Customer());
        customer.setName("Apteka Pod Lwem");
        customer.setNameExt("Apteka Pod Lwem s.c.");
        customer.setNip("5250001009");
        customer.setCentralId("C-100");
        customer.setTerritorialDivisionDictionaryGuid(territory.getGuid());
        assertTrue(new CustomerDAO().insertObject(customer) > 0);
        // A non-main address is stored first. getAddress must then pick the main one, not the
        // first row stored.
        address(customer, "Radom", "Boczna", false);
        Address main = address(customer, "Warszawa", "Marszałkowska", true);

        Customer read = new CustomerDAO().getCustomerByGuid(customer.getGuid());

        assertNotNull(read);
        assertEquals("Apteka Pod Lwem", read.getName());
        assertEquals("Apteka Pod Lwem s.c.", read.getNameExt());
        assertEquals("5250001009", read.getNip());
        assertEquals("C-100", read.getCentralId());
        assertEquals("Warszawa", read.getAddress().getCity());
        assertEquals("Marszałkowska", read.getAddress().getStreet());
        // The abbreviation is reached through the territory's dictionary GUID, so the customer is
        // read back joined with its dictionary entry.
        assertEquals("MAZ", read.getTerritorialDivisionDictionary().getDictionaryEntryAbbreviation());

        // The main address lookup returns the address flagged main.
        Address readMain = new AddressDAO().getCustomerMainAddresses(customer.getGuid());
        assertEquals(main.getGuid(), readMain.getGuid());
        assertTrue(readMain.isMainAddress());
        assertEquals(52.2297, readMain.getLatitude(), 1e-9);
        // Both addresses count, main or not.
        assertEquals(2, new AddressDAO().getAddressesCount(customer.getGuid()));
    }

    @Test
    public void directlyEditedMainAddressStaysTheCustomersMainAddress() {
        // ZipCode is editable on the device without a proposal (edit level 2).
        ObjectType addressType = withGuid(new ObjectType());
        // The type name ties the attribute below to customer addresses.
        addressType.setType("customeraddress");
        assertTrue(new ObjectTypeDAO().insertObject(addressType) > 0);
        Attribute zipCode = withGuid(new Attribute());
        zipCode.setObjectTypeGuid(addressType.getGuid());
        zipCode.setAttributeName("ZipCode");
        // Marked editable on the device, so the changed zip code may be written directly.
        zipCode.setEditableMobile(true);
        assertTrue(new AttributeDAO().insertObject(zipCode) > 0);
        Customer customer = customer("Apteka Rodzinna");
        Address main = address(customer, "Lublin", "Lipowa", true);

        main.setZipCode("20-001");
        // The flag marks this address as changed, so saveCustomer writes it.
        main.setContainsUnsavedChanges(true);
        // A mutable list holding only the edited main address.
        customer.setAddressList(new ArrayList<>(Collections.singletonList(main)));
        assertTrue(new CustomerDAO().saveCustomer(customer));

        Address read = new AddressDAO().getCustomerMainAddresses(customer.getGuid());
        assertNotNull(read);
        // The same GUID comes back as main, so the save updated the existing row rather than
        // adding another.
        assertEquals(main.getGuid(), read.getGuid());
        assertEquals("20-001", read.getZipCode());
    }

    @Test
    public void orderComesBackWithItsItemsAndTotals() {
        Customer client = customer("Apteka Centralna");
        address(client, "Kraków", "Długa", true);
        DictionaryData status = dictionaryEntry("open", "Otwarte", "OTW");

        Item item = withGuid(new Item());
        item.setName("Paracetamol 500 mg");
        item.setBloz("1234567");
        assertTrue(new ItemDAO().insertObject(item) > 0);

        Order order = withGuid(new Order());
        order.setClientGuid(client.getGuid());
        order.setOrderNumber("ZAM/1/2026");
        order.setStatusGuid(status.getGuid());
        order.setOrderDate(new Date());
        // The total is stored as given, 5 × 5.0 = 25.0, and is separate from the line's
        // after-discount value of 22.5.
        order.setTotalValue(25.0);
        assertTrue(new OrderDAO().insertObject(order) > 0);

        OrderItem line = withGuid(new OrderItem());
        line.setOrderGuid(order.getGuid());
        line.setItemGuid(item.getGuid());
        line.setOrderAmount(5);
        line.setPrice(5.0);
        line.setAfterDiscountValue(22.5);
        assertTrue(new OrderItemDAO().insertObject(line) > 0);

        Order read = new OrderDAO().getOrderDetailsByGuid(order.getGuid());
        assertNotNull(read);
        assertEquals("ZAM/1/2026", read.getOrderNumber());
        assertEquals("Apteka Centralna", read.getClient().getName());
        // The status is read back through the dictionary entry the order's status GUID points to.
        assertEquals("open", read.getStatus().getDictionaryEntryCode());
        assertEquals(25.0, read.getTotalValue(), 1e-9);

        ArrayList<OrderItem> items = new OrderItemDAO().getOrderItemsWithItems(order.getGuid());
        assertEquals(1, items.size());
        assertEquals(5, items.get(0).getOrderAmount());
        assertEquals(5.0, items.get(0).getPrice(), 1e-9);
        assertEquals("Paracetamol 500 mg", items.get(0).getItem().getName());
        // Counts orders by the client's GUID.
        assertEquals(1, new OrderDAO().getCustomerOrdersCount(client.getGuid()));
    }

    @Test
    public void eventComesBackWithItsClientAndStatus() {
        Customer client = customer("Apteka Słoneczna");
        address(client, "Gdańsk", "Morska", true);
        // A new event starts as "planned" from the event status dictionary.
        Dictionary eventStatus = withGuid(new Dictionary());
        eventStatus.setShortcut(Dictionary.DICT_EVENT_STATUS);
        DictionaryDAO dictionaryDAO = new DictionaryDAO();
        // The dictionary is written through insertSyncObject with an explicit writable database.
        assertTrue(dictionaryDAO.insertSyncObject(dictionaryDAO.getWritableDatabase(), eventStatus) > 0);
        DictionaryData planned = dictionaryEntry("planned", "Zaplanowane", "ZAP");
        planned.setDictionaryGuid(eventStatus.getGuid());
        // The planned entry is linked to the event status dictionary by an update after its
        // insert.
        assertTrue(new DictionaryDataDAO().updateObject(planned));

        Event event = withGuid(new Event());
        event.setSubject("Wizyta handlowa");
        event.setCustomerGuid(client.getGuid());
        // The status is never set, so the planned entry must already be in the database, under the
        // event status dictionary, for this default to match.
        assertEquals(planned.getGuid(), event.getStatusGuid());
        // A fixed epoch millisecond value. The end is 3600000 ms later, one hour on.
        Date from = new Date(1798000000000L);
        event.setDateTimeFrom(from);
        event.setDateTimeTo(new Date(from.getTime() + 3600000L));
        assertTrue(new EventDAO().insertObject(event) > 0);

        Event read = new EventDAO().getFullEventByGuid(event.getGuid());
        assertNotNull(read);
        assertEquals("Wizyta handlowa", read.getSubject());
        assertEquals(from, read.getDateTimeFrom());
        // The sort date read back equals the start time.
        assertEquals(from, read.getSortDate());
        assertEquals("planned", read.getStatus().getDictionaryEntryCode());
        assertEquals("Apteka Słoneczna", read.getClient().getName());
        // The client's city comes from its main address, inserted above.
        assertEquals("Gdańsk", read.getClientAddress().getCity());
        assertEquals(1, new EventDAO().getCustomerEventsCount(client.getGuid()));
    }

    @Test
    public void userAccountIsFoundByCompanyCodeAndLogin() {
        UserAccount account = withGuid(new UserAccount());
        // The company code is stored through setCompanyName and matched by getUserAccount's first
        // argument.
        account.setCompanyName("000123");
        account.setLogin("jkowalski");
        account.setPassword("zaszyfrowane");
        Date validTo = new Date(1830000000000L);
        account.setValidTo(validTo);
        account.setUpdatedAt(new Date());
        account.setUpdatedByGuid(account.getGuid());
        UserAccountDAO dao = new UserAccountDAO();
        // insertOrUpdateObject takes an explicit writable database and reports success as a
        // boolean.
        assertTrue(dao.insertOrUpdateObject(dao.getWritableDatabase(), account));

        UserAccount read = dao.getUserAccount("000123", "jkowalski");
        assertNotNull(read);
        assertEquals(account.getGuid(), read.getGuid());
        assertEquals("zaszyfrowane", read.getPassword());
        assertEquals(validTo, read.getValidTo());

        // A lookup returns null when either the company code or the login does not match.
        assertNull(dao.getUserAccount("000999", "jkowalski"));
        assertNull(dao.getUserAccount("000123", "anowak"));
    }

    @Test
    public void alertTypeAndPublicationReceiverGroupComeBackAsWritten() {
        DictionaryData type = dictionaryEntry("promo", "Promocja", "PRM");
        Alert alert = withGuid(new Alert());
        alert.setSubject("Nowa promocja");
        alert.setMessage("Od poniedziałku");
        alert.setTypeGuid(type.getGuid());
        alert.setAlertDate(new Date());
        assertTrue(new AlertDAO().insertObject(alert) > 0);

        Alert read = new AlertDAO().getAlertByGuid(alert.getGuid());
        assertNotNull(read);
        assertEquals("Nowa promocja", read.getSubject());
        assertEquals("promo", read.getAlertType().getDictionaryEntryCode());
        assertEquals("Promocja", read.getAlertType().getDictionaryEntry());

        PublicationReceiver receiver = withGuid(new PublicationReceiver());
        // The receiver points at the alert through its publication GUID.
        receiver.setPublicationGuid(alert.getGuid());
        receiver.setTargetCustomerGroupGuid("8C1E0C7E-0000-4000-8000-0000000000AA");
        assertTrue(new PublicationReceiverDAO().insertObject(receiver) > 0);

        List<PublicationReceiver> receivers = new PublicationReceiverDAO().getAllPublicationReceivers();
        // The database starts empty in each test, so this is the only receiver.
        assertEquals(1, receivers.size());
        assertEquals("8C1E0C7E-0000-4000-8000-0000000000AA", receivers.get(0).getTargetCustomerGroupGuid());
    }

    @Test
    public void contractHeaderReadAndUpdatedKeepsItsOtherColumns() {
        ContractHeader header = withGuid(new ContractHeader());
        header.setName("Witaminy 2026");
        header.setDescription("Zakup min. 100 op.");
        header.setPeriodTypeGuid("PERIOD-1");
        // These columns are not touched below and must survive the status update.
        header.setPreviousId(7);
        header.setIsNewActionAutoAccepted(true);
        header.setVersion(3);
        ContractHeaderDAO dao = new ContractHeaderDAO();
        assertTrue(dao.insertObject(header) > 0);

        ContractHeader read = dao.getContractHeaderByGuid(header.getGuid());
        read.setStatus(2);
        // Marked as a local update, so the header counts as modified afterwards.
        read.setLocalUpdate(true);
        assertTrue(dao.updateObject(read));

        ContractHeader again = dao.getContractHeaderByGuid(header.getGuid());
        assertEquals(2, again.getStatus());
        assertEquals("Zakup min. 100 op.", again.getDescription());
        assertEquals("PERIOD-1", again.getPeriodTypeGuid());
        assertEquals(7, again.getPreviousId());
        assertTrue(again.getIsNewActionAutoAccepted());
        assertEquals(3, again.getVersion());
        // the change goes to the server with them
        ContractHeader changed = dao.getModifiedObjectList().get(0);
        assertEquals("Zakup min. 100 op.", changed.getDescription());
        assertEquals(3, changed.getVersion());
    }

    @Test
    public void locallyChangedNoteAndRealizationGoUpWithDatesThatADownloadReadsBack() throws Exception {
        // A fixed epoch millisecond value, used for every date here.
        Date date = new Date(1797580800000L);
        Note note = withGuid(new Note());
        note.setNote("Zadzwonić po dostawie");
        note.setReminderDate(date);
        note.setReadDateTime(date);
        note.setLocalUpdate(true);
        assertTrue(new NotesDAO().insertOrUpdate(note) > 0);
        // Only the amount and the date are set in the constructor. The date is the one later sent
        // as ReportDateTime.
        ContractRealization realization = withGuid(new ContractRealization(null, null, null, null, BigDecimal.ZERO,
                null, date, null, null, null));
        realization.setLocalUpdate(true);
        assertTrue(new ContractRealizationDAO().insertObject(realization) > 0);

        // getChanges yields a JSON array of locally updated rows. Parsing the sent date string
        // back must give the exact Date that was stored.
        JSONObject sentNote = new NotesSyncObject().getChanges().getJSONObject(0);
        assertEquals(date, NaviconWebserviceHelper.parseStringToDate(sentNote.getString("ReminderDate")));
        assertEquals(date, NaviconWebserviceHelper.parseStringToDate(sentNote.getString("ReadDateTime")));
        JSONObject sentRealization = new ContractRealizationSyncObject().getChanges().getJSONObject(0);
        assertEquals(date, NaviconWebserviceHelper.parseStringToDate(sentRealization.getString("ReportDateTime")));
    }

    @Test
    public void freezeCategoriesAreThoseOfTheUserNowLoggedIn() {
        String other = "6A1F0C7E-0000-4000-8000-000000000002";
        SQLiteDatabase db = NaviconApplication.getInstance().getDatabaseHelper().getWritableDatabase();
        // Two users, each linked to a different dictionary category.
        db.execSQL("INSERT INTO NVCUserInformation (guid, userGuid, dictionaryCategoryGuid) VALUES ('UI-1', ?, 'DICT-1'), ('UI-2', ?, 'DICT-2')", new Object[]{USER, other});
        // One dictionary data row in each category, whose dictionaryEntry is returned under the
        // column name.
        db.execSQL("INSERT INTO NVCDictionaryData (guid, dictionaryGuid, dictionaryEntry) VALUES ('D1', 'DICT-1', 'Zwykła'), ('D2', 'DICT-2', 'Wstrzymana')");
        // With the first user logged in, the query returns his category's entry.
        assertEquals("Zwykła", firstName(db, DictionaryDataDAO.getSqlFreezeCategories()));

        NaviconApplication.getInstance().doUserLogin(other, "anowak", "haslo");
        // The SQL is fetched anew after the login switch and now yields the other user's entry.
        assertEquals("Wstrzymana", firstName(db, DictionaryDataDAO.getSqlFreezeCategories()));
    }

    private static String firstName(SQLiteDatabase db, String sql) {
        // The cursor is closed by try-with-resources. There must be at least one row and a column
        // named name.
        try (Cursor cursor = db.rawQuery(sql, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(cursor.getColumnIndexOrThrow("name"));
        }
    }
}

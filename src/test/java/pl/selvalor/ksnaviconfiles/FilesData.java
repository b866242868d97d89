package pl.selvalor.ksnaviconfiles;

import java.util.Date;

import pl.selvalor.ksnaviconcommon.dao.AddressDAO;
import pl.selvalor.ksnaviconcommon.dao.AttributeDAO;
import pl.selvalor.ksnaviconcommon.dao.ClientSupplierRelationDAO;
import pl.selvalor.ksnaviconcommon.dao.ContactDAO;
import pl.selvalor.ksnaviconcommon.dao.CustomerDAO;
import pl.selvalor.ksnaviconcommon.dao.DictionaryDAO;
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO;
import pl.selvalor.ksnaviconcommon.dao.DictionaryTranslationDAO;
import pl.selvalor.ksnaviconcommon.dao.EventDAO;
import pl.selvalor.ksnaviconcommon.dao.GroupDAO;
import pl.selvalor.ksnaviconcommon.dao.GroupItemDAO;
import pl.selvalor.ksnaviconcommon.dao.ItemDAO;
import pl.selvalor.ksnaviconcommon.dao.ObjectTypeDAO;
import pl.selvalor.ksnaviconcommon.dao.OptionDAO;
import pl.selvalor.ksnaviconcommon.dao.RightDAO;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.Attribute;
import pl.selvalor.ksnaviconcommon.model.ClientSupplierRelation;
import pl.selvalor.ksnaviconcommon.model.Contact;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.Dictionary;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.DictionaryTranslation;
import pl.selvalor.ksnaviconcommon.model.Event;
import pl.selvalor.ksnaviconcommon.model.Group;
import pl.selvalor.ksnaviconcommon.model.GroupItem;
import pl.selvalor.ksnaviconcommon.model.Item;
import pl.selvalor.ksnaviconcommon.model.ObjectType;
import pl.selvalor.ksnaviconcommon.model.Option;
import pl.selvalor.ksnaviconcommon.model.Right;

/**
 * The data the files jobs run on, written into the app's database through the app's DAOs as a
 * sync would store it: dictionaries, edit attributes, options, rights, two customers, a supplier,
 * a group, an item and events.
 */
final class FilesData {

    static final String USER_GUID = "user-0001";

    static final String CUSTOMER_A = "cust-a";
    static final String CUSTOMER_A_NAME = "Apteka Pod Lipami";
    static final String CUSTOMER_A_STREET = "Lipowa";
    static final String CUSTOMER_A_PHONE = "221234567";
    static final String CUSTOMER_B = "cust-b";
    static final String CUSTOMER_B_NAME = "Apteka Słoneczna";
    static final String CUSTOMER_B_CITY = "Kraków";
    static final String SUPPLIER = "supp-1";
    static final String SUPPLIER_NAME = "Hurtownia Farmacol";
    static final String SUPPLIER_CITY = "Katowice";
    static final String GROUP = "group-1";
    static final String GROUP_NAME = "Sieć Zdrowie";
    static final String ITEM = "item-1";
    static final String ITEM_NAME = "Paracetamol 500 mg";
    static final String ITEM_BLOZ = "1234567";
    static final String EVENT_A_SUBJECT = "Wizyta handlowa";
    static final String EVENT_B_SUBJECT = "Szkolenie personelu";
    static final String REGION_NAME = "Mazowsze";
    /** A zip code of the rep's own region. */
    static final String REGION_ZIP = "00-001";

    private int sequence;

    static FilesData seed() {
        FilesData data = new FilesData();
        data.write();
        return data;
    }

    private String guid(String prefix) {
        return prefix + "-" + (++sequence);
    }

    private String dictionary(String shortcut) {
        Dictionary dictionary = new Dictionary();
        dictionary.setGuid("dict-" + shortcut);
        dictionary.setShortcut(shortcut);
        dictionary.setActive(true);
        new DictionaryDAO().insertObject(dictionary);
        return dictionary.getGuid();
    }

    private String entry(String dictionaryGuid, String code, String entry) {
        DictionaryData data = new DictionaryData();
        data.setGuid(dictionaryGuid + "-" + code);
        data.setDictionaryGuid(dictionaryGuid);
        data.setDictionaryEntryCode(code);
        data.setDictionaryEntry(entry);
        data.setDictionaryEntryAbbreviation(entry);
        data.setActive(true);
        new DictionaryDataDAO().insertObject(data);
        return data.getGuid();
    }

    private void objectTypeWithAttributes(String type, String... attributeNames) {
        ObjectType objectType = new ObjectType();
        objectType.setGuid("type-" + type);
        objectType.setType(type);
        objectType.setActive(true);
        new ObjectTypeDAO().insertObject(objectType);
        for (String name : attributeNames) {
            Attribute attribute = new Attribute();
            attribute.setGuid(guid("attr"));
            attribute.setObjectTypeGuid(objectType.getGuid());
            attribute.setAttributeName(name);
            attribute.setEditableMobile(true);
            attribute.setProposalNVCRequired(true);
            attribute.setActive(true);
            new AttributeDAO().insertObject(attribute);
        }
    }

    private void option(String shortcut, String value) {
        Option option = new Option();
        option.setGuid(guid("opt"));
        option.setShortcut(shortcut);
        option.setName(shortcut);
        option.setValue(value);
        option.setActive(true);
        new OptionDAO().insertObject(option);
    }

    private void right(String shortcut) {
        Right right = new Right();
        right.setGuid(guid("right"));
        right.setShortcut(shortcut);
        right.setName(shortcut);
        right.setUserAccountGuid(USER_GUID);
        right.setActive(true);
        new RightDAO().insertObject(right);
    }

    String region, statusActive, cooperationClient, cooperationSupplier, profilePharmacy, mainAddressType, phoneType;

    private void write() {
        String territories = dictionary("teritdivim");
        region = entry(territories, "MAZ", REGION_NAME);
        String otherRegion = entry(territories, "MAL", "Małopolska");
        DictionaryTranslation translation = new DictionaryTranslation();
        translation.setGuid(guid("tr"));
        translation.setDictionaryGuid(territories);
        translation.setDictionaryDataGuid(region);
        translation.setSourceCode(REGION_ZIP);
        translation.setMine(true);
        translation.setActive(true);
        new DictionaryTranslationDAO().insertObject(translation);

        String status = dictionary("custstatus");
        statusActive = entry(status, "active", "Aktywny");
        entry(status, "proposal", "Propozycja");
        String cooperation = dictionary("custcooper");
        cooperationClient = entry(cooperation, "client", "Klient");
        cooperationSupplier = entry(cooperation, "supplier", "Dostawca");
        profilePharmacy = entry(dictionary("custprofil"), "AP", "Apteka");
        entry(dictionary("custtype"), "company", "Firma");
        String recordType = dictionary("recordtype");
        entry(recordType, "main", "Główny");
        entry(recordType, "prospect", "Prospekt");
        String operation = dictionary("operattype");
        entry(operation, "01", "Zmiana");
        entry(operation, "02", "Dodanie");
        entry(operation, "03", "Usunięcie");
        entry(dictionary("propstatus"), "readyforsend", "Gotowa do wysłania");
        mainAddressType = entry(dictionary("addtype"), "mainadd", "Adres główny");
        String contactTypes = dictionary("contacttyp");
        phoneType = entry(contactTypes, "phone", "Telefon");
        entry(contactTypes, "email", "E-mail");
        String groupType = entry(dictionary("grouptype"), "network", "Sieć aptek");
        entry(dictionary("eventstat"), "planned", "Zaplanowane");

        objectTypeWithAttributes("customer", "Name", "ShortName");
        objectTypeWithAttributes("customeraddress", "City", "ZipCode", "Street");
        objectTypeWithAttributes("contactpersoncontact", "Phone", "Email");
        objectTypeWithAttributes("clientsupplierrelation", "SupplierGuid");

        option("OPC133", "Nie");
        right("CLTCRT");
        right("CLTCNTCRT");
        right("CLTSUPCRT");
        right("ADRCRTDEL");

        customer(CUSTOMER_A, CUSTOMER_A_NAME, cooperationClient, region, "Warszawa", CUSTOMER_A_STREET, "00-001");
        customer(CUSTOMER_B, CUSTOMER_B_NAME, cooperationClient, otherRegion, CUSTOMER_B_CITY, "Słoneczna", "30-001");
        customer(SUPPLIER, SUPPLIER_NAME, cooperationSupplier, otherRegion, SUPPLIER_CITY, "Hurtowa", "40-001");

        Contact phone = new Contact();
        phone.setGuid(guid("contact"));
        phone.setCustomerGuid(CUSTOMER_A);
        phone.setTypeGuid(phoneType);
        phone.setContact(CUSTOMER_A_PHONE);
        phone.setMainContact(true);
        phone.setActive(true);
        new ContactDAO().insertObject(phone);

        ClientSupplierRelation relation = new ClientSupplierRelation();
        relation.setGuid(guid("rel"));
        relation.setClientGuid(CUSTOMER_A);
        relation.setSupplierGuid(SUPPLIER);
        relation.setPreferable(true);
        relation.setActive(true);
        new ClientSupplierRelationDAO().insertObject(relation);

        Group group = new Group();
        group.setGuid(GROUP);
        group.setName(GROUP_NAME);
        group.setGroupTypeGuid(groupType);
        group.setQuantity(1);
        group.setActive(true);
        new GroupDAO().insertObject(group);
        GroupItem member = new GroupItem();
        member.setGuid(guid("gi"));
        member.setGroupGuid(GROUP);
        member.setCustomerGuid(CUSTOMER_A);
        member.setActive(true);
        new GroupItemDAO().insertObject(member);

        Item item = new Item();
        item.setGuid(ITEM);
        item.setName(ITEM_NAME);
        item.setBloz(ITEM_BLOZ);
        item.setEanCode("5901234123457");
        item.setActive(true);
        new ItemDAO().insertObject(item);

        event(CUSTOMER_A, EVENT_A_SUBJECT);
        event(CUSTOMER_B, EVENT_B_SUBJECT);
    }

    private void customer(String guid, String name, String cooperation, String territory, String city, String street, String zip) {
        Customer customer = new Customer();
        customer.setGuid(guid);
        customer.setName(name);
        customer.setShortName(name);
        customer.setCentralId("C-" + guid);
        customer.setStatusGuid(statusActive);
        customer.setCooperationTypeGuid(cooperation);
        customer.setProfileTypeGuid(profilePharmacy);
        customer.setTerritorialDivisionDictionaryGuid(territory);
        customer.setActive(true);
        new CustomerDAO().insertObject(customer);

        Address address = new Address();
        address.setGuid(guid("addr"));
        address.setCustomerGuid(guid);
        address.setCity(city);
        address.setStreet(street);
        address.setBuildingNumber("5");
        address.setZipCode(zip);
        address.setTypeGuid(mainAddressType);
        address.setMainAddress(true);
        address.setActive(true);
        new AddressDAO().insertObject(address);
    }

    private void event(String customerGuid, String subject) {
        Event event = new Event();
        event.setGuid(guid("event"));
        event.setCustomerGuid(customerGuid);
        event.setSubject(subject);
        event.setDateTimeFrom(new Date());
        event.setDateTimeTo(new Date());
        event.setSortDate(new Date());
        event.setActive(true);
        new EventDAO().insertObject(event);
    }
}

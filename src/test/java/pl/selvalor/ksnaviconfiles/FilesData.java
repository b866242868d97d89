package pl.selvalor.ksnaviconfiles;

/**
 * What the files tests look for in the data of the first sync of the stand-in server's seed
 * (stubs/server/data.json): two pharmacies, their wholesaler, a group, goods and visits.
 */
final class FilesData {

    static final String CUSTOMER_A = "18B94980-E6CA-543A-83F3-4B09F4555082";
    static final String CUSTOMER_A_NAME = "Apteka Pod Lipami";
    static final String CUSTOMER_A_STREET = "Lipowa";
    /** Its phone 221000001 as the card shows it. */
    static final String CUSTOMER_A_PHONE = "22 100 00 01";
    static final String CUSTOMER_B = "F2D1D054-5328-5DDA-97B5-462499596AA1";
    static final String CUSTOMER_B_NAME = "Apteka Słoneczna";
    static final String CUSTOMER_B_CITY = "Piaseczno";
    static final String SUPPLIER = "FB7173C5-CCFD-5C02-9249-E2BFE995EB1A";
    static final String SUPPLIER_NAME = "Medix";
    static final String SUPPLIER_CITY = "Łódź";
    static final String GROUP = "EB63FFC5-57CA-576D-98CA-13C0C0E31FFB";
    static final String GROUP_NAME = "Apteki Warszawa";
    /** The first of the goods by name. */
    static final String ITEM_NAME = "Ibuprofen 200 mg";
    static final String ITEM_BLOZ = "1000001";
    static final String EVENT_A_SUBJECT = "Wizyta";
    static final String REGION_NAME = "Mazowsze";
    /** The zip code the region dictionary translates to the rep's own region. */
    static final String REGION_ZIP = "00-001";

    private FilesData() {
    }
}

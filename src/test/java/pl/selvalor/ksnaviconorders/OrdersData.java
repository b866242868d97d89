package pl.selvalor.ksnaviconorders;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;

/**
 * The orders jobs' data, put into the app's database as a sync would leave it: a rep with the order
 * rights, the dictionaries the order screens read, two pharmacies with their wholesaler, one
 * pharmacy without any, the current offer with three products, orders in several states and two
 * promotions.
 */
public final class OrdersData {

    public static final String USER_GUID = "U-REP";

    public static final String LION = "C-LION";        // Apteka Pod Lwem, Kraków
    public static final String ROSE = "C-ROSE";        // Apteka Różana, Gdańsk
    public static final String LONELY = "C-LONELY";    // a pharmacy with no wholesaler
    public static final String WHOLESALER = "S-FARM";  // Hurtownia Farmacja

    public static final String OFFER = "OF-DEC";
    public static final String APAP = "I-APAP";
    public static final String RUTIN = "I-RUTIN";
    public static final String VITC = "I-VITC";

    public static final String ORDER_OPEN = "O-OPEN";          // Pod Lwem, open, to send later, never sent
    public static final String ORDER_LATER = "O-LATER";        // Różana, accepted, to send later, synced
    public static final String ORDER_SENT = "O-SENT";          // Różana, sent

    public static final String PROMO_APAP = "PH-APAP";         // 10 Apap or more: 10% off
    public static final String PROMO_OTHER = "PH-OTHER";       // only for another pharmacy

    private static int sId = 1;

    private OrdersData() {
    }

    public static SQLiteDatabase db() {
        return NaviconApplication.getInstance().getDatabaseHelper().getWritableDatabase();
    }

    static String at(long daysFromNow) {
        return DateTimeHelper.parseDateTimeToString(new Date(System.currentTimeMillis() + daysFromNow * 24L * 3600 * 1000));
    }

    /** One row; the values come in name, value pairs. */
    public static void row(String table, Object... nameValues) {
        ContentValues cv = new ContentValues();
        cv.put("id", sId++);
        cv.put("isActive", 1);
        for (int i = 0; i < nameValues.length; i += 2) {
            String name = (String) nameValues[i];
            Object value = nameValues[i + 1];
            if (value == null) cv.putNull(name);
            else if (value instanceof Integer) cv.put(name, (Integer) value);
            else if (value instanceof Double) cv.put(name, (Double) value);
            else if (value instanceof Boolean) cv.put(name, (Boolean) value ? 1 : 0);
            else cv.put(name, value.toString());
        }
        if (db().insertOrThrow(table, null, cv) < 0)
            throw new IllegalStateException("no row in " + table);
    }

    private static void dictionary(String shortcut, String... codesAndEntries) {
        String dictGuid = "D-" + shortcut;
        row("NVCDictionary", "guid", dictGuid, "shortcut", shortcut, "description", shortcut);
        for (int i = 0; i < codesAndEntries.length; i += 2) {
            row("NVCDictionaryData", "guid", dd(shortcut, codesAndEntries[i]), "dictionaryGuid", dictGuid,
                    "dictionaryEntryCode", codesAndEntries[i], "dictionaryEntry", codesAndEntries[i + 1],
                    "dictionaryEntryAbbreviation", codesAndEntries[i + 1].substring(0, Math.min(3, codesAndEntries[i + 1].length())).toUpperCase(),
                    "position", i / 2);
        }
    }

    /** The guid of a dictionary entry put in by this class. */
    public static String dd(String shortcut, String code) {
        return "DD-" + shortcut + "-" + code;
    }

    private static void customer(String guid, String name, String city, String street, boolean supplier) {
        row("NVCCustomer", "guid", guid, "name", name, "nameExt", "", "shortName", name, "isCooperating", 1,
                "isOffice", 0, "cooperationTypeGuid", dd("custcooptype", supplier ? "supplier" : "client"),
                "synchronizedAt", at(-30));
        row("NVCAddress", "guid", "A-" + guid, "customerGuid", guid, "isMainAddress", 1, "city", city,
                "street", street, "buildingNumber", "1", "zipCode", "00-001", "synchronizedAt", at(-30));
    }

    private static void order(String guid, String client, String number, String status, String sending,
                              double value, double afterDiscount, int daysAgo, boolean synced) {
        row("NVCOrderHeader", "guid", guid, "clientGuid", client, "supplierGuid", WHOLESALER, "orderNumber", number,
                "orderDate", at(-daysAgo), "statusGuid", dd("orderstat", status), "orderTypeGuid", dd("ordertype", "simple"),
                "destinyGuid", dd("orderdest", "supplier"), "expectedSendingInfoGuid", dd("expsendinf", sending),
                "totalValue", value, "totalAfterDiscountValue", afterDiscount, "totalDiscountValue", value - afterDiscount,
                "createdByGuid", USER_GUID, "synchronizedAt", synced ? at(-daysAgo) : null, "infoForSupplier", "");
    }

    public static void load() {
        NaviconApplication.getInstance().doUserLogin(USER_GUID, "rep", "secret");

        for (String right : new String[]{"ORDSTDCRT", "ORDSTDUPD", "CLTSUPCRT"})
            row("NVCRight", "guid", "R-" + right, "shortcut", right, "name", right, "userAccountGuid", USER_GUID);
        row("NVCOption", "guid", "OP-125", "shortcut", "OPC125", "name", "OPC125", "value", "TAK");
        row("NVCOption", "guid", "OP-140", "shortcut", "OPC140", "name", "OPC140", "value", "0");
        row("NVCOption", "guid", "OP-133", "shortcut", "OPC133", "name", "OPC133", "value", "Nie");

        dictionary("orderstat", "open", "Otwarte", "accepted", "Zaakceptowane", "canceled", "Anulowane",
                "sent", "Wysłane", "realized", "Zrealizowane", "partiallyrealized", "Częściowo zrealizowane",
                "held", "Wstrzymane", "onrealizationbysupplier", "W realizacji u dostawcy", "error", "Błąd",
                "rejected", "Odrzucone", "received", "Przyjęte");
        dictionary("ordertype", "simple", "Zwykłe", "chain", "Sieciowe", "suborder", "Podzamówienie");
        dictionary("orderdest", "supplier", "Dostawca");
        dictionary("expsendinf", "now", "Teraz", "afterevent", "Po wizycie", "date", "W dniu",
                "sendlater", "Później", "donotsend", "Nie wysyłaj");
        dictionary("activitystatus", "realized", "Zrealizowana", "unrealized", "Niezrealizowana");
        dictionary("orditemst", "cancelled", "Anulowana");
        dictionary("custcooptype", "client", "Klient", "supplier", "Dostawca");
        dictionary("promstatus", "published", "Opublikowana");
        dictionary("logicaloperator", "AND", "i", "OR", "lub");
        dictionary("promcondtype", "itemgroupqantity", "Ilość z grupy", "customer", "Klient");
        dictionary("promactiontype", "percentdiscount", "Rabat procentowy");

        customer(LION, "Apteka Pod Lwem", "Kraków", "Floriańska", false);
        customer(ROSE, "Apteka Różana", "Gdańsk", "Długa", false);
        customer(LONELY, "Apteka Samotna", "Łódź", "Piotrkowska", false);
        customer(WHOLESALER, "Hurtownia Farmacja", "Warszawa", "Prosta", true);
        row("NVCClientSupplierRelation", "guid", "CS-LION", "clientGuid", LION, "supplierGuid", WHOLESALER, "isPreferable", 1);
        row("NVCClientSupplierRelation", "guid", "CS-ROSE", "clientGuid", ROSE, "supplierGuid", WHOLESALER, "isPreferable", 1);

        row("NVCItem", "guid", APAP, "name", "Apap 500 mg", "form", "tabletki", "dose", "500 mg", "package", "24 szt.",
                "bloz", "1000001", "eanCode", "5900000000011", "producerName", "US Pharmacia", "numberOfItemsInMainPackage", 0);
        row("NVCItem", "guid", RUTIN, "name", "Rutinoscorbin", "form", "tabletki", "dose", "25 mg", "package", "90 szt.",
                "bloz", "1000002", "eanCode", "5900000000028", "producerName", "GSK", "numberOfItemsInMainPackage", 0);
        row("NVCItem", "guid", VITC, "name", "Vitaminum C", "form", "tabletki", "dose", "200 mg", "package", "50 szt.",
                "bloz", "1000003", "eanCode", "5900000000035", "producerName", "Polfa", "numberOfItemsInMainPackage", 0);
        row("NVCOffer", "guid", OFFER, "name", "Oferta grudniowa", "version", 3, "dateTimeFrom", at(-10), "dateTimeTo", at(20));
        row("NVCOfferItem", "guid", "OI-APAP", "offerGuid", OFFER, "itemGuid", APAP, "price", 10.0, "position", 1,
                "description", "Przeciwbólowy", "validFromDateTime", at(-10));
        row("NVCOfferItem", "guid", "OI-RUTIN", "offerGuid", OFFER, "itemGuid", RUTIN, "price", 20.0, "position", 2,
                "description", "Witaminy", "validFromDateTime", at(-10));
        row("NVCOfferItem", "guid", "OI-VITC", "offerGuid", OFFER, "itemGuid", VITC, "price", 5.0, "position", 3,
                "description", "Witamina C", "validFromDateTime", at(-10));

        order(ORDER_OPEN, LION, "ZAM/001", "open", "sendlater", 100.0, 90.0, 1, false);
        row("NVCOrderItem", "guid", "OL-OPEN-1", "orderGuid", ORDER_OPEN, "itemGuid", APAP, "offerItemGuid", "OI-APAP",
                "orderAmount", 10, "price", 10.0, "discountPercent", 10.0, "afterDiscountValue", 90.0, "position", 1);
        order(ORDER_LATER, ROSE, "ZAM/002", "accepted", "sendlater", 200.0, 180.0, 2, true);
        order(ORDER_SENT, ROSE, "ZAM/003", "sent", "now", 50.0, 50.0, 3, true);

        row("NVCGroup", "guid", "G-PAIN", "name", "Leki przeciwbólowe", "isSystem", 0);
        row("NVCGroupItem", "guid", "GI-PAIN-APAP", "groupGuid", "G-PAIN", "itemGuid", APAP, "amount", 1);
        promotion(PROMO_APAP, "Pakiet Apap", "itemgroupqantity", null, 10);
        promotion(PROMO_OTHER, "Promocja Kraków-Nowa Huta", "customer", "C-SOMEONE-ELSE", 0);
    }

    /** A published promotion with one AND variant: one condition (the pain-killer group, or a customer) and 10% off Apap. */
    private static void promotion(String guid, String name, String conditionCode, String customerGuid, int from) {
        row("NVCPromotionHeader", "guid", guid, "name", name, "description", name + " - opis", "version", 1,
                "statusGuid", dd("promstatus", "published"), "offerGuid", OFFER, "dateFrom", at(-5), "dateTo", at(5),
                "isIndividual", 0, "type", 0);
        row("NVCPromotionVariant", "guid", guid + "-V", "promotionHeaderGuid", guid, "name", "Wariant", "position", 1,
                "logicalOperatorGuid", dd("logicaloperator", "AND"));
        row("NVCPromotionCondition", "guid", guid + "-C", "promotionVariantGuid", guid + "-V",
                "promotionConditionTypeGuid", dd("promcondtype", conditionCode), "groupGuid", customerGuid == null ? "G-PAIN" : null,
                "customerGuid", customerGuid, "decimalValueFrom", (double) from, "decimalValueTo", 0.0, "isNegation", 0,
                "isRequired", 0, "isMultiplicity", 0);
        row("NVCPromotionAction", "guid", guid + "-A", "promotionVariantGuid", guid + "-V", "promotionConditionGuid", guid + "-C",
                "promotionActionTypeGuid", dd("promactiontype", "percentdiscount"), "itemGuid", APAP,
                "defaultDecimalValue", 10.0, "minDecimalValue", 0.0, "maxDecimalValue", 15.0, "isApplyForAllItems", 0,
                "isApplyForItemsWithDiscount", 0);
    }
}

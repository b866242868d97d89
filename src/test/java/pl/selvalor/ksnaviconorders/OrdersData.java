package pl.selvalor.ksnaviconorders;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO;

/**
 * The orders tests' data: what the first sync of the stand-in server's seed stored (two pharmacies
 * with their wholesaler, the current offer with three products, the order dictionaries, a
 * promotion), plus the cases the seed does not hold, put into the app's database as the app leaves
 * them: orders in several states, a pharmacy without any wholesaler and a promotion for another
 * customer.
 */
public final class OrdersData {

    public static final String LIPAMI = "18B94980-E6CA-543A-83F3-4B09F4555082";      // Apteka Pod Lipami, Warszawa
    public static final String SLONECZNA = "F2D1D054-5328-5DDA-97B5-462499596AA1";   // Apteka Słoneczna, Piaseczno
    public static final String WHOLESALER = "FB7173C5-CCFD-5C02-9249-E2BFE995EB1A";  // Medix
    public static final String LONELY = "C-LONELY";    // a pharmacy with no wholesaler

    public static final String PARACETAMOL = "5AFC0FF6-1965-506F-9AF5-64DA747EA3D0"; // 6.49
    public static final String IBUPROFEN = "014C9A47-C333-5045-9FF5-09B1BFB32E4E";   // 12.99
    public static final String VITAMIN_C = "47E80719-956E-548B-9D09-48EA19C11644";   // 19.50

    public static final String ORDER_OPEN = "O-OPEN";          // Pod Lipami, open, to send later, never sent
    public static final String ORDER_LATER = "O-LATER";        // Słoneczna, accepted, to send later, synced
    public static final String ORDER_SENT = "O-SENT";          // Słoneczna, sent

    public static final String PROMO_WINTER = "A63BDE3C-4B8D-5790-AF8F-57888E969A83"; // 2 or more from the vitamins group: 5% off vitamin C
    public static final String PROMO_OTHER = "PH-OTHER";       // only for another pharmacy

    private static int sId = 1000;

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
            else cv.put(name, value.toString());
        }
        if (db().insertOrThrow(table, null, cv) < 0)
            throw new IllegalStateException("no row in " + table);
    }

    /** The guid of a synced dictionary entry. */
    public static String dd(String shortcut, String code) {
        return new DictionaryDataDAO().getDictionaryDataGuidByEntryCode(shortcut, code);
    }

    private static void order(String guid, String client, String number, String status, String sending,
                              double value, double afterDiscount, int daysAgo, boolean synced) {
        row("NVCOrderHeader", "guid", guid, "clientGuid", client, "supplierGuid", WHOLESALER, "orderNumber", number,
                "orderDate", at(-daysAgo), "statusGuid", dd("orderstat", status), "orderTypeGuid", dd("ordertype", "simple"),
                "destinyGuid", dd("orderdest", "supplier"), "expectedSendingInfoGuid", dd("expsendinf", sending),
                "totalValue", value, "totalAfterDiscountValue", afterDiscount, "totalDiscountValue", value - afterDiscount,
                "createdByGuid", NaviconApplication.getInstance().getCurrentUserId(), "synchronizedAt", synced ? at(-daysAgo) : null,
                "infoForSupplier", "");
    }

    public static void load() {
        row("NVCCustomer", "guid", LONELY, "name", "Apteka Samotna", "nameExt", "", "shortName", "Apteka Samotna",
                "isCooperating", 1, "isOffice", 0, "cooperationTypeGuid", dd("custcooper", "client"));
        row("NVCAddress", "guid", "A-" + LONELY, "customerGuid", LONELY, "isMainAddress", 1, "city", "Łódź",
                "street", "Piotrkowska", "buildingNumber", "1", "zipCode", "90-001");

        order(ORDER_OPEN, LIPAMI, "ZAM/001", "open", "sendlater", 64.9, 58.41, 1, false);
        row("NVCOrderItem", "guid", "OL-OPEN-1", "orderGuid", ORDER_OPEN, "itemGuid", PARACETAMOL,
                "offerItemGuid", "C9A92E65-DF37-5807-88F4-4427F389492F", "orderAmount", 10, "price", 6.49,
                "discountPercent", 10.0, "afterDiscountValue", 58.41, "position", 1);
        order(ORDER_LATER, SLONECZNA, "ZAM/002", "accepted", "sendlater", 200.0, 180.0, 2, true);
        order(ORDER_SENT, SLONECZNA, "ZAM/003", "sent", "now", 50.0, 50.0, 3, true);

        // a published promotion with one AND variant: a condition only another customer meets, 10% off paracetamol
        String customerCondition = "DD-promcondtype-customer";
        row("NVCDictionaryData", "guid", customerCondition, "dictionaryGuid", new DictionaryDataDAO()
                .getDictionaryDataByEntryCode("promcondtype", "itemgroupqantity").getDictionaryGuid(), "dictionaryEntryCode", "customer", "dictionaryEntry", "Klient");
        row("NVCPromotionHeader", "guid", PROMO_OTHER, "name", "Promocja Kraków-Nowa Huta", "description", "Dla jednej apteki",
                "version", 1, "statusGuid", dd("promstatus", "published"), "dateFrom", at(-5), "dateTo", at(5), "isIndividual", 0, "type", 0);
        row("NVCPromotionVariant", "guid", "PV-OTHER", "promotionHeaderGuid", PROMO_OTHER, "name", "Wariant", "position", 1,
                "logicalOperatorGuid", dd("logicaloperator", "AND"));
        row("NVCPromotionCondition", "guid", "PC-OTHER", "promotionVariantGuid", "PV-OTHER", "promotionConditionTypeGuid", customerCondition,
                "customerGuid", "C-SOMEONE-ELSE", "isNegation", 0, "isRequired", 0);
        row("NVCPromotionAction", "guid", "PA-OTHER", "promotionVariantGuid", "PV-OTHER", "promotionConditionGuid", "PC-OTHER",
                "promotionActionTypeGuid", dd("promactiontype", "percentdiscount"), "itemGuid", PARACETAMOL,
                "defaultDecimalValue", 10.0, "minDecimalValue", 0.0, "maxDecimalValue", 15.0);
    }
}

/*
 * Converts one downloaded promotion-condition JSON record into a PromotionCondition and saves it
 * locally. The record carries a date window, value ranges, weekday flags and links to items,
 * groups, customers and variants. The four dates are parsed first, then the fields are copied with
 * optBoolean, optDouble, optInt or JsonHelper.getString, and the device time is stamped as the
 * sync time. The inherited isDeleted check then either deletes the row or runs an update that
 * falls back to an insert. getChanges returns null and updateSynchronizedObjects is empty, so
 * nothing goes back to the server.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.PromotionConditionDAO;
import pl.selvalor.ksnaviconcommon.model.PromotionCondition;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class PromotionConditionSyncObject extends SyncObject<PromotionCondition> {
    public static final String POSITION_GUID = "PositionGuid";
    public static final String ITEM_GUID = "ItemGuid";

    public static final String GROUP_GUID = "GroupGuid";
    public static final String DRIVER_ITEM_GUID = "DriverItemGuid";
    public static final String DATE_FROM = "DateFrom";
    public static final String DATE_TO = "DateTo";
    public static final String DECIMAL_VALUE_FROM = "DecimalValueFrom";
    public static final String MONEY_VALUE_FROM = "MoneyValueFrom";
    public static final String DECIMAL_VALUE_TO = "DecimalValueTo";
    public static final String MONEY_VALUE_TO = "MoneyValueTo";

    public static final String DRIVER_GROUP_GUID = "DriverGroupGuid";
    public static final String MULTIPLICITY = "Multiplicity";
    public static final String PROMOTION_CONDITION_TYPE_GUID = "PromotionConditionTypeGuid";
    public static final String PROMOTION_VARIANT_GUID = "PromotionVariantGuid";


    /**
     * The constant name and its JSON key differ. The value read is RealizedCategoryStandardGuid,
     * and it is stored through setCategoryStandardHeaderValue.
     */
    public static final String CATEGORY_STANDARD_HEADER_VALUE = "RealizedCategoryStandardGuid";
    public static final String CUSTOMER_GUID = "CustomerGuid";
    public static final String CUSTOMER_CATEGORY_GUID = "CustomerCategoryGuid";
    public static final String IS_INDIVIDUAL_DISCOUNT = "IsIndividualDiscount";
    /**
     * The seven weekday flags are each read with optBoolean, so a day whose key is absent is
     * stored as false.
     */
    public static final String IS_MONDAY = "IsMonday";
    public static final String IS_TUESDAY = "IsTuesday";
    public static final String IS_WEDNESDAY = "IsWednesday";
    public static final String IS_THURSDAY = "IsThursday";
    public static final String IS_FRIDAY = "IsFriday";
    public static final String IS_SATURDAY = "IsSaturday";
    public static final String IS_SUNDAY = "IsSunday";

    public static final String IS_MULTIPLICITY = "IsMultiplicity";
    public static final String IS_NEGATION = "IsNegation";
    public static final String IS_REQUIRED = "IsRequired";
    public static final String VALUE_DRIVER_CORRECTION_FACTOR = "ValueDriverCorrectionFactor";
    public static final String REALIZED_VARIANT_GUID = "RealizedVariantGuid";

    /**
     * The constant name and its key differ here too. The server key is MinimalItemsQuantity, and
     * its value is stored through setSkuQuantityFrom as an int.
     */
    public static final String SKU_QUANTITY_FROM = "MinimalItemsQuantity";

    @Override
    public JSONArray getChanges() {
        return null;
    }

    @Override
    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject changes) {
        Date createdAt = null;
        Date updatedAt = null;
        Date dateFrom = null;
        Date dateTo = null;

        PromotionCondition pc = new PromotionCondition();
        try {
            // All four dates are read before any setter runs. If any read throws, the record is
            // skipped and never reaches the DAO.
            createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changes, "CreatedAt"));
            updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changes, "UpdatedAt"));
            dateFrom = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changes, DATE_FROM));
            dateTo = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changes, DATE_TO));

            pc.setActive(changes.optBoolean("IsActive"));
            pc.setCreatedAt(createdAt);
            pc.setCustomerCategoryGuid(JsonHelper.getString(changes, CUSTOMER_CATEGORY_GUID));
            pc.setCustomerGuid(JsonHelper.getString(changes, CUSTOMER_GUID));
            pc.setDateFrom(dateFrom);
            pc.setDateTo(dateTo);
            // Range bounds read with optDouble become NaN when the key is missing. For example, a
            // record with DecimalValueFrom 5 and no DecimalValueTo yields a from value of 5.0 and
            // a to value of NaN.
            pc.setDecimalValueFrom(changes.optDouble(DECIMAL_VALUE_FROM));
            pc.setDecimalValueTo(changes.optDouble(DECIMAL_VALUE_TO));
            pc.setDriverGroupGuid(JsonHelper.getString(changes, DRIVER_GROUP_GUID));
            pc.setDriverItemGuid(JsonHelper.getString(changes, DRIVER_ITEM_GUID));
            pc.setFriday(changes.optBoolean(IS_FRIDAY));
            pc.setGroupGuid(JsonHelper.getString(changes, GROUP_GUID));
            // The same PositionGuid key feeds both setGroupPositionGuid here and setPositionGuid
            // below, so the two fields always receive equal values.
            pc.setGroupPositionGuid(JsonHelper.getString(changes, POSITION_GUID));
            pc.setGuid(JsonHelper.getString(changes, "Guid"));
            pc.setId(changes.optInt("Id"));
            pc.setIndividualDiscount(changes.optBoolean(IS_INDIVIDUAL_DISCOUNT));
            pc.setItemGuid(JsonHelper.getString(changes, ITEM_GUID));
            pc.setMonday(changes.optBoolean(IS_MONDAY));
            pc.setMoneyValueFrom(changes.optDouble(MONEY_VALUE_FROM));
            pc.setMoneyValueTo(changes.optDouble(MONEY_VALUE_TO));
            // Two setMultiplicity overloads are called in turn. The first receives the
            // IsMultiplicity flag, and the second receives the numeric Multiplicity value, which
            // is NaN when the key is absent.
            pc.setMultiplicity(changes.optBoolean(IS_MULTIPLICITY));
            pc.setMultiplicity(changes.optDouble(MULTIPLICITY));
            pc.setNegation(changes.optBoolean(IS_NEGATION));
            pc.setPositionGuid(JsonHelper.getString(changes, POSITION_GUID));
            pc.setPromotionConditionTypeGuid(JsonHelper.getString(changes, PROMOTION_CONDITION_TYPE_GUID));
            pc.setPromotionVariantGuid(JsonHelper.getString(changes, PROMOTION_VARIANT_GUID));
            pc.setRealizedVariantGuid(JsonHelper.getString(changes, REALIZED_VARIANT_GUID));
            pc.setRequired(changes.optBoolean(IS_REQUIRED));
            pc.setSaturday(changes.optBoolean(IS_SATURDAY));
            // optInt returns 0 for a missing MinimalItemsQuantity and truncates a fractional
            // number, so 2.7 becomes 2.
            pc.setSkuQuantityFrom(changes.optInt(SKU_QUANTITY_FROM));
            pc.setSunday(changes.optBoolean(IS_SUNDAY));
            pc.setThursday(changes.optBoolean(IS_THURSDAY));
            pc.setTuesday(changes.optBoolean(IS_TUESDAY));
            pc.setUpdatedAt(updatedAt);
            // ValueDriverCorrectionFactor also comes through optDouble, so it is NaN, not 0, when
            // the key is absent.
            pc.setValueDriverCorrectionFactor(changes.optDouble(VALUE_DRIVER_CORRECTION_FACTOR));
            pc.setWednesday(changes.optBoolean(IS_WEDNESDAY));
            pc.setCategoryStandardHeaderValue(JsonHelper.getString(changes, CATEGORY_STANDARD_HEADER_VALUE));

            // The sync timestamp is taken from the device clock after all other fields have been
            // copied.
            pc.setSynchronizedAt(DateTimeHelper.getCurrentDate());

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        PromotionConditionDAO dao = new PromotionConditionDAO();
        // The delete branch receives the same fully built object as the upsert branch. Which of
        // its fields the DAO matches on is decided in the DAO.
        if (isDeleted(changes)) {
            dao.deleteSyncObject(db, pc);
        } else {
            // The update is attempted first, and an insert runs only when updateSyncObject returns
            // false. Re-downloading an existing condition therefore updates it rather than
            // inserting it again.
            if (!dao.updateSyncObject(db, pc)) {
                dao.insertSyncObject(db, pc);
            }
        }
    }

    @Override
    public void updateSynchronizedObjects(SQLiteDatabase db) {
        // Nie wysyłamy nic

    }
}

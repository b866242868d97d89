/*
 * Maps one downloaded promotion-action JSON record onto a PromotionAction and stores it in the
 * local SQLite database. After parsing, the inherited isDeleted check chooses between deleting the
 * row and an upsert that tries updateSyncObject first and falls back to insertSyncObject. Nothing
 * is uploaded, because getChanges returns null and updateSynchronizedObjects is empty.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.PromotionActionDAO;
import pl.selvalor.ksnaviconcommon.model.PromotionAction;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class PromotionActionSyncObject extends SyncObject<PromotionAction> {
    public static final String GROUP_GUID = "GroupGuid";
    public static final String ITEM_GUID = "ItemGuid";
    /**
     * The decimal and money limits arrive as separate min, max and default keys, and each one is
     * read with optDouble.
     */
    public static final String MAX_DECIMAL_VALUE = "MaxDecimalValue";
    public static final String MIN_DECIMAL_VALUE = "MinDecimalValue";
    public static final String DEFAULT_DECIMAL_VALUE = "DefaultDecimalValue";
    public static final String PROMOTION_ACTION_TYPE_GUID = "PromotionActionTypeGuid";
    public static final String PROMOTION_CONDITION_GUID = "PromotionConditionGuid";
    public static final String IS_APPLY_FOR_ALL_ITEMS = "IsApplyForAllItems";

    public static final String PROMOTION_VARIANT_GUID = "PromotionVariantGuid";
    public static final String IS_APPLY_FOR_ITEMS_WITH_DISCOUNT = "IsApplyForItemsWithDiscount";
    public static final String MAX_MONEY_VALUE = "MaxMoneyValue";
    public static final String MIN_MONEY_VALUE = "MinMoneyValue";
    public static final String DEFAULT_MONEY_VALUE = "DefaultMoneyValue";
    public static final String DEFAULT_STRING_VALUE = "DefaultStringValue";

    @Override
    public JSONArray getChanges() {
        return null;
    }

    @Override
    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject changes) {
        Date createdAt = null;
        Date updatedAt = null;
        PromotionAction pa = new PromotionAction();
        // A JSONException skips the remaining setters, and the partly filled object is then
        // not passed to the DAO below.
        try {
            createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changes, "CreatedAt"));
            updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changes, "UpdatedAt"));

            pa.setActive(changes.optBoolean("IsActive"));
            pa.setApplyForAllItems(changes.optBoolean(IS_APPLY_FOR_ALL_ITEMS));
            pa.setApplyForItemsWithDiscount(changes.optBoolean(IS_APPLY_FOR_ITEMS_WITH_DISCOUNT));

            pa.setCreatedAt(createdAt);
            // optDouble returns NaN for a missing or non-numeric key, so an absent
            // DefaultDecimalValue reaches the model as NaN rather than 0. The same holds for the
            // other decimal and money values below.
            pa.setDefaultDecimalValue(changes.optDouble(DEFAULT_DECIMAL_VALUE));
            pa.setDefaultMoneyValue(changes.optDouble(DEFAULT_MONEY_VALUE));
            pa.setDefaultStringValue(JsonHelper.getString(changes, DEFAULT_STRING_VALUE));

            pa.setGroupGuid(JsonHelper.getString(changes, GROUP_GUID));
            pa.setGuid(JsonHelper.getString(changes, "Guid"));
            // optInt gives 0 when Id is missing, so a record without an Id is stored with Id 0.
            pa.setId(changes.optInt("Id"));
            pa.setItemGuid(JsonHelper.getString(changes, ITEM_GUID));

            pa.setMaxDecimalValue(changes.optDouble(MAX_DECIMAL_VALUE));
            pa.setMaxMoneyValue(changes.optDouble(MAX_MONEY_VALUE));
            pa.setMinDecimalValue(changes.optDouble(MIN_DECIMAL_VALUE));
            pa.setMinMoneyValue(changes.optDouble(MIN_MONEY_VALUE));

            pa.setPromotionActionTypeGuid(JsonHelper.getString(changes, PROMOTION_ACTION_TYPE_GUID));
            pa.setPromotionConditionGuid(JsonHelper.getString(changes, PROMOTION_CONDITION_GUID));
            pa.setPromotionVariantGuid(JsonHelper.getString(changes, PROMOTION_VARIANT_GUID));

            pa.setUpdatedAt(updatedAt);
            // The sync time is taken from the device clock when the record is processed, not from
            // the server.
            pa.setSynchronizedAt(DateTimeHelper.getCurrentDate());

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        PromotionActionDAO dao = new PromotionActionDAO();
        // isDeleted reads the same JSON object, so a deleted record is still parsed in full before
        // it is passed to deleteSyncObject.
        if (isDeleted(changes)) {
            dao.deleteSyncObject(db, pa);
        } else {
            // The update is tried first, and a new row is inserted only when updateSyncObject
            // returns false. A record that the update already applied is therefore not inserted a
            // second time.
            if (!dao.updateSyncObject(db, pa)) {
                dao.insertSyncObject(db, pa);
            }
        }
    }

    @Override
    public void updateSynchronizedObjects(SQLiteDatabase db) {
        // Nie wysyłamy nic

    }
}

/*
 * Maps one downloaded item JSON object onto an Item and writes it to the local database. The item
 * is deleted when the JSON marks it deleted; otherwise it is updated, and inserted only if the
 * update reports false. The upload side does nothing here: getChanges returns null and
 * updateSynchronizedObjects is empty, so items travel only from the server into local storage.
 * Most JSON keys come from the public constants, but "CreatedAt", "UpdatedAt", "Guid" and
 * "IsActive" are written as literals. Every saved item is stamped with the device's current time
 * as its synchronization time.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.ItemDAO;
import pl.selvalor.ksnaviconcommon.model.Item;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

/**
 * Class used to synchronize item
 */
public class ItemSyncObject extends SyncObject<Item> {

    /**
     * Key names of the downloaded item JSON; each constant is read exactly once in
     * saveDownloadedChanges, and org.json matches them case-sensitively.
     */
    public final static String BLOZ = "Bloz";
    public final static String COMPANY_GUID = "CompanyGuid";
    public final static String DOSE = "Dose";
    public final static String EAN_CODE = "EanCode";
    public final static String EXTERNAL_ITEM_CODE = "ExternalItemCode";
    public final static String FORM = "Form";
    public final static String INTERNATIONAL_NAME = "InternationalName";
    public final static String IS_REFUNDED = "IsRefunded";
    public final static String ITEM_TYPE_GUID = "ItemTypeGuid";
    public final static String INTERNAL_ITEM_CODE = "InternalItemCode";
    public final static String MEASURE_UNIT_GUID = "MeasureUnitGuid";
    public final static String NAME = "Name";
    public final static String NUMBER_OF_ITEMS_IN_MAIN_PACKAGE = "NumberOfItemsInMainPackage";
    public final static String PACKAGE = "Package";
    public final static String PKWIU_CODE = "PKWIUCode";
    public final static String PRODUCER_GUID = "ProducerGuid";
    public final static String SHORT_NAME = "ShortName";
    public final static String SUGGESTED_PRICE = "SuggestedPrice";
    public final static String TRADE_NAME = "TradeName";
    public final static String VAT_GUID = "VatGuid";

    @Override
    public JSONArray getChanges() {
        // No local item changes are collected, and the result is null rather than an empty
        // JSONArray, unlike NotesSyncObject, which returns an empty array when it has nothing to
        // send.
        return null;
    }

    @Override
    public void updateSynchronizedObjects(SQLiteDatabase db) {
        // items are never updated locally
    }

    @Override
    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject itemJSON) {

        // The Item is created outside the try; if parsing throws, nothing is written below.
        Item item = new Item();
        try {
            Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(itemJSON, "CreatedAt"));
            Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(itemJSON, "UpdatedAt"));

            // optBoolean yields false when "IsActive" is absent or not convertible to a boolean,
            // so a record without the flag is stored inactive.
            item.setActive(itemJSON.optBoolean("IsActive"));
            item.setBloz(JsonHelper.getString(itemJSON, BLOZ));
            item.setCompanyGuid(JsonHelper.getString(itemJSON, COMPANY_GUID));
            item.setCreatedAt(createdAt);
            item.setDose(JsonHelper.getString(itemJSON, DOSE));
            item.setEanCode(JsonHelper.getString(itemJSON, EAN_CODE));
            item.setExternalItemCode(JsonHelper.getString(itemJSON, EXTERNAL_ITEM_CODE));
            item.setForm(JsonHelper.getString(itemJSON, FORM));
            item.setGuid(JsonHelper.getString(itemJSON, "Guid"));
            item.setInternalItemCode(JsonHelper.getString(itemJSON, INTERNAL_ITEM_CODE));
            item.setInternationalName(JsonHelper.getString(itemJSON, INTERNATIONAL_NAME));
            // IsRefunded has the same false default when the key is missing.
            item.setRefunded(itemJSON.optBoolean(IS_REFUNDED));
            item.setItemTypeGuid(JsonHelper.getString(itemJSON, ITEM_TYPE_GUID));
            item.setMeasureUnitGuid(JsonHelper.getString(itemJSON, MEASURE_UNIT_GUID));
            item.setName(JsonHelper.getString(itemJSON, NAME));
            // optInt gives 0 when the key is missing or not numeric; a string such as "12" is
            // coerced to 12.
            item.setNumberOfItemsInMainPackage(itemJSON.optInt(NUMBER_OF_ITEMS_IN_MAIN_PACKAGE));
            item.setPackageItem(JsonHelper.getString(itemJSON, PACKAGE));
            item.setPkwiuCode(JsonHelper.getString(itemJSON, PKWIU_CODE));
            item.setProducerGuid(JsonHelper.getString(itemJSON, PRODUCER_GUID));
            item.setShortName(JsonHelper.getString(itemJSON, SHORT_NAME));
            // optDouble yields NaN, not 0, when SuggestedPrice is absent or non-numeric, so a
            // missing price reaches the setter as NaN.
            item.setSuggestedPrice(itemJSON.optDouble(SUGGESTED_PRICE));
            item.setTradeName(JsonHelper.getString(itemJSON, TRADE_NAME));
            item.setUpdatedAt(updatedAt);
            item.setVatGuid(JsonHelper.getString(itemJSON, VAT_GUID));

            // The synchronization time is the device clock at mapping time, not a value sent by
            // the server.
            item.setSynchronizedAt(DateTimeHelper.getCurrentDate());

        } catch (JSONException e) {
            // The failure is only printed and the method returns normally, so the caller cannot
            // tell that this record was dropped.
            e.printStackTrace();
            return;
        }

        ItemDAO itemDAO = new ItemDAO();
        // Deletion is decided from the raw JSON.
        if (isDeleted(itemJSON)) {
            itemDAO.deleteSyncObject(db, item);
        } else {
            // The update is tried first and the insert runs only when it returns false, so each
            // record takes exactly one write path, never both.
            if (!itemDAO.updateSyncObject(db, item)) {
                itemDAO.insertSyncObject(db, item);
            }
        }
    }
}

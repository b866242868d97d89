/*
 * Download-only synchronization of offer items. Each record links an offer guid to an item guid
 * and carries a price, a VAT guid, a position, a preferential flag and a validity start date. The
 * mapped OfferItem is deleted or upserted through OfferItemDAO. getChanges returns null and
 * updateSynchronizedObjects does nothing, so local offer items are never sent.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.OfferItemDAO;
import pl.selvalor.ksnaviconcommon.model.OfferItem;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

/**
 * Class used to synchronize offer items
 */
public class OfferItemSyncObject extends SyncObject<OfferItem> {

    /**
     * JSON keys of a downloaded offer item, each read once in saveDownloadedChanges.
     */
    public final static String DESCRIPTION = "Description";
    public final static String IS_PREFERENTIAL = "IsPreferential";
    public final static String ITEM_GUID = "ItemGuid";
    public final static String OFFER_GUID = "OfferGuid";
    public final static String PRICE = "Price";
    /**
     * This key is all upper case, "POSITION"; org.json matches keys case-sensitively, so the JSON
     * must use that exact spelling or optInt below yields 0.
     */
    public final static String POSITION = "POSITION";
    public final static String VALID_FROM_DATE_TIME = "ValidFromDateTime";
    public final static String VAT_GUID = "VatGuid";

    @Override
    public JSONArray getChanges() {
        // No upload for offer items; the result is null rather than an empty array.
        return null;
    }

    @Override
    public void updateSynchronizedObjects(SQLiteDatabase db) {
        // offer items are never updated locally
    }

    /**
     * Maps one downloaded offer item, then deletes or upserts it. If parsing throws partway,
     * nothing is written.
     */
    @Override
    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject offerItemJSON) {

        OfferItem offerItem = new OfferItem();
        try {
            Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(offerItemJSON, "CreatedAt"));
            Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(offerItemJSON, "UpdatedAt"));
            // The validity start goes through the same date parser as the audit timestamps.
            Date validFromDateTime = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(offerItemJSON, VALID_FROM_DATE_TIME));

            // A missing "IsActive" gives false, so the offer item is stored inactive.
            offerItem.setActive(offerItemJSON.optBoolean("IsActive"));
            offerItem.setCreatedAt(createdAt);
            offerItem.setDescription(JsonHelper.getString(offerItemJSON, DESCRIPTION));
            offerItem.setGuid(JsonHelper.getString(offerItemJSON, "Guid"));
            // A missing or non-numeric "Id" gives 0.
            offerItem.setId(offerItemJSON.optInt("Id"));
            offerItem.setItemGuid(JsonHelper.getString(offerItemJSON, ITEM_GUID));
            offerItem.setOfferGuid(JsonHelper.getString(offerItemJSON, OFFER_GUID));
            // A missing position defaults to 0.
            offerItem.setPosition(offerItemJSON.optInt(POSITION));
            // A missing preferential flag is read as false.
            offerItem.setPreferential(offerItemJSON.optBoolean(IS_PREFERENTIAL));
            // optDouble gives NaN, not 0, when Price is missing or non-numeric.
            offerItem.setPrice(offerItemJSON.optDouble(PRICE));
            offerItem.setUpdatedAt(updatedAt);
            offerItem.setValidFromDateTime(validFromDateTime);
            offerItem.setVatGuid(JsonHelper.getString(offerItemJSON, VAT_GUID));

            // The sync time is the device clock at mapping.
            offerItem.setSynchronizedAt(DateTimeHelper.getCurrentDate());

        } catch (JSONException e) {
            // The failure is printed only, and the caller sees a normal return.
            e.printStackTrace();
            return;
        }

        OfferItemDAO offerItemDAO = new OfferItemDAO();
        // Deletion is decided from the raw JSON.
        if (isDeleted(offerItemJSON)) {
            offerItemDAO.deleteSyncObject(db, offerItem);
        } else {
            // The insert happens only when the update returns false, so a record is never both
            // updated and inserted.
            if (!offerItemDAO.updateSyncObject(db, offerItem)) {
                offerItemDAO.insertSyncObject(db, offerItem);
            }
        }
    }
}

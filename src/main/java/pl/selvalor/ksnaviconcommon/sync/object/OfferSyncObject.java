/*
 * Download-only synchronization of offers. An offer's name, status guid, version and validity
 * window are read from JSON, together with its audit timestamps, and the Offer is deleted or
 * upserted through OfferDAO. getChanges returns null and updateSynchronizedObjects is empty, so
 * offers are never uploaded by this class.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.OfferDAO;
import pl.selvalor.ksnaviconcommon.model.Offer;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

/**
 * Class used to synchronize offers
 */
public class OfferSyncObject extends SyncObject<Offer> {

    /**
     * The constants named DATE_TIME_FROM and DATE_TIME_TO hold the keys "DateFrom" and "DateTo",
     * which feed setDateTimeFrom and setDateTimeTo.
     */
    public final static String DATE_TIME_FROM = "DateFrom";
    public final static String DATE_TIME_TO = "DateTo";
    public final static String NAME = "Name";
    public final static String STATUS_GUID = "StatusGuid";
    public final static String VERSION = "Version";

    @Override
    public JSONArray getChanges() {
        // Returns null rather than an empty array, so there is nothing to upload.
        return null;
    }

    @Override
    public void updateSynchronizedObjects(SQLiteDatabase db) {
        // offers are never updated locally
    }

    /**
     * Maps one downloaded offer, then deletes or upserts it. If parsing throws partway, nothing is
     * written.
     */
    @Override
    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject offerJSON) {

        Offer offer = new Offer();
        try {
            Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(offerJSON, "CreatedAt"));
            Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(offerJSON, "UpdatedAt"));
            // Both ends of the validity window use the same date parser as CreatedAt.
            Date dateFrom = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(offerJSON, DATE_TIME_FROM));
            Date dateTo = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(offerJSON, DATE_TIME_TO));

            // A missing "IsActive" gives false.
            offer.setActive(offerJSON.optBoolean("IsActive"));
            offer.setCreatedAt(createdAt);
            offer.setDateTimeFrom(dateFrom);
            offer.setDateTimeTo(dateTo);
            offer.setGuid(JsonHelper.getString(offerJSON, "Guid"));
            offer.setName(JsonHelper.getString(offerJSON, NAME));
            offer.setStatusGuid(JsonHelper.getString(offerJSON, STATUS_GUID));
            offer.setUpdatedAt(updatedAt);
            // optInt gives version 0 when the key is absent or non-numeric.
            offer.setVersion(offerJSON.optInt(VERSION));

            offer.setSynchronizedAt(DateTimeHelper.getCurrentDate());

        } catch (JSONException e) {
            // Printed only; the method returns normally without writing.
            e.printStackTrace();
            return;
        }

        OfferDAO offerDAO = new OfferDAO();
        // Deletion follows the raw JSON.
        if (isDeleted(offerJSON)) {
            offerDAO.deleteSyncObject(db, offer);
        } else {
            // The update is tried first, and the insert runs only when it returns false.
            if (!offerDAO.updateSyncObject(db, offer)) {
                offerDAO.insertSyncObject(db, offer);
            }
        }
    }
}

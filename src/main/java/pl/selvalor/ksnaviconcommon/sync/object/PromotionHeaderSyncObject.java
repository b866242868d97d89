/*
 * Reads one downloaded promotion-header JSON record into a PromotionHeader and stores it in local
 * SQLite. The record covers the name, description, validity dates, status, version and links to
 * previous, first and destiny headers. After the fields are copied, the inherited isDeleted check
 * decides between a delete and an update-then-insert upsert. Nothing is sent back, because
 * getChanges returns null and updateSynchronizedObjects is empty.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.PromotionHeaderDAO;
import pl.selvalor.ksnaviconcommon.model.PromotionHeader;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class PromotionHeaderSyncObject extends SyncObject<PromotionHeader> {
    public static final String NAME = "Name";
    public static final String DESCRIPTION = "Description";
    public static final String DATE_FROM = "DateFrom";
    public static final String DATE_TO = "DateTo";
    public static final String TYPE = "Type";
    public static final String CAN_BE_USED_ONLY_ONCE = "CanBeUsedOnlyOnce";
    public static final String IS_INDIVIDUAL = "IsIndividual";
    /**
     * PreviousGuid, FirstGuid and DestinyGuid are stored as plain strings, and the referenced
     * headers are not looked up here.
     */
    public static final String PREVIOUS_GUID = "PreviousGuid";
    public static final String RATE_OF_PRODUCTS = "RateOfProducts";
    public static final String VERSION = "Version";
    public static final String STATUS_GUID = "StatusGuid";
    public static final String COPY_REASON = "CopyReason";
    public static final String NOTE_FOR_SUPPLIER = "NoteForSupplier";
    public static final String DESTINY_GUID = "DestinyGuid";
    public static final String FIRST_GUID = "FirstGuid";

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
        PromotionHeader ph = new PromotionHeader();
        try {
            // The dates are parsed before any setter runs. A JSONException here leaves every field
            // unset, so the object is then skipped and not passed to the DAO.
            createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changes, "CreatedAt"));
            updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changes, "UpdatedAt"));
            dateFrom = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changes, DATE_FROM));
            dateTo = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changes, DATE_TO));
            // Boolean flags come through optBoolean and integers through optInt, so missing keys
            // become false and 0. A header without Version, for example, is stored with version 0.
            ph.setActive(changes.optBoolean("IsActive"));
            ph.setCanBeUsedOnlyOnce(changes.optBoolean(CAN_BE_USED_ONLY_ONCE));
            ph.setCopyReason(JsonHelper.getString(changes, COPY_REASON));
            ph.setCreatedAt(createdAt);
            ph.setDateFrom(dateFrom);
            ph.setDateTo(dateTo);
            ph.setDescription(JsonHelper.getString(changes, DESCRIPTION));
            ph.setGuid(JsonHelper.getString(changes, "Guid"));
            ph.setId(changes.optInt("Id"));
            ph.setIndividual(changes.optBoolean(IS_INDIVIDUAL));
            ph.setName(JsonHelper.getString(changes, NAME));
            ph.setNoteForSupplier(JsonHelper.getString(changes, NOTE_FOR_SUPPLIER));
            ph.setPreviousGuid(JsonHelper.getString(changes, PREVIOUS_GUID));
            ph.setRateOfProducts(changes.optInt(RATE_OF_PRODUCTS));
            ph.setStatusGuid(JsonHelper.getString(changes, STATUS_GUID));
            ph.setUpdatedAt(updatedAt);
            ph.setVersion(changes.optInt(VERSION));
            ph.setDestinyGuid(JsonHelper.getString(changes, DESTINY_GUID));
            ph.setFirstGuid(JsonHelper.getString(changes, FIRST_GUID));
            // Type is read as an int code with optInt. Unlike the other sync objects shown, no
            // synchronized-at time is set on the header before it is saved.
            ph.setType(changes.optInt(TYPE));


        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        PromotionHeaderDAO dao = new PromotionHeaderDAO();
        if (isDeleted(changes)) {
            dao.deleteSyncObject(db, ph);
        } else {
            // An insert happens only when updateSyncObject returns false, so a header that already
            // exists locally is overwritten in place.
            if (!dao.updateSyncObject(db, ph)) {
                dao.insertSyncObject(db, ph);
            }
        }
    }

    @Override
    public void updateSynchronizedObjects(SQLiteDatabase db) {
        // Nie wysyłamy nic

    }
}

/*
 * Copies one downloaded promotion-variant JSON record into a PromotionVariant and saves it in
 * local SQLite. The record holds the name, position, logical operator and owning header guid. The
 * row is deleted instead when the inherited isDeleted check says so. Records that are not deleted
 * are updated first and inserted only when the update returns false. getChanges returns null and
 * updateSynchronizedObjects is empty, so the flow is download only.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.PromotionVariantDAO;
import pl.selvalor.ksnaviconcommon.model.PromotionVariant;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class PromotionVariantSyncObject extends SyncObject<PromotionVariant> {
    public static final String PROMOTION_HEADER_GUID = "PromotionHeaderGuid";
    public static final String NAME = "Name";
    public static final String LOGICAL_OPERATOR_GUID = "LogicalOperatorGuid";
    /**
     * The server key for the position is Order. It is read with optInt, so a missing key gives
     * position 0.
     */
    public static final String POSITION = "Order";

    @Override
    public JSONArray getChanges() {
        return null;
    }

    @Override
    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject changes) {
        Date createdAt = null;
        Date updatedAt = null;
        PromotionVariant pv = new PromotionVariant();
        try {
            createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changes, "CreatedAt"));
            updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changes, "UpdatedAt"));

            pv.setActive(changes.optBoolean("IsActive"));
            pv.setCreatedAt(createdAt);
            pv.setGuid(JsonHelper.getString(changes, "Guid"));
            pv.setId(changes.optInt("Id"));
            pv.setLogicalOperatorGuid(JsonHelper.getString(changes, LOGICAL_OPERATOR_GUID));
            pv.setName(JsonHelper.getString(changes, NAME));
            pv.setPosition(changes.optInt(POSITION));
            pv.setPromotionHeaderGuid(JsonHelper.getString(changes, PROMOTION_HEADER_GUID));
            pv.setUpdatedAt(updatedAt);
            // The sync time comes from the device clock at the moment of saving, not from the
            // server record.
            pv.setSynchronizedAt(DateTimeHelper.getCurrentDate());

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        PromotionVariantDAO dao = new PromotionVariantDAO();
        if (isDeleted(changes)) {
            dao.deleteSyncObject(db, pv);
        } else {
            // The insert runs only when updateSyncObject returns false, which keeps a variant that
            // is downloaded again from being inserted twice.
            if (!dao.updateSyncObject(db, pv)) {
                dao.insertSyncObject(db, pv);
            }
        }
    }

    @Override
    public void updateSynchronizedObjects(SQLiteDatabase db) {
        // Nie wysyłamy nic

    }
}

/*
 * Turns one downloaded JSON record into a ProductAvailability model and writes it to the local
 * SQLite database, or removes the row instead when the record is flagged as deleted. Data flows
 * only from server to device, because getChanges returns null and updateSynchronizedObjects does
 * nothing.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.ProductAvailabilityDAO;
import pl.selvalor.ksnaviconcommon.model.ProductAvailability;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class ProductAvailabilitySyncObject extends SyncObject<ProductAvailability> {
    public static final String SUPPLIER_GUID = "SupplierGuid";
    public static final String IS_DEFAULT = "IsDefault";

    @Override
    public JSONArray getChanges() {
        return null;
    }

    /**
     * A missing IsActive or IsDefault key yields false through optBoolean, so an absent flag is
     * stored as false rather than failing the record.
     */
    @Override
    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject changes) {
        Date createdAt = null;
        Date updatedAt = null;
        ProductAvailability pa = new ProductAvailability();
        try {
            createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changes, "CreatedAt"));
            updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changes, "UpdatedAt"));

            pa.setActive(changes.optBoolean("IsActive"));
            pa.setCreatedAt(createdAt);
            pa.setGuid(JsonHelper.getString(changes, "Guid"));
            pa.setUpdatedAt(updatedAt);
            pa.setSupplierGuid(JsonHelper.getString(changes, SUPPLIER_GUID));
            pa.setDefault(changes.optBoolean(IS_DEFAULT));
            // The sync time comes from the device clock at the moment of saving, not from the
            // server record.
            pa.setSynchronizedAt(DateTimeHelper.getCurrentDate());

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Records that are not deleted go straight to insertSyncObject with no update attempted
        // first, so the DAO decides what happens when the guid is already stored.
        ProductAvailabilityDAO dao = new ProductAvailabilityDAO();
        if (isDeleted(changes)) {
            dao.deleteSyncObject(db, pa);
        } else {
            dao.insertSyncObject(db, pa);
        }
    }

    @Override
    public void updateSynchronizedObjects(SQLiteDatabase db) {
        // Nie wysyłamy nic

    }
}

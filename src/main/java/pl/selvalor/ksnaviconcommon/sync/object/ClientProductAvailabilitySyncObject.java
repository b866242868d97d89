/*
 * Stores downloaded client–product availability links in the local database and uploads nothing:
 * getChanges returns null and updateSynchronizedObjects is empty. Each JSON record becomes a
 * ClientProductAvailability with parsed server timestamps and a local sync stamp. It is then
 * deleted or inserted through ClientProductAvailabilityDAO.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.ClientProductAvailabilityDAO;
import pl.selvalor.ksnaviconcommon.model.ClientProductAvailability;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class ClientProductAvailabilitySyncObject extends SyncObject<ClientProductAvailability>
{
    /**
     * JSON keys for the two guids that this link joins.
     */
    public static final String CLIENT_GUID = "ClientGuid";
    public static final String PRODUCT_AVAILABILITY_GUID = "ProductAvailabilityGuid";

    public ClientProductAvailabilitySyncObject()
    {
        super();
    }

    @Override
    public void updateSynchronizedObjects(SQLiteDatabase database)
    {

    }

    @Override
    public JSONArray getChanges()
    {
        // Nothing is uploaded for this type; null is returned instead of an empty array.
        return null;
    }

    @Override
    public void saveDownloadedChanges(SQLiteDatabase database, JSONObject jsonObject)
    {
        ClientProductAvailability clientProductAvailability = new ClientProductAvailability();

        try
        {
            // The server's CreatedAt and UpdatedAt strings go through
            // NaviconWebserviceHelper.parseStringToDate before they are set on the model.
            Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "CreatedAt"));
            Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "UpdatedAt"));

            // A missing IsActive reads as false through optBoolean.
            clientProductAvailability.setActive(jsonObject.optBoolean("IsActive"));
            clientProductAvailability.setCreatedAt(createdAt);
            clientProductAvailability.setGuid(JsonHelper.getString(jsonObject, "Guid"));
            clientProductAvailability.setUpdatedAt(updatedAt);

            clientProductAvailability.setClientGuid(JsonHelper.getString(jsonObject, CLIENT_GUID));
            clientProductAvailability.setProductAvailabilityGuid(JsonHelper.getString(jsonObject, PRODUCT_AVAILABILITY_GUID));

            clientProductAvailability.setSynchronizedAt(DateTimeHelper.getCurrentDate());

        }
        catch (JSONException e)
        {
            // On a JSONException the record is logged and skipped; no delete or insert is
            // attempted.
            e.printStackTrace();
            return;
        }

        ClientProductAvailabilityDAO clientProductAvailabilityDAO = new ClientProductAvailabilityDAO();

        // Unlike the attribute, relation and contact sync objects, a record that is not deleted is
        // only inserted, with no update tried first. A guid that is already stored is therefore
        // never updated by this path.
        if (isDeleted(jsonObject))
        {
            clientProductAvailabilityDAO.deleteSyncObject(database, clientProductAvailability);
        }
        else
            clientProductAvailabilityDAO.insertSyncObject(database, clientProductAvailability);
    }
}

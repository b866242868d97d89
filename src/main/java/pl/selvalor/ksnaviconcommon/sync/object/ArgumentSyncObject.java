package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.ArgumentDAO;
import pl.selvalor.ksnaviconcommon.model.Argument;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

/**
 * Handles synchronization of {@link Argument} class.
 */
public class ArgumentSyncObject extends SyncObject<Argument>
{
    // Column definitions
    public static final String NAME = "Name";

    @Override
    public void saveDownloadedChanges(SQLiteDatabase dbConnection, JSONObject jsonObject) {
        // Convert download jsonObject to proper data object
        Argument argument = new Argument();
        try
        {
            // Only UpdatedAt is read. There is no CreatedAt and no __syncError check, so a
            // download never marks an argument as a local change.
            Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "UpdatedAt"));

            argument.setActive(jsonObject.optBoolean("IsActive"));
            argument.setGuid(JsonHelper.getString(jsonObject, "Guid"));
            // A missing Id reads as 0.
            argument.setId(jsonObject.optInt("Id"));
            argument.setName(JsonHelper.getString(jsonObject, NAME));
            argument.setUpdatedAt(updatedAt);
            // Current device date is used as object synchronizedAt date.
            argument.setSynchronizedAt(DateTimeHelper.getCurrentDate());
        } catch (JSONException e) {
            e.printStackTrace();
            if(!this.isDeleted(jsonObject))
            {
                return;
            }
        }

        // Delete or update object
        ArgumentDAO argumentDAO = new ArgumentDAO();
        // Deletion is decided from the raw JSON, even if parsing failed.
        if(this.isDeleted(jsonObject))
        {
            argumentDAO.deleteSyncObject(dbConnection, argument);
        }
        else
        {
            // Update or insert record in database
            if(!argumentDAO.updateSyncObject(dbConnection, argument))
            {
                argumentDAO.insertSyncObject(dbConnection, argument);
            }
        }
    }

    /**
     * This returns null rather than an empty array, so callers must handle null.
     */
    @Override
    public JSONArray getChanges()
    {
        // Changes of Arguments are not uploaded.
        return null;
    }

    /**
     * Intentionally empty, because getChanges never uploads arguments.
     */
    @Override
    public void updateSynchronizedObjects(SQLiteDatabase dbConnection)
    {
        // Arguments are not uploaded, so there is nothing to mark as synchronized.
    }
}

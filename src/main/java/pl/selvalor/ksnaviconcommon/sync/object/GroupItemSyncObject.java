/*
 * Stores downloaded group-item records in the local database through GroupItemDAO; nothing is
 * uploaded for this type. saveDownloadedChanges builds a fresh GroupItem from each JSON record
 * without looking at any stored copy, stamps it with the current time as its synchronization time,
 * then deletes it or tries an update and falls back to insert. getChanges returns null and
 * updateSynchronizedObjects does nothing.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.GroupItemDAO;
import pl.selvalor.ksnaviconcommon.model.GroupItem;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class GroupItemSyncObject extends SyncObject<GroupItem>
{
    public static final String AMOUNT = "Amount";
    public static final String CUSTOMER_GUID = "CustomerGuid";
    public static final String GROUP_CHILD_GUID = "GroupChildGuid";
    public static final String GROUP_GUID = "GroupGuid";
    public static final String ITEM_GUID = "ItemGuid";
    public static final String PERSON_GUID = "PersonGuid";

    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject jsonObject)
    {
        GroupItem groupItem = new GroupItem();
        try
        {
            Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "CreatedAt"));
            Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "UpdatedAt"));

            // optBoolean and optInt give false and 0 when IsActive, Amount or Id are absent, so a
            // partial record still saves.
            groupItem.setActive(jsonObject.optBoolean("IsActive"));
            groupItem.setAmount(jsonObject.optInt(AMOUNT));
            groupItem.setCreatedAt(createdAt);
            groupItem.setCustomerGuid(JsonHelper.getString(jsonObject, CUSTOMER_GUID));
            groupItem.setItemGuid(JsonHelper.getString(jsonObject, ITEM_GUID));
            groupItem.setGroupChildGuid(JsonHelper.getString(jsonObject, GROUP_CHILD_GUID));
            groupItem.setGroupGuid(JsonHelper.getString(jsonObject, GROUP_GUID));
            groupItem.setGuid(JsonHelper.getString(jsonObject, "Guid"));
            groupItem.setId(jsonObject.optInt("Id"));
            groupItem.setPersonGuid(JsonHelper.getString(jsonObject, PERSON_GUID));
            groupItem.setUpdatedAt(updatedAt);
            // The synchronization time is the moment of download, not a value from the server.
            groupItem.setSynchronizedAt(DateTimeHelper.getCurrentDate());
        } catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }

        GroupItemDAO groupItemDAO = new GroupItemDAO();

        if (isDeleted(jsonObject))
        {
            groupItemDAO.deleteSyncObject(db, groupItem);
        } else
        {
            // Here the DAO reports success as a boolean, so false means no row was updated and the
            // item is inserted.
            if (!groupItemDAO.updateSyncObject(db, groupItem))
            {
                groupItemDAO.insertSyncObject(db, groupItem);
            }
        }
    }

    public JSONArray getChanges()
    {
        // Returns null rather than an empty array, since this type has nothing to upload.
        return null;
    }

    public void updateSynchronizedObjects(SQLiteDatabase db){}
}

/*
 * Stores downloaded group records in the local database through GroupDAO; this type is never
 * uploaded. saveDownloadedChanges builds a new Group from each JSON record, with no look at any
 * stored copy or local edits, so the download always overwrites the row. It stamps the current
 * time as the synchronization time, then deletes the record when flagged, or updates it and
 * inserts it if the update reports failure. getChanges returns null and updateSynchronizedObjects
 * does nothing.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.GroupDAO;
import pl.selvalor.ksnaviconcommon.model.Group;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class GroupSyncObject extends SyncObject<Group>
{
    public static final String CENTRAL_GUIDELINES = "CentralGuidelines";
    public static final String CUSTOMER_OFFICE_GUID = "CustomerOfficeGuid";
    /**
     * The JSON key is "TypeGuid", not "GroupTypeGuid", although the value is stored through
     * setGroupTypeGuid.
     */
    public static final String GROUP_TYPE_GUID = "TypeGuid";
    public static final String IS_CENTRAL = "IsCentral";
    public static final String IS_FROZEN = "IsFrozen";
    public static final String IS_MANAGER_STANDARD_ORDER_ALLOWED = "IsManagerStandardOrderAllowed";
    public static final String IS_NET_ORDER_MANAGER_REQUIRED = "IsNetOrderManagerRequired";
    public static final String IS_PUBLIC = "IsPublic";
    public static final String IS_PUBLISHED = "IsPublished";
    public static final String IS_SALES_NETWORK_ENABLED = "IsSalesNetworkEnabled";
    public static final String IS_SALES_REPRESENTATIVE_STANDARD_ORDER_ALLOWED = "IsSalesRepresentativeStandardOrderAllowed";
    public static final String IS_SYSTEM = "IsSystem";
    public static final String NAME = "Name";
    public static final String OBJECT_TYPE_GUID = "ObjectTypeGuid";
    public static final String PUBLICATION_TIME = "PublicationTime";
    public static final String QUANTITY = "Quantity";
    public static final String RESPONSIBLE_POSITION_GUID = "ResponsiblePositionGuid";
    public static final String STATUS_GUID = "StatusGuid";

    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject jsonObject)
    {
        Group group = new Group();
        try
        {
            Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "CreatedAt"));
            Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "UpdatedAt"));
            // The publication time is parsed the same way as the creation and update timestamps.
            Date publicationTime = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, PUBLICATION_TIME));

            // Every flag read with optBoolean becomes false when its key is absent, so a missing
            // flag cannot be told apart from an explicit false.
            group.setActive(jsonObject.optBoolean("IsActive"));
            group.setCentral(jsonObject.optBoolean(IS_CENTRAL));
            group.setCentralGuidelines(JsonHelper.getString(jsonObject, CENTRAL_GUIDELINES));
            group.setCreatedAt(createdAt);
            group.setFrozen(jsonObject.optBoolean(IS_FROZEN));
            group.setGroupTypeGuid(JsonHelper.getString(jsonObject, GROUP_TYPE_GUID));
            group.setGuid(JsonHelper.getString(jsonObject, "Guid"));
            group.setId(jsonObject.optInt("Id"));
            group.setManagerStandardOrderAllowed(jsonObject.optBoolean(IS_MANAGER_STANDARD_ORDER_ALLOWED));
            group.setName(JsonHelper.getString(jsonObject, NAME));
            group.setNetOrderManagerRequired(jsonObject.optBoolean(IS_NET_ORDER_MANAGER_REQUIRED));
            group.setObjectTypeGuid(JsonHelper.getString(jsonObject, OBJECT_TYPE_GUID));
            group.setPublic(jsonObject.optBoolean(IS_PUBLIC));
            group.setPublicationTime(publicationTime);
            group.setPublished(jsonObject.optBoolean(IS_PUBLISHED));
            // A missing Quantity becomes 0.
            group.setQuantity(jsonObject.optInt(QUANTITY));
            group.setResponsiblePositionGuid(JsonHelper.getString(jsonObject, RESPONSIBLE_POSITION_GUID));
            group.setSalesNetworkEnabled(jsonObject.optBoolean(IS_SALES_NETWORK_ENABLED));
            group.setSalesRepresentativeStandardOrderAllowed(jsonObject.optBoolean(IS_SALES_REPRESENTATIVE_STANDARD_ORDER_ALLOWED));
            group.setStatusGuid(JsonHelper.getString(jsonObject, STATUS_GUID));
            group.setSystem(jsonObject.optBoolean(IS_SYSTEM));
            group.setUpdatedAt(updatedAt);
            group.setCustomerOfficeGuid(JsonHelper.getString(jsonObject, CUSTOMER_OFFICE_GUID));
            // The synchronization time is the moment of download, not a value from the server.
            group.setSynchronizedAt(DateTimeHelper.getCurrentDate());
        } catch (JSONException e)
        {
            // On a JSON error the method returns before any database write.
            e.printStackTrace();
            return;
        }

        GroupDAO groupDAO = new GroupDAO();

        // The delete decision is based on the raw JSON, not on the parsed IsActive flag.
        if (isDeleted(jsonObject))
        {
            groupDAO.deleteSyncObject(db, group);
        } else
        {
            // False means the update did not succeed, so the group is inserted instead.
            if (!groupDAO.updateSyncObject(db, group))
            {
                groupDAO.insertSyncObject(db, group);
            }
        }
    }

    public JSONArray getChanges()
    {
        // Null, not an empty array, is returned because groups have nothing to upload.
        return null;
    }

    /**
     * Left empty because no group rows are ever marked for upload.
     */
    public void updateSynchronizedObjects(SQLiteDatabase db){}
}

/*
 * Moves alert records between server JSON and the local database through AlertDAO.
 * saveDownloadedChanges parses four timestamps, fills an Alert including its Id, and flags it as a
 * local update for the error codes UNKNOWN_ERROR and INVALID_DATA_AGAIN. It then deletes the
 * alert, or updates it and inserts it when the update reports failure. getChanges uploads each
 * modified alert with its alert and read dates converted by getFormattedUnixDate.
 * updateSynchronizedObjects resets localUpdate to 0 and refreshes synchronizedAt on every row
 * where localUpdate is 1.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.AlertDAO;
import pl.selvalor.ksnaviconcommon.model.Alert;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.sync.SyncObjectType;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

/**
 * Handles synchronization of {@link Alert} class.
 */
public class AlertSyncObject extends SyncObject<Alert>
{
    // Column definitions
    public static final String ALERT_DATE = "AlertDate";
    public static final String ALERT_READ_DATE = "AlertReadDate";
    public static final String MESSAGE = "Message";
    public static final String PRIORITY_GUID = "PriorityGuid";
    public static final String SENDER_NAME = "SenderName";
    public static final String SUBJECT = "Subject";
    public static final String TYPE_GUID = "TypeGuid";
    public static final String CUSTOMER_GUID = "CustomerGuid";
    public static final String POSITION_GUID = "PositionGuid";
    public static final String ALERT_DEFINITION_GUID = "AlertDefinitionGuid";
    public static final String PERIOD_DEFINITION_GUID = "PeriodDefinitionGuid";
    public static final String COMPANY_GUID = "CompanyGuid";

    @Override
    public void saveDownloadedChanges(SQLiteDatabase dbConnection, JSONObject jsonObject)
    {
        // Convert download jsonObject to proper data object
        Alert alert = new Alert();
        try
        {
            // All four dates are parsed before any setter runs, so a failure here leaves the alert
            // with no fields set, and it is then not saved.
            Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "CreatedAt"));
            Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "UpdatedAt"));
            Date alertDate = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, ALERT_DATE));
            Date alertReadDate = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, ALERT_READ_DATE));
            
            alert.setCreatedAt(createdAt);
            alert.setUpdatedAt(updatedAt);
            alert.setAlertDate(alertDate);
            alert.setAlertReadDate(alertReadDate);
            // optBoolean gives false when IsActive is missing or not a boolean, so such an alert
            // is stored as inactive.
            alert.setActive(jsonObject.optBoolean("IsActive"));
            alert.setGuid(JsonHelper.getString(jsonObject, "Guid"));
            alert.setMessage(JsonHelper.getString(jsonObject, MESSAGE));
            alert.setPriorityGuid(JsonHelper.getString(jsonObject, PRIORITY_GUID));
            alert.setSenderName(JsonHelper.getString(jsonObject, SENDER_NAME));
            alert.setSubject(JsonHelper.getString(jsonObject, SUBJECT));
            alert.setTypeGuid(JsonHelper.getString(jsonObject, TYPE_GUID));
            alert.setCustomerGuid(JsonHelper.getString(jsonObject, CUSTOMER_GUID));
            alert.setPositionGuid(JsonHelper.getString(jsonObject, POSITION_GUID));
            alert.setAlertDefinitionGuid(JsonHelper.getString(jsonObject, ALERT_DEFINITION_GUID));
            alert.setPeriodDefinitionGuid(JsonHelper.getString(jsonObject, PERIOD_DEFINITION_GUID));
            alert.setCompanyGuid(JsonHelper.getString(jsonObject, COMPANY_GUID));
            // optInt gives 0 when Id is missing or not numeric, so such an alert is stored with id
            // 0.
            alert.setId(jsonObject.optInt("Id"));
            // Current device date is used as object synchronizedAt date.
            alert.setSynchronizedAt(DateTimeHelper.getCurrentDate());

            // Check if download result contains some additional data
            JSONObject syncError = jsonObject.optJSONObject("__syncError");
            // Without a __syncError object, the local-update flag keeps the value the new Alert
            // had.
            if(syncError!=null)
            {
                // getString throws when errorCode is absent; the catch below then drops the whole
                // alert.
                String errorCode = syncError.getString("errorCode");
                // Only these two codes set the flag; any other errorCode leaves the alert saved as
                // received.
                if (errorCode.equals("UNKNOWN_ERROR") || errorCode.equals("INVALID_DATA_AGAIN"))
                {
                    // Mark as local update
                    alert.setLocalUpdate(true);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }

        // Delete or update object
        AlertDAO alertDAO = new AlertDAO();
        if(this.isDeleted(jsonObject))
        {
            alertDAO.deleteSyncObject(dbConnection, alert);
        }
        else
        {
            // Update or insert record in database
            if(!alertDAO.updateSyncObject(dbConnection, alert))
            {
                // Here updateSyncObject reports a boolean; false means no stored row was updated,
                // so the alert is inserted as new.
                alertDAO.insertSyncObject(dbConnection, alert);
            }
        }
    }

    @Override
    public JSONArray getChanges() throws JSONException
    {
        // Prepare array of modified objects
        JSONArray modifiedArray = new JSONArray();

        // Get alerts which need synchronization
        AlertDAO alertDAO = new AlertDAO();
        // The loop below needs a list from the DAO, even an empty one; this method has no null
        // check before iterating.
        ArrayList<Alert> modifiedObjects = alertDAO.getModifiedObjectList();

        for (Alert alert : modifiedObjects)
        {
            JSONObject jsonObject = getPreparedJsonObject(SyncObjectType.ALERT, alert);
            // Both dates pass through getFormattedUnixDate, while the download path parses them
            // with NaviconWebserviceHelper.parseStringToDate.
            jsonObject.put(ALERT_DATE, getFormattedUnixDate(alert.getAlertDate()));
            jsonObject.put(ALERT_READ_DATE, getFormattedUnixDate(alert.getAlertReadDate()));
            jsonObject.put(MESSAGE, alert.getMessage());
            jsonObject.put(PRIORITY_GUID, alert.getPriorityGuid());
            jsonObject.put(SENDER_NAME, alert.getSenderName());
            jsonObject.put(SUBJECT, alert.getSubject());
            jsonObject.put(TYPE_GUID, alert.getTypeGuid());
            jsonObject.put(CUSTOMER_GUID, alert.getCustomerGuid());
            jsonObject.put(POSITION_GUID, alert.getPositionGuid());
            jsonObject.put(ALERT_DEFINITION_GUID, alert.getAlertDefinitionGuid());
            jsonObject.put(PERIOD_DEFINITION_GUID, alert.getPeriodDefinitionGuid());
            // IsActive, Id and the created and updated dates are not put here; anything sent for
            // them comes from getPreparedJsonObject.
            jsonObject.put(COMPANY_GUID, alert.getCompanyGuid());


            modifiedArray.put(jsonObject);
        }

        // Return prepared array
        return modifiedArray;
    }

    @Override
    public void updateSynchronizedObjects(SQLiteDatabase dbConnection)
    {
        // Mark all modified objects from current synchronization as regular synchronized objects
        ContentValues values = new ContentValues();
        // The filter "localUpdate = 1" also matches alerts that saveDownloadedChanges flagged
        // after a sync error, so these are reset together with locally changed rows.
        values.put("localUpdate", 0);
        // All matched rows get the same synchronizedAt, formatted as a string from the current
        // device date.
        values.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()));
        AlertDAO alertDAO = new AlertDAO();
        alertDAO.updateSyncObjects(dbConnection, values, "localUpdate = 1");
    }
}

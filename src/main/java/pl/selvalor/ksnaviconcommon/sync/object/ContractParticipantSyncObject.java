/*
 * Moves contract participant rows between the server's JSON sync payload and the local SQLite
 * store through ContractParticipantDAO. saveDownloadedChanges maps one downloaded JSON object onto
 * a new model and then deletes, updates or inserts it. getChanges turns the DAO's modified list
 * into upload objects typed DefaultScope.ContractParticipant. updateSynchronizedObjects clears the
 * localUpdate flag on every flagged row and stamps its synchronizedAt. The key constants name the
 * JSON fields in both directions.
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
import pl.selvalor.ksnaviconcommon.dao.ContractParticipantDAO;
import pl.selvalor.ksnaviconcommon.model.ContractParticipant;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class ContractParticipantSyncObject extends SyncObject<ContractParticipant> {
    /**
     * Key names shared by the download reader and the upload writer, so a renamed server field
     * needs changing only here.
     */
    public static final String ACCEPTANCE_DATE_TIME = "AcceptanceDateTime";
    public static final String CONTACT_PHONE_NUMBER = "ContactPhoneNumber";
    public static final String CONTRACT_GUID = "ContractGuid";
    public static final String CONTRACT_ACTION_GUID = "ContractActionGuid";
    public static final String CONTRACT_PARTICIPANT_NAME = "Name";
    public static final String EDIT_MODE = "EditMode";
    public static final String IS_CONTACT_NEED = "IsContactNeed";
    public static final String IS_SEND_NEED = "IsSendNeed";
    public static final String MAIN_CUSTOMER_GUID = "MainCustomerGuid";
    public static final String NIP = "NIP";
    public static final String RESIGNATION_DATE_TIME = "ResignationDateTime";
    public static final String STATUS = "Status";
    public static final String PARTICIPANT_TYPE = "ParticipantType";


    @Override
    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject object) {
        ContractParticipant obj = new ContractParticipant();

        // All reads share this try. A JSONException from any of them, including a __syncError
        // object without errorCode, prints the trace and returns before the database is touched.
        try {
            Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(object, "CreatedAt"));
            Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(object, "UpdatedAt"));
            Date acceptanceDate = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(object, ACCEPTANCE_DATE_TIME));
            Date resignationDate = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(object, RESIGNATION_DATE_TIME));

            obj.setAcceptanceDateTime(acceptanceDate);
            // optBoolean yields false when IsActive is absent or not a boolean, so a missing flag
            // reads as inactive instead of aborting the save.
            obj.setActive(object.optBoolean("IsActive"));
            obj.setCreatedAt(createdAt);
            obj.setContactPhoneNumber(JsonHelper.getString(object, CONTACT_PHONE_NUMBER));
            obj.setContractActionGuid(JsonHelper.getString(object , CONTRACT_ACTION_GUID));
            obj.setContractGuid(JsonHelper.getString(object, CONTRACT_GUID));
            obj.setEditMode(JsonHelper.getInt(object, EDIT_MODE));
            obj.setGuid(JsonHelper.getString(object, "Guid"));
            obj.setContactNeed(JsonHelper.getBoolean(object, IS_CONTACT_NEED));
            obj.setSendNeed(JsonHelper.getBoolean(object, IS_SEND_NEED));
            obj.setMainCustomerGuid(JsonHelper.getString(object, MAIN_CUSTOMER_GUID));
            obj.setName(JsonHelper.getString(object, CONTRACT_PARTICIPANT_NAME));
            obj.setNip(JsonHelper.getString(object, NIP));
            obj.setParticipantType(JsonHelper.getInt(object, PARTICIPANT_TYPE));
            obj.setResignationDateTime(resignationDate);
            obj.setStatus(JsonHelper.getInt(object, STATUS));
            // synchronizedAt takes the device clock at download time, not a value from the
            // payload.
            obj.setSynchronizedAt(DateTimeHelper.getCurrentDate());
            obj.setUpdatedAt(updatedAt);

            /* Local update flag */
            JSONObject syncError = object.optJSONObject("__syncError");

            // Only UNKNOWN_ERROR and INVALID_DATA_AGAIN set localUpdate, and rows flagged this way
            // match the localUpdate = 1 filter of updateSynchronizedObjects. Any other code, or no
            // __syncError at all, leaves the flag as the new model was built.
            if (syncError != null) {
                String errorCode = syncError.getString("errorCode");
                if (errorCode.equals("UNKNOWN_ERROR") || errorCode.equals("INVALID_DATA_AGAIN")) {
                    obj.setLocalUpdate(true);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        ContractParticipantDAO dao = new ContractParticipantDAO();

        // A deleted row is handed to deleteSyncObject and the method returns, so no update or
        // insert follows.
        if (isDeleted(object)) {
            dao.deleteSyncObject(db, obj);
            return;
        }

        // An update returning 0L is followed by an insert. Any other result leaves the update as
        // the only write.
        if (dao.updateSyncObject(db, obj) == 0L) {
            dao.insertSyncObject(db, obj);
        }
    }

    @Override
    public JSONArray getChanges() throws JSONException {
        JSONArray array = new JSONArray();
        ContractParticipantDAO dao = new ContractParticipantDAO();

        ArrayList<ContractParticipant> modifiedObjects = dao.getModifiedObjectList();

        // A null list and an empty one both yield an empty array.
        if (modifiedObjects == null) {
            return new JSONArray();
        }

        for (ContractParticipant obj : modifiedObjects) {
            JSONObject jsonObj = getPreparedJsonObject("DefaultScope.ContractParticipant", obj);
            jsonObj.put(ACCEPTANCE_DATE_TIME, getFormattedUnixDate(obj.getAcceptanceDateTime()));
            // JSONObject.put with a null value removes the key, so a participant without a phone
            // number is sent with no ContactPhoneNumber key. The same holds for the other string
            // fields.
            jsonObj.put(CONTACT_PHONE_NUMBER, obj.getContactPhoneNumber());
            jsonObj.put(CONTRACT_GUID, obj.getContractGuid());
            jsonObj.put(CONTRACT_ACTION_GUID, obj.getContractActionGuid());
            jsonObj.put(CONTRACT_PARTICIPANT_NAME, obj.getName());
            jsonObj.put(EDIT_MODE, obj.getEditMode());
            jsonObj.put(IS_CONTACT_NEED, obj.isContactNeed());
            jsonObj.put(IS_SEND_NEED, obj.isSendNeed());
            jsonObj.put(MAIN_CUSTOMER_GUID, obj.getMainCustomerGuid());
            jsonObj.put(NIP, obj.getNip());
            jsonObj.put(RESIGNATION_DATE_TIME, getFormattedUnixDate(obj.getResignationDateTime()));
            jsonObj.put(STATUS, obj.getStatus());

            array.put(jsonObj);
        }

        return array;
    }

    @Override
    public void updateSynchronizedObjects(SQLiteDatabase db) {
        // One update covers every row with localUpdate = 1: the flag becomes 0 and synchronizedAt
        // becomes the current time, formatted as a string by DateTimeHelper.
        ContentValues values = new ContentValues();
        values.put("localUpdate", 0);
        values.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()));

        ContractParticipantDAO dao = new ContractParticipantDAO();
        dao.updateSyncObjects(db, values, "localUpdate = 1");
    }
}

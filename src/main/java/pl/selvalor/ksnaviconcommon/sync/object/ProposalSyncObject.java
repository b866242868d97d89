/*
 * Converts proposals between server JSON and the local database in both directions.
 * saveDownloadedChanges turns one downloaded change into a Proposal and deletes, updates or
 * inserts it through ProposalDAO. getChanges serialises the rows the DAO reports as modified.
 * updateSynchronizedObjects then clears the localUpdate flag on every flagged row and stamps
 * synchronizedAt. The key constants serve both directions, so renaming one changes both the parsed
 * field and the sent field.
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
import pl.selvalor.ksnaviconcommon.dao.ProposalDAO;
import pl.selvalor.ksnaviconcommon.model.Proposal;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class ProposalSyncObject extends SyncObject<Proposal> {

    /**
     * Key names shared by the download parse and the upload payload. CreatedAt, UpdatedAt, Guid,
     * Id, IsActive and CreatedByGuid are read with literal keys instead.
     */
    public static final String STATUS_CHANGE_AT      = "StatusChangeAt";
    public static final String OBJECT_GUID           = "ObjectGuid";
    public static final String OBJECT_TYPE_GUID      = "ObjectTypeGuid";
    public static final String PARENT_GUID           = "ParentGuid";
    public static final String REASON_FOR_REJECTION  = "ReasonForRejection";
    public static final String STATUS_GUID           = "StatusGuid";
    public static final String SERIALIZED_OBJECT     = "SerializedObject";
    public static final String TYPE_OF_OPERATION_GUID = "TypeOfOperationGuid";

    /**
     * A missing IsActive reads as false and a missing Id as 0, through optBoolean and optInt.
     * synchronizedAt is set from DateTimeHelper.getCurrentDate() when the change is parsed.
     */
    @Override
    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject changeObject) {
        Proposal proposal = new Proposal();
        try {
            // Parse String do Date
            Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changeObject,
                    "CreatedAt"));
            Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changeObject,
                    "UpdatedAt"));
            Date statusChangedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changeObject,
                    STATUS_CHANGE_AT));

            proposal.setActive(changeObject.optBoolean("IsActive"));
            proposal.setCreatedAt(createdAt);
            proposal.setCreatedByGuid((JsonHelper.getString(changeObject, "CreatedByGuid")));
            proposal.setGuid((JsonHelper.getString(changeObject, "Guid")));
            proposal.setId(changeObject.optInt("Id"));
            proposal.setObjectGuid((JsonHelper.getString(changeObject, OBJECT_GUID)));
            proposal.setObjectTypeGuid((JsonHelper.getString(changeObject, OBJECT_TYPE_GUID)));
            proposal.setParentGuid((JsonHelper.getString(changeObject, PARENT_GUID)));
            proposal.setReasonForRejection((JsonHelper.getString(changeObject, REASON_FOR_REJECTION)));
            proposal.setStatusChangedAt(statusChangedAt);
            proposal.setStatusGuid((JsonHelper.getString(changeObject, STATUS_GUID)));
            proposal.setTypeOfOperationGuid((JsonHelper.getString(changeObject, TYPE_OF_OPERATION_GUID)));
            proposal.setUpdatedAt(updatedAt);
            proposal.setSynchronizedAt(DateTimeHelper.getCurrentDate());

            // Keep the proposal marked for upload when the server reports a retryable error
            JSONObject syncError = changeObject.optJSONObject("__syncError");
            // Without a __syncError object, localUpdate keeps whatever value a new Proposal starts
            // with. With one, only the two listed codes set it to true, and any other code leaves
            // it as it was.
            if (syncError != null) {
                // getString throws JSONException when errorCode is absent. The catch below
                // logs it, and the proposal is not saved.
                String errorCode = syncError.getString("errorCode");
                if (errorCode.equals("UNKNOWN_ERROR") || errorCode.equals("INVALID_DATA_AGAIN")) {
                    proposal.setLocalUpdate(true);
                }
            }

        } catch (JSONException e) {
            // The partly filled proposal is not written below.
            e.printStackTrace();
            return;
        }
        ProposalDAO proposalDAO = new ProposalDAO();
        if (isDeleted(changeObject)) {
            proposalDAO.deleteSyncObject(db, proposal);
        } else {
            // Update is tried first, and only a false result falls through to insertSyncObject, so
            // one change produces at most one insert.
            boolean isUpdate = proposalDAO.updateSyncObject(db, proposal);
            if (isUpdate == false) {
                proposalDAO.insertSyncObject(db, proposal);
            }
        }

    }

    /**
     * Each modified proposal becomes one JSON object: getPreparedJsonObject supplies the starting
     * object for scope "DefaultScope.Proposal", and the proposal-specific keys are added to it. A
     * JSONException from put is not caught and reaches the caller.
     */
    @Override
    public JSONArray getChanges() throws JSONException {
        JSONArray changesJsonArray = new JSONArray();

        ProposalDAO proposalDAO = new ProposalDAO();
        ArrayList<Proposal> propolsalList = proposalDAO.getModifiedObjectList();
        // A null list yields an empty array, so this method returns an array or throws, and never
        // returns null.
        if (propolsalList == null) {
            return new JSONArray();
        }
        for (Proposal proposal : propolsalList) {
            JSONObject jsonObject = getPreparedJsonObject("DefaultScope.Proposal", proposal);

            // Outgoing dates go through the inherited getFormattedUnixDate, while downloads parse
            // them with NaviconWebserviceHelper.parseStringToDate.
            jsonObject.put(STATUS_CHANGE_AT, getFormattedUnixDate(proposal.getStatusChangedAt()));
            jsonObject.put(OBJECT_GUID, proposal.getObjectGuid());
            jsonObject.put(OBJECT_TYPE_GUID, proposal.getObjectTypeGuid());
            jsonObject.put(PARENT_GUID, proposal.getParentGuid());
            jsonObject.put(REASON_FOR_REJECTION, proposal.getReasonForRejection());
            jsonObject.put(STATUS_GUID, proposal.getStatusGuid());
            jsonObject.put(TYPE_OF_OPERATION_GUID, proposal.getTypeOfOperationGuid());

            changesJsonArray.put(jsonObject);

        }
        return changesJsonArray;
    }

    /**
     * The WHERE clause matches every row flagged localUpdate = 1, not only the rows getChanges
     * returned. Calling this before the upload succeeds would clear the flags, and those proposals
     * would not be sent again.
     */
    @Override
    public void updateSynchronizedObjects(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("localUpdate", 0);
        // The date is stored as a string because ContentValues has no Date overload.
        cv.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper
                .getCurrentDate()));
        ProposalDAO proposalDAO = new ProposalDAO();
        proposalDAO.updateSyncObjects(db, cv, "localUpdate = 1");
    }

}

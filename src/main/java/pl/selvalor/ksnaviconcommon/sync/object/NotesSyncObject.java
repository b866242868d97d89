/*
 * Synchronizes notes in both directions. saveDownloadedChanges maps one server JSON note onto a
 * Note, flags it as locally changed when the server reports certain sync errors, then deletes,
 * updates or inserts it. getChanges serializes every note that NotesDAO lists as modified, but
 * returns an empty array when ApplicationVersionSwitch.isSynchronizeNotest() is false.
 * updateSynchronizedObjects then resets localUpdate to 0 and stamps synchronizedAt on every row
 * that has localUpdate = 1, not only on the rows that getChanges returned.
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
import pl.selvalor.ksnaviconcommon.ApplicationVersionSwitch;
import pl.selvalor.ksnaviconcommon.dao.NotesDAO;
import pl.selvalor.ksnaviconcommon.model.Note;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class NotesSyncObject extends SyncObject<Note> {

    /**
     * JSON keys shared by the download and upload mappings; CUSTOMER_GUID is the only public one.
     */
    private static final String NOTE = "Note";
    private static final String REMINDER_DATE = "ReminderDate";
    private static final String IS_SENT_NOTE_TO_PHARMACY = "IsSentNoteToPharmacy";
    private static final String TYPE = "Type";
    private static final String OWNER_GUID = "OwnerGuid";
    public static final String CUSTOMER_GUID = "CustomerGuid";
    private static final String READ_DATE_TIME = "ReadDateTime";
    private static final String POSITION_GUID = "PositionGuid";
    private static final String COMPANY_GUID = "CompanyGuid";

    /**
     * The Note is created outside the try; a note that fails to parse is neither deleted nor
     * saved below.
     */
    @Override
    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject object) {
        Note note = new Note();
        try {
            Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(object, "CreatedAt"));
            Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(object, "UpdatedAt"));
            // ReadDateTime and ReminderDate go through the same date parser as the audit
            // timestamps.
            Date readDate = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(object, READ_DATE_TIME));
            Date reminderDate = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(object, REMINDER_DATE));

            note.setCompanyGuid(JsonHelper.getString(object, COMPANY_GUID));
            note.setCustomerGuid(JsonHelper.getString(object, CUSTOMER_GUID));
            note.setNote(JsonHelper.getString(object, NOTE));
            note.setOwnerGuid(JsonHelper.getString(object, OWNER_GUID));
            note.setPositionGuid(JsonHelper.getString(object, POSITION_GUID));
            note.setReminderDate(reminderDate);
            note.setReadDateTime(readDate);
            note.setSentNoteToPharmacy(object.optBoolean(IS_SENT_NOTE_TO_PHARMACY));
            // Unlike the opt* calls, getInt throws JSONException when "Type" is missing or not
            // numeric, which sends the note to the catch and skips it.
            note.setType(object.getInt(TYPE));

            note.setActive(object.optBoolean("IsActive"));
            note.setGuid(JsonHelper.getString(object, "Guid"));
            note.setCreatedAt(createdAt);
            note.setUpdatedAt(updatedAt);
            note.setCreatedByGuid(JsonHelper.getString(object, "CreatedByGuid"));
            note.setUpdatedByGuid(JsonHelper.getString(object, "UpdatedByGuid"));

            // optInt sets Id to 0 when the key is absent.
            note.setId(object.optInt("Id"));

            // a failed upload is marked as changed locally, so it is sent again
            JSONObject syncError = object.optJSONObject("__syncError");
            if (syncError != null) {
                // getString throws when the sync error carries no errorCode, which also aborts the
                // whole note.
                String errorCode = syncError.getString("errorCode");
                // Only these two codes set localUpdate; any other code leaves the note's flag at
                // its default.
                if (errorCode.equals("UNKNOWN_ERROR") || errorCode.equals("INVALID_DATA_AGAIN")) {
                    note.setLocalUpdate(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        NotesDAO notesDAO = new NotesDAO();
        if (isDeleted(object)) {
            notesDAO.deleteSyncObject(db, note);
        } else {
            // Here updateSyncObject returns a count, and the insert runs only when zero rows were
            // updated.
            if (notesDAO.updateSyncObject(db, note) == 0) {
                notesDAO.insertSyncObject(db, note);
            }

        }
    }

    @Override
    public JSONArray getChanges() throws JSONException {
        JSONArray array = new JSONArray();

        NotesDAO notesDAO = new NotesDAO();
        ArrayList<Note> objectList = notesDAO.getModifiedObjectList();

        // A null list from the DAO becomes an empty array, so callers never receive null from this
        // method.
        if (objectList == null) {
            return new JSONArray();
        }

        for (Note note : objectList) {
            // The inherited getPreparedJsonObject builds the base object for the scope
            // "DefaultScope.Notes", and the note-specific fields are added on top of it.
            JSONObject noteJSON = this.getPreparedJsonObject("DefaultScope.Notes", note);
            noteJSON.put(COMPANY_GUID, note.getCompanyGuid());
            noteJSON.put(CUSTOMER_GUID, note.getCustomerGuid());
            noteJSON.put(NOTE, note.getNote());
            noteJSON.put(OWNER_GUID, note.getOwnerGuid());
            noteJSON.put(POSITION_GUID, note.getPositionGuid());
            // Reminder and read dates are sent through the inherited getFormattedUnixDate rather
            // than as Date objects.
            noteJSON.put(REMINDER_DATE, getFormattedUnixDate(note.getReminderDate()));
            noteJSON.put(READ_DATE_TIME, getFormattedUnixDate(note.getReadDateTime()));
            noteJSON.put(IS_SENT_NOTE_TO_PHARMACY, note.isSentNoteToPharmacy());
            noteJSON.put(TYPE, note.getType());

            array.put(noteJSON);
        }
        // The switch is read only after the loop; when it is off, an empty array is returned no
        // matter how many notes were modified.
        if (!ApplicationVersionSwitch.isSynchronizeNotest()) {
            return new JSONArray();
        } else {
            return array;
        }
    }

    @Override
    public void updateSynchronizedObjects(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        // Clearing localUpdate takes these notes out of the modified set, including notes flagged
        // by a sync error during download.
        values.put("localUpdate", 0);
        // synchronizedAt is stored as the string form of the current device time.
        values.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()));

        // The where clause matches all flagged rows, including any flagged after getChanges built
        // its array.
        new NotesDAO().updateSyncObjects(db, values, "localUpdate = 1");

    }
}

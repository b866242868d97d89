/*
 * Stores downloaded dictionary entries in the local database and sends nothing back.
 * saveDownloadedChanges builds a DictionaryData from one JSON object and deletes, updates or
 * inserts it through DictionaryDataDAO. getChanges returns null and updateSynchronizedObjects does
 * nothing.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;

public class DictionaryDataSyncObject extends SyncObject<DictionaryData> {

    /**
     * The entry text is read from "EntryDescription" and the position from "Order".
     */
    public static final String DICTIONARY_ENTRY = "EntryDescription";
    public static final String DICTIONARY_ENTRY_ABBREVIATION = "EntryAbbreviation";
    public static final String DICTIONARY_ENTRY_CODE = "EntryCode";
    public static final String DICTIONARY_GUID = "DictionaryGuid";
    public static final String IS_DEFAULT = "IsDefault";
    public static final String POSITION = "Order";

    /**
     * zapisuje obiekt utworzony z danych w formacie JSON
     *
     * @param db
     * @param content
     */
    @Override
    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject content) {

        // utworz obiekt danych slownika
        DictionaryData dictionaryData = new DictionaryData();

        try {

            // Any JSONException while reading a field abandons this entry: the trace is printed
            // and nothing is written. A missing IsActive or IsDefault falls back to false, and a
            // missing Id or Order falls back to 0, through optBoolean and optInt.
            dictionaryData.setDictionaryEntry(JsonHelper.getString(content, DICTIONARY_ENTRY));
            dictionaryData.setActive(content.optBoolean("IsActive"));
            dictionaryData.setDefault(content.optBoolean(IS_DEFAULT));
            dictionaryData.setDictionaryEntryAbbreviation(JsonHelper.getString(content, DICTIONARY_ENTRY_ABBREVIATION));
            dictionaryData.setDictionaryEntryCode(JsonHelper.getString(content, DICTIONARY_ENTRY_CODE));
            dictionaryData.setDictionaryGuid(JsonHelper.getString(content, DICTIONARY_GUID));
            dictionaryData.setGuid(JsonHelper.getString(content, "Guid"));
            dictionaryData.setId(content.optInt("Id"));
            dictionaryData.setPosition(content.optInt(POSITION));
            dictionaryData.setSynchronizedAt(DateTimeHelper.getCurrentDate());

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // pdst klasa DAO
        DictionaryDataDAO dao = new DictionaryDataDAO();

        // Deleted entries are removed. Other entries are updated in place, with an insert only
        // when updateSyncObject returns false.
        if (isDeleted(content)) {
            dao.deleteSyncObject(db, dictionaryData);
        } else {
            if (!dao.updateSyncObject(db, dictionaryData)) {
                dao.insertSyncObject(db, dictionaryData);
            }
        }

    }

    /**
     * Returns null, not an empty array, so a caller that reads the result must handle null.
     */
    @Override
    public JSONArray getChanges() {
        // nie potrzebne
        return null;
    }

    /**
     * Empty body: no dictionary entry rows are changed after a sync.
     */
    @Override
    public void updateSynchronizedObjects(SQLiteDatabase db) {
        // nie potrzebne
    }

}

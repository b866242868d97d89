/*
 * Stores downloaded dictionary headers locally and has no upload direction. saveDownloadedChanges
 * reads one JSON object into a Dictionary and deletes, updates or inserts it through
 * DictionaryDAO. getChanges returns null and updateSynchronizedObjects is empty.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.DictionaryDAO;
import pl.selvalor.ksnaviconcommon.model.Dictionary;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;

public class DictionarySyncObject extends SyncObject<Dictionary> {

    public static final String DICTIONARY_TYPE_GUID = "DictionaryTypeGuid";
    public static final String DICTIONARY_DESCRIPTION = "Description";
    public static final String SHORTCUT = "Shortcut";
    public static final String IS_SYSTEM_DICTIONARY = "IsSystemDictionary";
    public static final String IS_USER_VISIBLE = "IsUserVisible";

    /**
     * zapisuje obiekt utworzony z danych w formacie JSON
     *
     * @param db
     * @param content
     */
    @Override
    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject content) {

        // utworz obiekt slownika
        Dictionary dictionary = new Dictionary();

        try {

            // IsActive, IsSystemDictionary and IsUserVisible fall back to false when absent, and
            // Id falls back to 0. For example, a dictionary sent without IsUserVisible is stored
            // as not visible.
            dictionary.setActive(content.optBoolean("IsActive"));
            dictionary.setDictionaryDescription(JsonHelper.getString(content, DICTIONARY_DESCRIPTION));
            dictionary.setDictionaryTypeGuid(JsonHelper.getString(content, DICTIONARY_TYPE_GUID));
            dictionary.setGuid(JsonHelper.getString(content, "Guid"));
            dictionary.setId(content.optInt("Id"));
            dictionary.setShortcut(JsonHelper.getString(content, SHORTCUT));
            dictionary.setSystemDictionary(content.optBoolean(IS_SYSTEM_DICTIONARY));
            dictionary.setUserVisible(content.optBoolean(IS_USER_VISIBLE));
            dictionary.setSynchronizedAt(DateTimeHelper.getCurrentDate());

        } catch (JSONException e) {
            // A JSONException while reading a field drops this dictionary without any database
            // write.
            e.printStackTrace();
            return;
        }

        // pdst klasa DAO
        DictionaryDAO dao = new DictionaryDAO();

        // The dictionary is deleted when the inherited isDeleted says so. Otherwise it is updated,
        // falling back to an insert when the update returns false.
        if (isDeleted(content)) {
            dao.deleteSyncObject(db, dictionary);
        } else {
            if (!dao.updateSyncObject(db, dictionary)) {
                dao.insertSyncObject(db, dictionary);
            }
        }

    }

    /**
     * Callers receive null here, not an empty array.
     */
    @Override
    public JSONArray getChanges() {
        // nie potrzebne
        return null;
    }

    /**
     * Empty body: no dictionary rows are changed after a sync.
     */
    @Override
    public void updateSynchronizedObjects(SQLiteDatabase db) {
        // nie potrzebne
    }

}

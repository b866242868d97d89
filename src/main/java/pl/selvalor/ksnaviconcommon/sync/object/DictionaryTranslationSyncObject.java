/*
 * Stores downloaded dictionary translations in the local database; nothing is uploaded.
 * saveDownloadedChanges logs the raw JSON and reads it into a DictionaryTranslation with parsed
 * created and updated dates. It then deletes, updates or inserts the translation through
 * DictionaryTranslationDAO. getChanges returns null and updateSynchronizedObjects does nothing.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.DictionaryTranslationDAO;
import pl.selvalor.ksnaviconcommon.model.DictionaryTranslation;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class DictionaryTranslationSyncObject extends SyncObject<DictionaryTranslation> {

    public static final String DICTIONARY_DATA_GUID = "DictionaryDataGuid";
    public static final String DICTIONARY_GUID = "DictionaryGuid";
    public static final String MINE = "IsMine";
    /**
     * The source code value is read from the "ZipCode" key, and the mine flag from "IsMine".
     */
    public static final String SOURCE_CODE = "ZipCode";

    /**
     * zapisuje obiekt utworzony z danych w formacie JSON
     *
     * @param db
     * @param content
     */
    @Override
    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject content) {
        // The complete incoming JSON is written to the info log for every translation before any
        // field is read. Records that later fail to parse still appear in the log.
        Log.i("DictionaryTranslationSyncObject", String.format("json: %s", content.toString()));

        // utworz obiekt tlumaczenia slownika
        DictionaryTranslation elementTranslation = new DictionaryTranslation();

        // Both dates are parsed before any field is set. A JSONException from either one leaves
        // the translation unsaved.
        Date createdAt;
        Date updatedAt;
        try {

            createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(content, "CreatedAt"));
            updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(content, "UpdatedAt"));

            elementTranslation.setDictionaryGuid(JsonHelper.getString(content, DICTIONARY_GUID));
            elementTranslation.setDictionaryDataGuid(JsonHelper.getString(content, DICTIONARY_DATA_GUID));
            elementTranslation.setSourceCode(JsonHelper.getString(content, SOURCE_CODE));
            elementTranslation.setGuid(JsonHelper.getString(content, "Guid"));
            // IsActive and IsMine default to false and Id defaults to 0 when missing.
            elementTranslation.setActive(content.optBoolean("IsActive"));
            elementTranslation.setMine(content.optBoolean(MINE));
            elementTranslation.setId(content.optInt("Id"));
            elementTranslation.setSynchronizedAt(DateTimeHelper.getCurrentDate()); // synchronizedAt

            // The parsed dates are applied last, after synchronizedAt, which holds the device time
            // at download rather than a payload value.
            elementTranslation.setCreatedAt(createdAt);
            elementTranslation.setUpdatedAt(updatedAt);

        } catch (JSONException e) {
            // On a JSONException the trace is printed and the method returns, so the DAO is never
            // called for this record.
            e.printStackTrace();
            return;
        }

        // pdst klasa DAO
        DictionaryTranslationDAO dao = new DictionaryTranslationDAO();

        // Deleted translations are removed. Other translations are updated, and inserted only if
        // updateSyncObject returns false.
        if (isDeleted(content)) {
            dao.deleteSyncObject(db, elementTranslation);
        } else {
            if (!dao.updateSyncObject(db, elementTranslation)) {
                dao.insertSyncObject(db, elementTranslation);
            }
        }

    }

    /**
     * Returns null rather than an empty array, so callers must check for it.
     */
    @Override
    public JSONArray getChanges() throws JSONException {
        return null;
    }

    /**
     * Empty body: translation rows are left unchanged after a sync.
     */
    @Override
    public void updateSynchronizedObjects(SQLiteDatabase db) {
    }

}

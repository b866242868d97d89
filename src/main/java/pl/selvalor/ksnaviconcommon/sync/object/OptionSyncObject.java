/*
 * Download-only synchronization of options, each holding name, shortcut, type and value strings
 * plus a guid and id, with no timestamps read. The mapped Option is deleted or upserted through
 * OptionDAO. getChanges returns null and updateSynchronizedObjects does nothing.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.OptionDAO;
import pl.selvalor.ksnaviconcommon.model.Option;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;

public class OptionSyncObject extends SyncObject<Option> {

    /**
     * JSON keys of a downloaded option, each read once in saveDownloadedChanges.
     */
    public final static String NAME = "Name";
    public final static String SHORTCUT = "Shortcut";
    public final static String TYPE = "Type";
    public final static String VALUE = "Value";

    @Override
    public JSONArray getChanges() {
        // Nothing to upload; null is returned instead of an empty array.
        return null;
    }

    @Override
    public void updateSynchronizedObjects(SQLiteDatabase db) {
        // options are never updated locally
    }

    @Override
    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject optionJSON) {

        Option option = new Option();
        try {
            // Unlike the other mappers, this one passes true as the default, so an option with no
            // "IsActive" key is stored active.
            option.setActive(optionJSON.optBoolean("IsActive", true));
            option.setGuid(JsonHelper.getString(optionJSON, "Guid"));
            // A missing or non-numeric "Id" gives 0.
            option.setId(optionJSON.optInt("Id"));
            option.setName(JsonHelper.getString(optionJSON, NAME));
            option.setShortcut(JsonHelper.getString(optionJSON, SHORTCUT));
            option.setType(JsonHelper.getString(optionJSON, TYPE));
            option.setValue(JsonHelper.getString(optionJSON, VALUE));
            option.setSynchronizedAt(DateTimeHelper.getCurrentDate());
        } catch (JSONException e) {
            // Only printed; the option is skipped and the method returns normally.
            e.printStackTrace();
            return;
        }

        OptionDAO optionDAO = new OptionDAO();
        if (isDeleted(optionJSON)) {
            optionDAO.deleteSyncObject(db, option);
        } else {
            // The insert runs only when the update returns false.
            if (!optionDAO.updateSyncObject(db, option)) {
                optionDAO.insertSyncObject(db, option);

            }
        }
    }
}

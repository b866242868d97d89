/*
 * Persists rows of NVCPublicationReceiver, each holding a publication guid, many target guids and
 * names, and an optional date window. Reads select active rows, map each one with
 * objectFromCursor, close the cursor in a finally block, and give null instead of an exception
 * when anything fails. getObjectContentValues writes the same columns objectFromCursor reads, so a
 * saved receiver loads back with the same values. Each plain write opens the writable database and
 * delegates to the Sync method that takes a database, and delete removes the row.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.model.PublicationReceiver;

public class PublicationReceiverDAO extends BaseDAO<PublicationReceiver> {

    public PublicationReceiverDAO() {
        super("NVCPublicationReceiver");
    }

    public Cursor getAllPublicationReceiversCursor() {
        // Only rows with isActive = 1 are selected, so receivers marked inactive never reach
        // getAllPublicationReceivers.
        return openRawQueryCursor(String.format("SELECT * FROM NVCPublicationReceiver WHERE isActive = 1"));
    }

    public List<PublicationReceiver> getAllPublicationReceivers() {
        List<PublicationReceiver> response;
        Cursor cursor = getAllPublicationReceiversCursor();
        try {
            // Created inside the try: zero rows gives an empty list, while an error on any row
            // discards the rows already read and returns null.
            response = new ArrayList<>();
            while (cursor.moveToNext()) {
                response.add(objectFromCursor(cursor));
            }
        } catch (Exception e) {
            response = null;
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }

        return response;
    }

    public Cursor getPublicationReceiversCursor(String where) {
        // The where text follows AND unchanged, so it must be a non-empty SQL condition such as
        // publicationGuid = 'x', with any values already quoted by the caller.
        return openRawQueryCursor(String.format("SELECT * FROM NVCPublicationReceiver WHERE isActive = 1 AND %s",
                        where));
    }

    /**
     * Shares its name with the no-argument reader but adds the given condition to the active-row
     * filter. Both give an empty list for no rows and null on failure.
     */
    public List<PublicationReceiver> getAllPublicationReceivers(String where) {
        List<PublicationReceiver> response;
        Cursor cursor = getPublicationReceiversCursor(where);
        try {
            response = new ArrayList<>();
            while (cursor.moveToNext()) {
                response.add(objectFromCursor(cursor));
            }
        } catch (Exception e) {
            response = null;
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }

        return response;
    }

    protected PublicationReceiver objectFromCursor(Cursor cursor) throws ParseException {
        PublicationReceiver publication = new PublicationReceiver();

        // Common columns come from the base class with no prefix, and the rest are read by exact
        // column name, so the cursor must expose these plain names.
        super.fillFromCursorCommonObject(publication, cursor);
        // Both window dates are read with getDate and written back as text through
        // DateTimeHelper.parseDateTimeToString in getObjectContentValues.
        publication.setDateTimeFrom(DbHelper.getDate(cursor, "dateTimeFrom"));
        publication.setDateTimeTo(DbHelper.getDate(cursor, "dateTimeTo"));
        publication.setBudgetHeaderGuid(DbHelper.getString(cursor, "budgetHeaderGuid"));
        publication.setCategoryStandardHeaderValueGuid(DbHelper.getString(cursor,
                "categoryStandardHeaderValueGuid"));
        publication.setCustomerCategoryGuid(DbHelper.getString(cursor, "customerCategoryGuid"));
        publication.setEventCategoryGuid(DbHelper.getString(cursor, "eventCategoryGuid"));
        publication.setGroupGuid(DbHelper.getString(cursor, "groupGuid"));
        publication.setOfferGuid(DbHelper.getString(cursor, "offerGuid"));
        publication.setPositionGuid(DbHelper.getString(cursor, "positionGuid"));
        publication.setPromotionHeaderGuid(DbHelper.getString(cursor, "promotionHeaderGuid"));
        publication.setPublicationGuid(DbHelper.getString(cursor, "publicationGuid"));
        publication.setReceiverTypeGuid(DbHelper.getString(cursor, "receiverTypeGuid"));
        publication.setReportDefinitionGuid(DbHelper.getString(cursor,
                "reportDefinitionGuid"));
        publication.setStandardDefinitionGuid(DbHelper.getString(cursor,
                "standardDefinitionGuid"));
        publication.setTargetBusinessUnitGuid(DbHelper.getString(cursor,
                "targetBusinessUnitGuid"));
        publication.setTargetBusinessUnitName(DbHelper.getString(cursor,
                "targetBusinessUnitName"));
        publication.setTargetCustomerCategoryGuid(DbHelper.getString(cursor,
                "targetCustomerCategoryGuid"));
        publication.setTargetCustomerGroupGuid(DbHelper.getString(cursor,
                "targetCustomerGroupGuid"));
        publication.setTargetCustomerGuid(DbHelper.getString(cursor,
                "targetCustomerGuid"));
        publication.setTargetPositionGroupGuid(DbHelper.getString(cursor,
                "targetPositionGroupGuid"));
        publication.setTargetPositionGuid(DbHelper.getString(cursor,
                "targetPositionGuid"));
        publication.setTargetRegionGuid(DbHelper.getString(cursor,
                "targetRegionGuid"));
        publication.setTargetRegionName(DbHelper.getString(cursor,
                "targetRegionName"));
        publication.setTaskDefinitionGuid(DbHelper.getString(cursor, "taskDefinitionGuid"));
        publication.setTrainingDefinitionGuid(DbHelper.getString(cursor,
                "trainingDefinitionGuid"));
        // Read as a boolean from the isPublicationPeriodSet column; getObjectContentValues writes
        // the same flag back.
        publication.setPublicationPeriodSet(DbHelper.getBoolean(cursor,
                "isPublicationPeriodSet"));

        return publication;
    }


    @Override
    public long insertObject(PublicationReceiver object) {
        return insertSyncObject(getWritableDatabase(), object);
    }

    @Override
    public long insertSyncObject(SQLiteDatabase database, PublicationReceiver object) {
        // Returns the new row id, or -1 if the insert fails.
        return database.insert("NVCPublicationReceiver", null, getObjectContentValues(object));
    }

    @Override
    public boolean updateObject(PublicationReceiver object) {
        return updateSyncObject(getWritableDatabase(), object);
    }

    public boolean updateSyncObject(SQLiteDatabase database, PublicationReceiver object) {
        // Writes every mapped column of the row with the matching guid. Returns true only when a
        // row changed, so an unknown guid gives false.
        return database.update("NVCPublicationReceiver", getObjectContentValues(object),
                "guid = ?", new String[]{object.getGuid()}) > 0;
    }

    @Override
    public boolean deleteObject(PublicationReceiver object) {
        return deleteSyncObject(getWritableDatabase(), object);
    }

    @Override
    public boolean deleteSyncObject(SQLiteDatabase database, PublicationReceiver object) {
        // A hard delete: the row is removed rather than marked inactive, so no later query can
        // find it.
        return database.delete("NVCPublicationReceiver",
                "guid = ?", new String[]{object.getGuid()}) > 0;
    }

    @Override
    protected ContentValues getObjectContentValues(PublicationReceiver object) {
        ContentValues container = new ContentValues();

        super.putContentValuesCommonFields(container, object);
        // Columns are put in alphabetical order and cover every field objectFromCursor sets
        // besides the common ones. A new field needs an entry here and a matching read there.
        container.put("budgetHeaderGuid", object.getBudgetHeaderGuid());
        container.put("categoryStandardHeaderValueGuid",
                object.getCategoryStandardHeaderValueGuid());
        container.put("customerCategoryGuid", object.getCustomerCategoryGuid());
        container.put("dateTimeFrom", DateTimeHelper.parseDateTimeToString(object.getDateTimeFrom()));
        container.put("dateTimeTo", DateTimeHelper.parseDateTimeToString(object.getDateTimeTo()));
        container.put("eventCategoryGuid", object.getEventCategoryGuid());
        container.put("groupGuid", object.getGroupGuid());
        // ContentValues takes the Boolean directly, and SQLite stores it as 1 or 0.
        container.put("isPublicationPeriodSet", object.isPublicationPeriodSet());
        container.put("offerGuid", object.getOfferGuid());
        container.put("positionGuid", object.getPositionGuid());
        container.put("promotionHeaderGuid", object.getPromotionHeaderGuid());
        container.put("publicationGuid", object.getPublicationGuid());
        container.put("receiverTypeGuid", object.getReceiverTypeGuid());
        container.put("reportDefinitionGuid", object.getReportDefinitionGuid());
        container.put("standardDefinitionGuid", object.getStandardDefinitionGuid());
        container.put("targetBusinessUnitGuid", object.getTargetBusinessUnitGuid());
        container.put("targetBusinessUnitName", object.getTargetBusinessUnitName());
        container.put("targetCustomerCategoryGuid", object.getTargetCustomerCategoryGuid());
        container.put("targetCustomerGroupGuid", object.getTargetCustomerGroupGuid());
        container.put("targetCustomerGuid", object.getTargetCustomerGuid());
        container.put("targetPositionGroupGuid", object.getTargetPositionGroupGuid());
        container.put("targetPositionGuid", object.getTargetPositionGuid());
        container.put("targetRegionGuid", object.getTargetRegionGuid());
        container.put("targetRegionName", object.getTargetRegionName());
        container.put("taskDefinitionGuid", object.getTaskDefinitionGuid());
        container.put("trainingDefinitionGuid", object.getTrainingDefinitionGuid());
        return container;
    }

    @Override
    public ArrayList<PublicationReceiver> getModifiedObjectList() {
        return null;
    }
}

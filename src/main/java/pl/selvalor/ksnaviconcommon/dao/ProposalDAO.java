/*
 * Stores and loads Proposal rows in the NVCProposal table and builds new proposals in memory.
 * Every list or single read uses a query limited to rows with isActive = 1, maps each row with
 * objectFromCursor, closes the cursor in a finally block, and returns null instead of throwing
 * when anything fails. Writes turn the model into ContentValues with getObjectContentValues. Each
 * plain write opens the writable database and delegates to its Sync form that takes a database.
 * getNewProposal only fills a fresh model; it is stored once a caller passes it to insertObject or
 * insertSyncObject.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.Proposal;

public class ProposalDAO extends BaseDAO<Proposal> {

    public ProposalDAO() {
        super("NVCProposal");
    }

    public Cursor getAllProposalsCursor() {
        // Only active rows are selected, so inactive proposals stay in the table but never reach
        // the readers below.
        return openRawQueryCursor(String.format("SELECT * FROM NVCProposal WHERE isActive = 1"));
    }

    public List<Proposal> getAllProposals() {
        List<Proposal> response;
        Cursor cursor = getAllProposalsCursor();
        try {
            // The list is built inside the try, so an error on any row returns null, while no
            // matching rows returns an empty list.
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

    public Cursor getProposalsCursor(String where) {
        // The where text is inserted verbatim after AND, so it must be a non-empty SQL condition.
        // For example, statusGuid = 'x' gives SELECT * FROM NVCProposal WHERE isActive = 1 AND
        // statusGuid = 'x'.
        return openRawQueryCursor(String.format("SELECT * FROM NVCProposal WHERE isActive = 1 AND %s", where));
    }

    public Proposal getProposal(String guid) {
        // Starts at null, so a missing or inactive guid returns null just as a failed read does.
        // When more than one active row matches, only the first is used.
        Proposal response = null;
        Cursor cursor = getProposalsCursor("guid = " + DatabaseUtils.sqlEscapeString(guid));
        try {
            if (cursor.moveToFirst()) {
                response = objectFromCursor(cursor);
            }
        } catch (Exception e) {
            response = null;
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }

        return response;
    }

    public List<Proposal> getProposals(String where) {
        List<Proposal> response;
        Cursor cursor = getProposalsCursor(where);
        try {
            // Same outcome rules as getAllProposals: an empty list for no rows, and null after any
            // exception.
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

    protected Proposal objectFromCursor(Cursor cursor) throws ParseException {
        Proposal proposal = new Proposal();

        // Shared columns are filled by the base class with no column prefix, so the query must
        // expose the plain column names.
        super.fillFromCursorCommonObject(proposal, cursor);
        proposal.setStatusChangedAt(DbHelper.getDate(cursor, "statusChangedAt"));
        proposal.setObjectGuid(DbHelper.getString(cursor, "objectGuid"));
        proposal.setObjectTypeGuid(DbHelper.getString(cursor, "objectTypeGuid"));
        proposal.setParentGuid(DbHelper.getString(cursor, "parentGuid"));
        proposal.setReasonForRejection(DbHelper.getString(cursor, "reasonForRejection"));
        proposal.setStatusGuid(DbHelper.getString(cursor, "statusGuid"));
        proposal.setTypeOfOperationGuid(DbHelper.getString(cursor, "typeOfOperationGuid"));

        return proposal;
    }


    @Override
    public long insertObject(Proposal object) {
        return insertSyncObject(getWritableDatabase(), object);
    }

    @Override
    public long insertSyncObject(SQLiteDatabase database, Proposal object) {
        // Returns the new row id, or -1 when SQLite rejects the insert.
        return database.insert("NVCProposal", null, getObjectContentValues(object));
    }

    @Override
    public boolean updateObject(Proposal object) {
        return updateSyncObject(getWritableDatabase(), object);
    }

    public boolean updateSyncObject(SQLiteDatabase database, Proposal object) {
        // Rewrites every mapped column of the row whose guid matches. Returns true only when at
        // least one row changed.
        return database.update("NVCProposal", getObjectContentValues(object),
                "guid = ?", new String[]{object.getGuid()}) > 0;
    }

    @Override
    public boolean deleteObject(Proposal object) {
        return deleteSyncObject(getWritableDatabase(), object);
    }

    @Override
    public boolean deleteSyncObject(SQLiteDatabase database, Proposal object) {
        // Removes the row outright, unlike PromotionVariantDAO, which only clears isActive.
        return database.delete("NVCProposal",
                "guid = ?", new String[]{object.getGuid()}) > 0;
    }

    @Override
    protected ContentValues getObjectContentValues(Proposal object) {
        ContentValues container = new ContentValues();

        super.putContentValuesCommonFields(container, object);
        container.put("objectGuid", object.getObjectGuid());
        container.put("objectTypeGuid", object.getObjectTypeGuid());
        container.put("parentGuid", object.getParentGuid());
        container.put("reasonForRejection", object.getReasonForRejection());
        // The date is stored as text through DateTimeHelper and read back with DbHelper.getDate in
        // objectFromCursor.
        container.put("statusChangedAt", DateTimeHelper.parseDateTimeToString(object.getStatusChangedAt()));
        container.put("statusGuid", object.getStatusGuid());
        container.put("typeOfOperationGuid",object.getTypeOfOperationGuid());

        return container;
    }

    public static Proposal getNewProposal(String creator, String objectGuid,
                                          String objectTypeGuid, String typeOfOperationGuid) {
        DictionaryDataDAO dataDAO = new DictionaryDataDAO();
        // The ready-for-send status guid is looked up through DictionaryDataDAO on every call, and
        // each new proposal starts in that status.
        String readyForSendStatus = dataDAO.getDictionaryDataGuidByEntryCode("propstatus",
                "readyforsend");
        Proposal proposal = new Proposal();
        // Each call makes a new guid, so two calls with the same arguments give two distinct
        // proposals. parentGuid, reasonForRejection and statusChangedAt stay unset.
        proposal.setGuid(Proposal.createNewGuid());
        proposal.setCreateObjectInformation(creator);
        proposal.setStatusGuid(readyForSendStatus);
        proposal.setTypeOfOperationGuid(typeOfOperationGuid);
        proposal.setObjectTypeGuid(objectTypeGuid);
        proposal.setObjectGuid(objectGuid);
        return proposal;
    }

    /**
     * The current application user from getCurrentUserId becomes the creator.
     */
    public static Proposal getNewProposal(String objectGuid, String objectTypeGuid, String typeOfOperationGuid) {
        return getNewProposal(NaviconApplication.getInstance().getCurrentUserId(), objectGuid, objectTypeGuid,
                typeOfOperationGuid);
    }

    @Override
    public ArrayList<Proposal> getModifiedObjectList() {

        // objectList is created before the try so the return always has a variable to return. An
        // exception replaces it with null.
        Cursor cursor = openRawQueryCursor(getSQL(R.string.sql_proposal_modified_objects));
        ArrayList<Proposal> objectList = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Every field, the common ones included, is set column by column rather than
                // through fillFromCursorCommonObject. createdAt and updatedAt are read with
                // getDatetime, and id, guid, isActive and isTombstone are taken straight from the
                // resource query's columns.
                Proposal proposal = new Proposal();
                proposal.setStatusChangedAt(DbHelper.getDate(cursor, "statusChangedAt"));
                proposal.setObjectGuid(DbHelper.getString(cursor, "objectGuid"));
                proposal.setObjectTypeGuid(DbHelper.getString(cursor, "objectTypeGuid"));
                proposal.setParentGuid(DbHelper.getString(cursor, "parentGuid"));
                proposal.setReasonForRejection(DbHelper.getString(cursor, "reasonForRejection"));
                proposal.setStatusGuid(DbHelper.getString(cursor, "statusGuid"));
                proposal.setTypeOfOperationGuid(DbHelper.getString(cursor, "typeOfOperationGuid"));
                proposal.setCreatedByGuid(DbHelper.getString(cursor, "createdByGuid"));
                proposal.setUpdatedByGuid(DbHelper.getString(cursor, "updatedByGuid"));
                proposal.setCreatedAt(DbHelper.getDatetime(cursor, "createdAt"));
                proposal.setUpdatedAt(DbHelper.getDatetime(cursor, "updatedAt"));
                proposal.setGuid(DbHelper.getString(cursor, "guid"));
                proposal.setActive(DbHelper.getBoolean(cursor, "isActive"));
                proposal.setId(DbHelper.getInt(cursor, "id"));
                proposal.setTombstone(DbHelper.getBoolean(cursor, "isTombstone"));

                objectList.add(proposal);
            }
        } catch (Exception e) {
            e.printStackTrace();
            objectList = null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
        return objectList;
    }
}

/*
 * Reads and writes rows of the NVCPromotionAction table as PromotionAction objects. List reads
 * build SQL from a string resource through the base class's getSQLWhere, map each cursor row with
 * objectFromCursor and close the cursor in a finally block. If mapping throws, they print the
 * stack trace and return null rather than a partial list. Each public insert, update and delete
 * opens a writable database and delegates to a Sync variant that works on a caller-supplied
 * SQLiteDatabase, and delete only sets isActive to 0.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.PromotionAction;

public class PromotionActionDAO extends BaseDAO<PromotionAction> {

    /**
     * Passed to the base constructor and used by the write methods;
     * getPromotionActionByConditionGuid spells the table name in its own SQL, so a rename must
     * change both.
     */
    private static final String tableName = "NVCPromotionAction";

    public PromotionActionDAO(){
        super(tableName);
    }

    // ===================================== PUBLIC =====================================================================================

    public ArrayList<PromotionAction> getAllPromotionActions(){
        return getPromotionActions(null);
    }

    /**
     * The clause qualifies the column with the PAction alias, so it depends on the resource query
     * defining that alias. A guid a'b becomes the literal 'a''b', and a null guid becomes the
     * literal 'null' through String.valueOf.
     */
    public ArrayList<PromotionAction> getPromotionActionsByVariantGuid(String promotionVariantGuid) {
        // quotes are doubled so the value stays a single SQL literal
        String where = String.format("PAction.promotionVariantGuid = '%s'", String.valueOf(promotionVariantGuid).replace("'", "''"));
        return getPromotionActions(where);
    }

    /**
     * Queries the table directly, so objectFromCursor sees only the table's own columns. Only the
     * first row is mapped, and with no ORDER BY it is up to SQLite which row that is when several
     * share the guid. Returns null when nothing matches or mapping throws.
     */
    public PromotionAction getPromotionActionByConditionGuid(String promotionConditionGuid){
        String sql = String.format("SELECT * FROM NVCPromotionAction WHERE promotionConditionGuid = '%s'", String.valueOf(promotionConditionGuid).replace("'", "''"));
        Cursor cursor = openRawQueryCursor(sql);

        try{
            if(cursor.moveToFirst()) {
                return objectFromCursor(cursor);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            // Runs before the return inside the try completes, so the cursor is closed on the
            // found, empty and failing paths.
            DbHelper.closeCursor(cursor);
        }
        return null;
    }

	/**
	 * Beyond objectFromCursor it reads promotionHeaderGuid, which no other read in this class
	 * sets, so actions from the other methods leave it unset.
	 */
	public ArrayList<PromotionAction> getPromotionActionsByPromotion(String promotionGuid) {
		Cursor cursor = getPromotionActionsCursor(promotionGuid, null);
		ArrayList<PromotionAction> promotionActions = null;

		try{
			promotionActions = new ArrayList<PromotionAction>();
			while(cursor.moveToNext()) {
				PromotionAction pa = objectFromCursor(cursor);
				pa.setActionTypeCode(DbHelper.getString(cursor, "actionTypeCode"));
				pa.setPromotionHeaderGuid(DbHelper.getString(cursor, "promotionHeaderGuid"));
				promotionActions.add(pa);
			}
		}
		catch (Exception ex){
			ex.printStackTrace();
			// A failure discards the rows mapped so far; callers must check for null, not just for
			// an empty list.
			return null;
		}
		finally {
			DbHelper.closeCursor(cursor);
		}
		return promotionActions;
	}

    /**
     * The where clause reaches getSQLWhere as raw SQL, so callers must escape values themselves.
     * Returns an empty list when no row matches.
     */
    public ArrayList<PromotionAction> getPromotionActions(String whereClause){
        Cursor cursor = getPromotionActionsCursor(whereClause);
        ArrayList<PromotionAction> promotionActions = null;

        try{
            promotionActions = new ArrayList<PromotionAction>();
            while (cursor.moveToNext())
            {
                promotionActions.add(objectFromCursor(cursor));
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            return null;
        }
        finally {
            DbHelper.closeCursor(cursor);
        }
        return promotionActions;
    }

    /**
     * Returns an open cursor that the caller must close, as the list methods here do through
     * DbHelper.closeCursor.
     */
    public Cursor getPromotionActionsCursor(String whereClause){
        return openRawQueryCursor(getSQLWhere(R.string.sql_dao_all_promotion_actions, whereClause));
    }

	/**
	 * promotionGuid follows the where clause as an extra argument to getSQLWhere, which places it
	 * into the by-promotion query.
	 */
	public Cursor getPromotionActionsCursor(String promotionGuid, String whereClause){
		return openRawQueryCursor(getSQLWhere(R.string.sql_dao_all_promotion_actions_by_promotion, whereClause, promotionGuid));
	}

    public PromotionAction objectFromCursor(Cursor cursor) throws ParseException {
        return objectFromCursor(cursor, "");
    }

    /**
     * The prefix goes before every column name: with prefix P_ the item guid is read from column
     * P_itemGuid. Base common fields are filled first with the same prefix.
     */
    public PromotionAction objectFromCursor(Cursor cursor, String fieldNamePrefix) throws ParseException {
        PromotionAction promotionAction = new PromotionAction();
        super.fillFromCursorCommonObject(promotionAction, cursor, fieldNamePrefix);

        promotionAction.setDefaultStringValue(DbHelper.getString(cursor, fieldNamePrefix + "defaultStringValue"));
        promotionAction.setGroupGuid(DbHelper.getString(cursor, fieldNamePrefix + "groupGuid"));
        promotionAction.setItemGuid(DbHelper.getString(cursor, fieldNamePrefix + "itemGuid"));
        promotionAction.setPromotionActionTypeGuid(DbHelper.getString(cursor, fieldNamePrefix + "promotionActionTypeGuid"));
        promotionAction.setPromotionConditionGuid(DbHelper.getString(cursor, fieldNamePrefix + "promotionConditionGuid"));
        promotionAction.setPromotionVariantGuid(DbHelper.getString(cursor, fieldNamePrefix + "promotionVariantGuid"));

        promotionAction.setApplyForAllItems(DbHelper.getBoolean(cursor, fieldNamePrefix + "isApplyForAllItems"));
        promotionAction.setApplyForItemsWithDiscount(DbHelper.getBoolean(cursor, fieldNamePrefix + "isApplyForItemsWithDiscount"));

        promotionAction.setDefaultDecimalValue(DbHelper.getDouble(cursor, fieldNamePrefix + "defaultDecimalValue"));
        promotionAction.setDefaultMoneyValue(DbHelper.getDouble(cursor, fieldNamePrefix + "defaultMoneyValue"));
        promotionAction.setMaxDecimalValue(DbHelper.getDouble(cursor, fieldNamePrefix + "maxDecimalValue"));
        promotionAction.setMaxMoneyValue(DbHelper.getDouble(cursor, fieldNamePrefix + "maxMoneyValue"));
        promotionAction.setMinDecimalValue(DbHelper.getDouble(cursor, fieldNamePrefix + "minDecimalValue"));
        promotionAction.setMinMoneyValue(DbHelper.getDouble(cursor, fieldNamePrefix + "minMoneyValue"));
        // Read here but never written by getObjectContentValues, so its value comes from whatever
        // query produced the cursor.
        promotionAction.setActionTypeCode(DbHelper.getString(cursor, fieldNamePrefix + "actionTypeCode"));

        return promotionAction;
    }

    @Override
    public long insertObject(PromotionAction promotionAction) {
        SQLiteDatabase db = this.getWritableDatabase();
        return insertSyncObject(db, promotionAction);
    }

    @Override
    public long insertSyncObject(SQLiteDatabase db, PromotionAction promotionAction){
        ContentValues contentValues = getObjectContentValues(promotionAction);
        return db.insert(tableName, null, contentValues);
    }

    @Override
    public boolean updateObject(PromotionAction promotionAction) {
        SQLiteDatabase db = this.getWritableDatabase();
        return updateSyncObject(db, promotionAction);
    }

    /**
     * The guid is bound as a ? argument, so no escaping is needed. Returns true when at least one
     * row changed.
     */
    public boolean updateSyncObject(SQLiteDatabase db, PromotionAction promotionAction) {
        ContentValues contentValues = getObjectContentValues(promotionAction);
        return db.update(tableName, contentValues, "guid = ?", new String[]{String.valueOf(promotionAction.getGuid())}) > 0;
    }

    @Override
    public boolean deleteObject(PromotionAction promotionAction) {
        SQLiteDatabase db = this.getWritableDatabase();
        return deleteSyncObject(db, promotionAction);
    }

    @Override
    public boolean deleteSyncObject(SQLiteDatabase db, PromotionAction promotionAction){
        ContentValues contentValues = new ContentValues();
        contentValues.put("isActive", 0);

        return db.update(tableName, contentValues, "guid = ?", new String[]{String.valueOf(promotionAction.getGuid())}) > 0;
    }

    @Override
    protected ContentValues getObjectContentValues(PromotionAction promotionAction) {
        ContentValues contentValues = new ContentValues();
        super.putContentValuesCommonFields(contentValues, promotionAction);

        contentValues.put("defaultDecimalValue", promotionAction.getDefaultDecimalValue());
        contentValues.put("defaultMoneyValue", promotionAction.getDefaultMoneyValue());
        contentValues.put("defaultStringValue", promotionAction.getDefaultStringValue());
        contentValues.put("groupGuid", promotionAction.getGroupGuid());
        contentValues.put("isApplyForAllItems", promotionAction.isApplyForAllItems());
        contentValues.put("isApplyForItemsWithDiscount", promotionAction.isApplyForItemsWithDiscount());
        contentValues.put("itemGuid", promotionAction.getItemGuid());
        contentValues.put("maxDecimalValue", promotionAction.getMaxDecimalValue());
        contentValues.put("maxMoneyValue", promotionAction.getMaxMoneyValue());
        contentValues.put("minDecimalValue", promotionAction.getMinDecimalValue());
        contentValues.put("minMoneyValue", promotionAction.getMinMoneyValue());
        contentValues.put("promotionActionTypeGuid", promotionAction.getPromotionActionTypeGuid());
        contentValues.put("promotionConditionGuid", promotionAction.getPromotionConditionGuid());
        contentValues.put("promotionVariantGuid", promotionAction.getPromotionVariantGuid());

        return contentValues;
    }

    /**
     * Always returns null for this table, so any caller must handle null.
     */
    @Override
    public ArrayList<PromotionAction> getModifiedObjectList() {
        return null;
    }
}

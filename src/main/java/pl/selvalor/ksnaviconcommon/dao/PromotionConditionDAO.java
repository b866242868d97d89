/*
 * Reads and writes rows of the NVCPromotionCondition table as PromotionCondition objects. The list
 * reads build SQL from string resources and map each row with objectFromCursor. They then set the
 * condition type code from the query's conditionTypeCode column, which objectFromCursor does not
 * read. A separate validation read fills only the fields it lists. Every read closes its cursor in
 * a finally block and returns null if mapping throws. Public insert, update and delete open a
 * writable database and delegate to Sync variants that take a caller's SQLiteDatabase, and delete
 * only sets isActive to 0.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.PromotionCondition;

public class PromotionConditionDAO  extends BaseDAO<PromotionCondition> {

    /**
     * Passed to the base constructor and used by the insert, update and delete calls below.
     */
    private static final String tableName = "NVCPromotionCondition";

    public PromotionConditionDAO() {
        super(tableName);
    }

    // ===================================== PUBLIC =====================================================================================

    public ArrayList<PromotionCondition> getAllPromotionConditions(){
        // Passes a null where clause; how a null clause is merged into the query is decided by
        // getSQLWhere in the base class.
        return getPromotionConditions(null);
    }

    /**
     * The clause uses the PCondition alias, so it depends on sql_dao_all_promotion_conditions
     * defining it. A guid a'b is written as 'a''b', and a null guid becomes the literal 'null'.
     */
    public ArrayList<PromotionCondition> getPromotionConditionsByVariantGuid(String promotionVariantGuid){
        // quotes are doubled so the value stays a single SQL literal
        String where = String.format("PCondition.promotionVariantGuid = '%s'", String.valueOf(promotionVariantGuid).replace("'", "''"));
        return getPromotionConditions(where);
    }

    /**
     * The where clause is raw SQL passed to getSQLWhere, so callers escape values themselves.
     * Returns an empty list for no rows and null if anything throws while mapping.
     */
    public ArrayList<PromotionCondition> getPromotionConditions(String whereClause){
        PromotionCondition promotionCondition = null;
        ArrayList<PromotionCondition> promotionConditions = null;
        Cursor cursor = getPromotionConditionsCursor(whereClause);

        try{
            promotionConditions = new ArrayList<PromotionCondition>();
            while (cursor.moveToNext()){
                promotionCondition = objectFromCursor(cursor);
                // Read without any field-name prefix, so the query result must carry the column
                // under exactly this name.
                promotionCondition.setPromotionConditionTypeCode(DbHelper.getString(cursor, "conditionTypeCode"));
                promotionConditions.add(promotionCondition);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            return null;
        }
        finally {
            DbHelper.closeCursor(cursor);
        }
        return promotionConditions;
    }
	/**
	 * Same mapping as getPromotionConditions but over the by-promotion query, with promotionGuid
	 * handed to getSQLWhere and no extra where clause.
	 */
	public ArrayList<PromotionCondition> getPromotionConditionsByPromotion(String promotionGuid){
		PromotionCondition promotionCondition = null;
		ArrayList<PromotionCondition> promotionConditions = null;
		Cursor cursor = getPromotionConditionsCursor(promotionGuid, null);

		try{
			promotionConditions = new ArrayList<PromotionCondition>();
			while (cursor.moveToNext()){
				promotionCondition = objectFromCursor(cursor);
				promotionCondition.setPromotionConditionTypeCode(DbHelper.getString(cursor, "conditionTypeCode"));
				promotionConditions.add(promotionCondition);
			}
		}
		catch (Exception ex){
			ex.printStackTrace();
			return null;
		}
		finally {
			DbHelper.closeCursor(cursor);
		}
		return promotionConditions;
	}

    /**
     * Both cursor methods return an open cursor that the caller must close.
     */
    public Cursor getPromotionConditionsCursor(String whereClause){
        return openRawQueryCursor(getSQLWhere(R.string.sql_dao_all_promotion_conditions, whereClause));
    }
	/**
	 * promotionGuid follows the where clause as an extra argument to getSQLWhere, which places it
	 * into the by-promotion query.
	 */
	public Cursor getPromotionConditionsCursor(String promotionGuid, String whereClause){
		return openRawQueryCursor(getSQLWhere(R.string.sql_dao_all_promotion_conditions_by_promotion, whereClause, promotionGuid));
	}

	// ===================================== Validation =================================================================================
	public ArrayList<PromotionCondition> getAllPromotionConditionsForValidation(){
		// Builds conditions from the validation query with no where clause.
		// fillFromCursorCommonObject is not called and guid is set directly. Dates, value ranges
		// and the -1 defaults of objectFromCursor are not applied, so those fields keep whatever a
		// new PromotionCondition holds.
		PromotionCondition promotionCondition;
		ArrayList<PromotionCondition> promotionConditions = null;
		Cursor cursor = openRawQueryCursor(getSQL(R.string.sql_dao_all_promotion_conditions_for_validation));

		try{
			promotionConditions = new ArrayList<PromotionCondition>();
			while (cursor.moveToNext()){
				promotionCondition = new PromotionCondition();
				promotionCondition.setCustomerCategoryGuid(DbHelper.getString(cursor, "customerCategoryGuid"));
				promotionCondition.setCustomerGuid(DbHelper.getString(cursor, "customerGuid"));
				promotionCondition.setGroupGuid(DbHelper.getString(cursor, "groupGuid"));
				promotionCondition.setGuid(DbHelper.getString(cursor, "guid"));
				promotionCondition.setFriday(DbHelper.getBoolean(cursor, "isFriday"));
				promotionCondition.setMonday(DbHelper.getBoolean(cursor, "isMonday"));
				promotionCondition.setNegation(DbHelper.getBoolean(cursor, "isNegation"));
				promotionCondition.setSaturday(DbHelper.getBoolean(cursor, "isSaturday"));
				promotionCondition.setSunday(DbHelper.getBoolean(cursor, "isSunday"));
				promotionCondition.setThursday(DbHelper.getBoolean(cursor, "isThursday"));
				promotionCondition.setTuesday(DbHelper.getBoolean(cursor, "isTuesday"));
				promotionCondition.setWednesday(DbHelper.getBoolean(cursor, "isWednesday"));
				promotionCondition.setPositionGuid(DbHelper.getString(cursor, "positionGuid"));
				promotionCondition.setPromotionVariantGuid(DbHelper.getString(cursor, "promotionVariantGuid"));
				promotionCondition.setPromotionConditionTypeCode(DbHelper.getString(cursor,"conditionTypeCode"));

				promotionConditions.add(promotionCondition);
			}
		}
		catch (Exception ex){
			ex.printStackTrace();
			// As in the other reads, a failure discards every row mapped so far and callers get
			// null.
			return null;
		}
		finally {
			DbHelper.closeCursor(cursor);
		}

		return promotionConditions;
	}

    public PromotionCondition objectFromCursor(Cursor cursor) throws ParseException {
        return objectFromCursor(cursor, "");
    }
    /**
     * Every column name is prefixed with fieldNamePrefix, and an empty prefix reads the names as
     * they stand. Common fields are filled by the base class first. conditionTypeCode is not read
     * here, so callers that need it set it from the cursor themselves.
     */
    public PromotionCondition objectFromCursor(Cursor cursor, String fieldNamePrefix) throws ParseException {
        PromotionCondition promotionCondition = new PromotionCondition();
        super.fillFromCursorCommonObject(promotionCondition, cursor, fieldNamePrefix);

        promotionCondition.setActionTypeGuid(DbHelper.getString(cursor, fieldNamePrefix + "actionTypeGuid"));
        promotionCondition.setCustomerCategoryGuid(DbHelper.getString(cursor, fieldNamePrefix + "customerCategoryGuid"));
        promotionCondition.setCustomerGuid(DbHelper.getString(cursor, fieldNamePrefix + "customerGuid"));
        promotionCondition.setDriverGroupGuid(DbHelper.getString(cursor, fieldNamePrefix + "driverGroupGuid"));
        promotionCondition.setDriverItemGuid(DbHelper.getString(cursor, fieldNamePrefix + "driverItemGuid"));
        promotionCondition.setGroupGuid(DbHelper.getString(cursor, fieldNamePrefix + "groupGuid"));
        promotionCondition.setGroupPositionGuid(DbHelper.getString(cursor, fieldNamePrefix + "groupPositionGuid"));
        promotionCondition.setItemGuid(DbHelper.getString(cursor, fieldNamePrefix + "itemGuid"));
        promotionCondition.setPositionGuid(DbHelper.getString(cursor, fieldNamePrefix + "positionGuid"));
        promotionCondition.setPromotionConditionTypeGuid(DbHelper.getString(cursor, fieldNamePrefix + "promotionConditionTypeGuid"));
        promotionCondition.setPromotionVariantGuid(DbHelper.getString(cursor, fieldNamePrefix + "promotionVariantGuid"));
        promotionCondition.setRealizedVariantGuid(DbHelper.getString(cursor, fieldNamePrefix + "realizedVariantGuid"));

        // Dates are written as text by DateTimeHelper.parseDateTimeToString in
        // getObjectContentValues, so the stored form must be one DbHelper.getDate can read back.
        promotionCondition.setDateFrom(DbHelper.getDate(cursor, fieldNamePrefix + "dateFrom"));
        promotionCondition.setDateTo(DbHelper.getDate(cursor, fieldNamePrefix + "dateTo"));

        promotionCondition.setDecimalValueFrom(DbHelper.getDouble(cursor, fieldNamePrefix + "decimalValueFrom"));
        // decimalValueTo, moneyValueTo, skuQuantityTo and valueDriverCorrectionFactor pass -1 as a
        // third argument to DbHelper, while the lower bounds use the two-argument form.
        // getObjectContentValues writes these values back unchanged, so a -1 read here is stored
        // as -1 by the next update.
        promotionCondition.setDecimalValueTo(DbHelper.getDouble(cursor, fieldNamePrefix + "decimalValueTo", -1));
        promotionCondition.setMoneyValueFrom(DbHelper.getDouble(cursor,fieldNamePrefix + "moneyValueFrom"));

        promotionCondition.setMoneyValueTo(DbHelper.getDouble(cursor,fieldNamePrefix + "moneyValueTo",-1));
        // setMultiplicity is called here with a double and below with the boolean from
        // isMultiplicity; the model's overloads decide which field each call sets.
        // getObjectContentValues writes them back through getMultiplicity and isMultiplicity.
        promotionCondition.setMultiplicity(DbHelper.getDouble(cursor, fieldNamePrefix + "multiplicity"));
        promotionCondition.setValueDriverCorrectionFactor(DbHelper.getDouble(cursor, fieldNamePrefix + "valueDriverCorrectionFactor", -1));
        promotionCondition.setSkuQuantityFrom(DbHelper.getInt(cursor, fieldNamePrefix + "skuQuantityFrom"));
        promotionCondition.setSkuQuantityTo(DbHelper.getInt(cursor, fieldNamePrefix + "skuQuantityTo", -1));

        // The seven weekday flags are read one by one and written back under the same names in
        // getObjectContentValues, so a change to a day column must be made in both places.
        promotionCondition.setFriday(DbHelper.getBoolean(cursor, fieldNamePrefix + "isFriday"));
        promotionCondition.setIndividualDiscount(DbHelper.getBoolean(cursor, fieldNamePrefix + "isIndividualDiscount"));
        promotionCondition.setMonday(DbHelper.getBoolean(cursor, fieldNamePrefix + "isMonday"));
        promotionCondition.setMultiplicity(DbHelper.getBoolean(cursor, fieldNamePrefix + "isMultiplicity"));
        promotionCondition.setNegation(DbHelper.getBoolean(cursor, fieldNamePrefix + "isNegation"));
        promotionCondition.setRequired(DbHelper.getBoolean(cursor, fieldNamePrefix + "isRequired"));
        promotionCondition.setSaturday(DbHelper.getBoolean(cursor, fieldNamePrefix + "isSaturday"));
        promotionCondition.setSunday(DbHelper.getBoolean(cursor, fieldNamePrefix + "isSunday"));
        promotionCondition.setThursday(DbHelper.getBoolean(cursor, fieldNamePrefix + "isThursday"));
        promotionCondition.setTuesday(DbHelper.getBoolean(cursor, fieldNamePrefix + "isTuesday"));
        promotionCondition.setWednesday(DbHelper.getBoolean(cursor, fieldNamePrefix + "isWednesday"));

        // Read and written by this DAO, but the validation read does not fill it.
        promotionCondition.setCategoryStandardHeaderValue(DbHelper.getString(cursor, fieldNamePrefix + "categoryStandardHeaderValue"));


        return promotionCondition;
    }

    @Override
    public long insertObject(PromotionCondition promotionCondition) {
        SQLiteDatabase db = this.getWritableDatabase();
        return insertSyncObject(db, promotionCondition);
    }

    @Override
    public long insertSyncObject(SQLiteDatabase db, PromotionCondition promotionCondition){
        ContentValues contentValues = getObjectContentValues(promotionCondition);
        return db.insert(tableName, null, contentValues);
    }

    @Override
    public boolean updateObject(PromotionCondition promotionCondition) {
        SQLiteDatabase db = this.getWritableDatabase();
        return updateSyncObject(db, promotionCondition);
    }

    /**
     * The guid is bound as a ? argument, so no escaping is needed, and a null guid is bound as the
     * text null. Returns true when at least one row changed.
     */
    public boolean updateSyncObject(SQLiteDatabase db, PromotionCondition promotionCondition){
        ContentValues contentValues = getObjectContentValues(promotionCondition);
        return db.update(tableName, contentValues, "guid = ?", new String[]{String.valueOf(promotionCondition.getGuid())}) > 0;
    }

    @Override
    public boolean deleteObject(PromotionCondition promotionCondition) {
        SQLiteDatabase db = this.getWritableDatabase();
        return deleteSyncObject(db, promotionCondition);
    }

    @Override
    public boolean deleteSyncObject(SQLiteDatabase db, PromotionCondition promotionCondition){
        ContentValues contentValues = new ContentValues();
        contentValues.put("isActive", 0);

        return db.update(tableName, contentValues, "guid = ?", new String[]{String.valueOf(promotionCondition.getGuid())}) > 0;
    }

    @Override
    protected ContentValues getObjectContentValues(PromotionCondition promotionCondition) {
        ContentValues contentValues = new ContentValues();
        super.putContentValuesCommonFields(contentValues, promotionCondition);

        contentValues.put("actionTypeGuid", promotionCondition.getActionTypeGuid());
        contentValues.put("customerCategoryGuid", promotionCondition.getCustomerCategoryGuid());
        contentValues.put("customerGuid", promotionCondition.getCustomerGuid());
        // Dates are stored as strings; what parseDateTimeToString does with a null date is decided
        // in DateTimeHelper.
        contentValues.put("dateFrom",DateTimeHelper.parseDateTimeToString(promotionCondition.getDateFrom()));
        contentValues.put("dateTo",DateTimeHelper.parseDateTimeToString(promotionCondition.getDateTo()));
        contentValues.put("decimalValueFrom", promotionCondition.getDecimalValueFrom());
        contentValues.put("decimalValueTo", promotionCondition.getDecimalValueTo());
        contentValues.put("driverGroupGuid", promotionCondition.getDriverGroupGuid());
        contentValues.put("driverItemGuid", promotionCondition.getDriverItemGuid());
        contentValues.put("groupGuid", promotionCondition.getGroupGuid());
        contentValues.put("groupPositionGuid", promotionCondition.getGroupPositionGuid());
        contentValues.put("isFriday", promotionCondition.isFriday());
        contentValues.put("isIndividualDiscount", promotionCondition.isIndividualDiscount());
        contentValues.put("isMonday", promotionCondition.isMonday());
        contentValues.put("isMultiplicity", promotionCondition.isMultiplicity());
        contentValues.put("isNegation", promotionCondition.isNegation());
        contentValues.put("isRequired", promotionCondition.isRequired());
        contentValues.put("isSaturday", promotionCondition.isSaturday());
        contentValues.put("isSunday", promotionCondition.isSunday());
        contentValues.put("isThursday", promotionCondition.isThursday());
        contentValues.put("isTuesday", promotionCondition.isTuesday());
        contentValues.put("isWednesday", promotionCondition.isWednesday());
        contentValues.put("itemGuid", promotionCondition.getItemGuid());
        contentValues.put("moneyValueFrom",promotionCondition.getMoneyValueFrom());
        contentValues.put("moneyValueTo",promotionCondition.getMoneyValueTo());
        contentValues.put("multiplicity", promotionCondition.getMultiplicity());
        contentValues.put("positionGuid", promotionCondition.getPositionGuid());
        contentValues.put("promotionConditionTypeGuid", promotionCondition.getPromotionConditionTypeGuid());
        contentValues.put("promotionVariantGuid", promotionCondition.getPromotionVariantGuid());
        contentValues.put("realizedVariantGuid", promotionCondition.getRealizedVariantGuid());
        contentValues.put("skuQuantityFrom", promotionCondition.getSkuQuantityFrom());
        contentValues.put("skuQuantityTo", promotionCondition.getSkuQuantityTo());
        contentValues.put("valueDriverCorrectionFactor", promotionCondition.getValueDriverCorrectionFactor());

        contentValues.put("categoryStandardHeaderValue", promotionCondition.getCategoryStandardHeaderValue());
        return contentValues;
    }

    /**
     * Always returns null for this table, so any caller must handle null.
     */
    @Override
    public ArrayList<PromotionCondition> getModifiedObjectList() {
        return null;
    }
}

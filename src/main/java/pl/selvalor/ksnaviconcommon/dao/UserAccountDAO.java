/*
 * Maps UserAccount objects to and from rows of the NVCUserAccount SQLite table, relying on BaseDAO
 * for database access, common fields and query building. Reads open a raw-query cursor, built from
 * a string resource plus an optional logical expression, and turn each row into a UserAccount with
 * objectFromCursor. They close the cursor in a finally block, and on a caught exception they
 * return null rather than a partial result. Writes flatten an account with getObjectContentValues
 * and key updates and deletes on the guid column. Each plain insert, update or delete opens the
 * writable database and delegates to its Sync variant, which instead accepts a database passed in
 * by the caller.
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
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.UserAccount;

public class UserAccountDAO extends BaseDAO<UserAccount> {

	/**
	 * Passed to BaseDAO and also used directly by the insert, update and delete calls, so both
	 * paths address the same table.
	 */
	private static final String TABLE_NAME = "NVCUserAccount";

	public UserAccountDAO() {
		super(TABLE_NAME);
	}

	/**
	 * Passes a null expression, so every row the account query yields is mapped; an empty table
	 * gives an empty list, while any exception while reading gives null instead of the rows read
	 * so far.
	 */
	public List<UserAccount> getAllUserAccounts(){
		Cursor cursor = getUserAccountsCursor(null);
		List<UserAccount> result = null;

		try {
			result = new ArrayList<UserAccount>();

			while(cursor.moveToNext())
				result.add(objectFromCursor(cursor));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			DbHelper.closeCursor(cursor);
		}
		return result;
	}

	/**
	 * When several rows match, only the first is mapped; no matching row, or an exception while
	 * mapping, gives null.
	 */
	public UserAccount getUserAccount(String companyCode, String login) {

		Cursor cursor = getUserAccountCursor(companyCode, login, null);

		try {
			if (!cursor.moveToFirst()) {
				return null;
			} else{
				return objectFromCursor(cursor);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			DbHelper.closeCursor(cursor);
		}
	}

	/**
	 * Returns cursor of user accounts
	 * @param logicExpr - logical expression
	 * @return Cursor
	 */
	public Cursor getUserAccountsCursor(String logicExpr) {

		// getSQLWhere builds the final statement from the sql_dao_user_account resource query and
		// logicExpr; getAllUserAccounts and getUserAccounts both read through this cursor.
		return openRawQueryCursor(getSQLWhere(R.string.sql_dao_user_account, logicExpr));
	}

	/**
	 * Returns cursor of user account
	 * @param companyCode company code (stored as companyName at login)
	 * @param userLogin
	 * @param logicExpr -logical expression
	 * @return Cursor
	 */
	public Cursor getUserAccountCursor(String companyCode,String userLogin, String logicExpr) {

	// companyCode and userLogin follow the expression as arguments to getSQLWhere, for the by-user
	// query resource.
	return openRawQueryCursor(getSQLWhere(R.string.sql_dao_user_account_by_user, logicExpr, companyCode, userLogin));
	}

	/**
	 * Get list of accounts by logical expresion
	 *
	 * @param logicExpr - logical expression
	 * @return List<UserAccount>
	 */
	public List<UserAccount> getUserAccounts(String logicExpr) {

		// Same loop as getAllUserAccounts but narrowed by logicExpr; empty result gives an empty
		// list, an exception gives null.
		Cursor cursor = getUserAccountsCursor(logicExpr);
		List<UserAccount> result = null;

		try {
			result = new ArrayList<UserAccount>();

			while(cursor.moveToNext())
				result.add(objectFromCursor(cursor));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			DbHelper.closeCursor(cursor);
		}
		return result;
	}

	/**
	 * Create UserAccount object from cursor
	 * @param cursor Cursor from Database
	 * @return UserAccount object
	 */
	UserAccount objectFromCursor(Cursor cursor) throws ParseException{
		// An empty prefix means columns are read under their stored names, e.g. "login".
		return objectFromCursor(cursor, "");
	}

	/**
	 * aliasPrefix is prepended to each account column name read below, so a query that aliases
	 * columns, e.g. "ua_login" with prefix "ua_", can still be mapped.
	 */
	UserAccount objectFromCursor(Cursor cursor, String aliasPrefix) throws ParseException{
		UserAccount account =  new UserAccount();
		// fillFromCursorCommonObject takes no prefix, so the common columns are looked up under
		// their plain names even when aliasPrefix is set.
		super.fillFromCursorCommonObject(account, cursor);

		account.setCompanyGuid(DbHelper.getString(cursor, aliasPrefix + "companyGuid"));
		account.setCompanyName(DbHelper.getString(cursor, aliasPrefix + "companyName"));
		account.setDefaultLanguage(DbHelper.getString(cursor, aliasPrefix + "defaultLanguage"));
		account.setLogin(DbHelper.getString(cursor, aliasPrefix + "login"));
		account.setPassword(DbHelper.getString(cursor, aliasPrefix + "password"));
		account.setPersonGuid(DbHelper.getString(cursor, aliasPrefix + "personGuid"));
		account.setReasonForLock(DbHelper.getString(cursor, aliasPrefix + "reasonForLock"));
		// Datetime columns are parsed by DbHelper.getDatetime, one place the declared
		// ParseException may arise.
		account.setLastSuccessfullLoginAt(DbHelper.getDatetime(cursor, aliasPrefix + "lastSuccessfullLoginAt"));
		account.setLastUnsuccessfullLoginAt(DbHelper.getDatetime(cursor, aliasPrefix + "lastUnsuccessfullLoginAt"));
		account.setValidFrom(DbHelper.getDatetime(cursor, aliasPrefix + "validFrom"));
		account.setValidTo(DbHelper.getDatetime(cursor, aliasPrefix + "validTo"));
		account.setLocked(DbHelper.getBoolean(cursor, aliasPrefix + "isLocked"));
		account.setLockedAt(DbHelper.getDatetime(cursor, aliasPrefix + "lockedAt"));

		return account;
	}

	@Override
	public long insertObject(UserAccount object) {

		// Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails.
		return insertSyncObject(getWritableDatabase(), object);
	}

	@Override
	public long insertSyncObject(SQLiteDatabase syncDB, UserAccount object) {

		ContentValues values = getObjectContentValues(object);
		return syncDB.insert(TABLE_NAME, null, values);
	}

	@Override
	public boolean updateObject(UserAccount object) {
		return updateSyncObject(getWritableDatabase(), object);
	}

	public boolean insertOrUpdateObject(SQLiteDatabase db, UserAccount object){
		// The local-update flag is set before either branch writes the object, so both insert and
		// update carry it.
		object.setLocalUpdate(true);
		// A guid with no existing row takes the insert path: updatedAt and updatedByGuid are
		// copied into the creation fields, and success means an insert id above zero.
		if(!checkRecordExist(db, object.getGuid())){
			//record does not exists, use object update information 
			object.setCreatedAt(object.getUpdatedAt());
			object.setCreatedByGuid(object.getUpdatedByGuid());
			return insertObject(db, object) > 0;
		} else{
			return updateObject(db, object);
		}
	}

	public boolean updateSyncObject(SQLiteDatabase syncDB, UserAccount object) {

		ContentValues values = getObjectContentValues(object);
		// True only when at least one row with the object's guid changed; a guid absent from the
		// table gives false and inserts nothing.
		return syncDB.update(TABLE_NAME, values, "guid = ?", new String[]{String.valueOf(object.getGuid())}) > 0;
	}

	@Override
	public boolean deleteObject(UserAccount object) {
		return deleteSyncObject(getWritableDatabase(), object);
	}

	@Override
	public boolean deleteSyncObject(SQLiteDatabase syncDB, UserAccount object) {
		// True only when a row with the object's guid was removed; an unknown guid gives false.
		return syncDB.delete(TABLE_NAME, "guid = ?", new String[]{String.valueOf(object.getGuid())}) > 0;
	}

	@Override
	protected ContentValues getObjectContentValues(UserAccount object) {
		ContentValues values = new ContentValues();
		// Common fields go first; the account keys below match the column names read in
		// objectFromCursor, so renaming a column means changing both places.
		super.putContentValuesCommonFields(values, object);

		values.put("companyGuid", object.getCompanyGuid());
		values.put("companyName", object.getCompanyName());
		values.put("defaultLanguage", object.getDefaultLanguage());
		values.put("isLocked", object.isLocked());
		// Datetimes are stored as strings by DateTimeHelper and parsed back by
		// DbHelper.getDatetime when read.
		values.put("lastSuccessfullLoginAt", DateTimeHelper.parseDateTimeToString(object.getLastSuccessfullLoginAt()));
		values.put("lastUnsuccessfullLoginAt", DateTimeHelper.parseDateTimeToString(object.getLastUnsuccessfullLoginAt()));
		values.put("lockedAt", DateTimeHelper.parseDateTimeToString(object.getLockedAt()));
		values.put("login", object.getLogin());
		values.put("password", object.getPassword());
		values.put("personGuid", object.getPersonGuid());
		values.put("reasonForLock", object.getReasonForLock());
		values.put("validFrom", DateTimeHelper.parseDateTimeToString(object.getValidFrom()));
		values.put("validTo", DateTimeHelper.parseDateTimeToString(object.getValidTo()));

		return values;
	}

	@Override
	public ArrayList<UserAccount> getModifiedObjectList() {
		return null;
	}
}

/*
 * Reads and writes options in the NVCOption table, looked up as a full list, by filter or by
 * shortcut. All three cursor methods run the same options resource query, using getSQLWhere to add
 * a condition where one is given, and every reader closes its cursor in a finally block.
 * getOptions maps each column inline instead of through objectFromCursor, so a column added to one
 * mapping must also be added to the other. Writes go through Sync methods that take an explicit
 * database, and deletion removes the row outright rather than clearing isActive.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.Option;

public class OptionDAO extends BaseDAO<Option> 
{
	public OptionDAO() {
		super("NVCOption");
	}

	public Cursor getAllOptionsCursor()
	{
		return openRawQueryCursor(getSQL(R.string.sql_dao_options));
	}
	
	/**
	 * Returns an empty list when there are no options, or null if any row fails to map.
	 */
	public List<Option> getAllOptions()
	{		
		Cursor cr = getAllOptionsCursor();
		List<Option> optionList = null;
		
		try
		{
			optionList = new ArrayList<Option>();
			Option option = null;
			while (cr.moveToNext())
			{
				option = objectFromCursor(cr);			
				optionList.add(option);
			}			
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			return null;
		}
		finally
		{
			DbHelper.closeCursor(cr);
		}
		
		return optionList;
	}	
	
	public Cursor getOptionsCursor(String dbWhereQuery)	{
		return openRawQueryCursor(getSQLWhere(R.string.sql_dao_options, dbWhereQuery));
	}
	
	public List<Option> getOptions(String dbWhereQuery)
	{		
		Cursor cr = getOptionsCursor(dbWhereQuery);
		List<Option> optionList;
		
		try
		{
			optionList = new ArrayList<Option>();
			Option option = null;
			while (cr.moveToNext())
			{
				// This loop builds each Option field by field, including the common fields and
				// localUpdate, so it does not use objectFromCursor or the base-class helper.
				option = new Option();
				option.setCreatedAt(DbHelper.getDatetime(cr, "createdAt"));
				option.setSynchronizedAt(DbHelper.getDatetime(cr, "synchronizedAt"));
				option.setUpdatedAt(DbHelper.getDatetime(cr, "updatedAt"));
				option.setCreatedByGuid(DbHelper.getString(cr, "createdByGuid"));
				option.setGuid(DbHelper.getString(cr, "guid"));
				option.setName(DbHelper.getString(cr, "name"));
				option.setShortcut(DbHelper.getString(cr, "shortcut"));
				option.setType(DbHelper.getString(cr, "type"));
				option.setUpdatedByGuid(DbHelper.getString(cr, "updatedByGuid"));
				option.setValue(DbHelper.getString(cr, "value"));
				option.setActive(DbHelper.getBoolean(cr, "isActive"));
				option.setTombstone(DbHelper.getBoolean(cr, "isTombstone"));
				option.setLocalUpdate(DbHelper.getBoolean(cr, "localUpdate"));
				
				optionList.add(option);
			}			
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			return null;
		}
		finally
		{
			DbHelper.closeCursor(cr);
		}
		
		return optionList;
	}
	
	public Cursor getOptionCursor(String optionShortcut)
	{
		// getOption reads only the first row, so if several options share a shortcut, the rest are
		// ignored.
		String dbWhereQuery = TextHelper.notNullStringFormat("shortcut = '%s'", optionShortcut);
		
		return openRawQueryCursor(getSQLWhere(R.string.sql_dao_options, dbWhereQuery));
	}
	
	/**
	 * Returns null when no option has the shortcut or when mapping fails, since the exception is
	 * only printed.
	 */
	public Option getOption(String optionShortcut)
	{
		Cursor cursor = getOptionCursor(optionShortcut);
		Option option = null;
		try
		{
			if (cursor.moveToFirst())
			{
				option = objectFromCursor(cursor);
			}			
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		finally
		{
			DbHelper.closeCursor(cursor);
		}
		
		return option;
	}
	
	protected Option objectFromCursor(Cursor cursor) throws ParseException
	{
		return objectFromCursor(cursor, "");
	}
	/**
	 * The prefix goes before every column name and is also passed to the base class, so "" reads
	 * plain names such as "value".
	 */
	protected Option objectFromCursor(Cursor cursor, String prefix) throws ParseException
	{
		Option option = new Option();
		super.fillFromCursorCommonObject(option, cursor, prefix);

		option.setName(DbHelper.getString(cursor, prefix + "name"));
		option.setShortcut(DbHelper.getString(cursor, prefix + "shortcut"));
		option.setType(DbHelper.getString(cursor, prefix + "type"));
		option.setValue(DbHelper.getString(cursor, prefix + "value"));

		return option;
	}

	/** {@inheritDoc} */
	@Override
	public long insertObject(Option option) {	
		return insertSyncObject(getWritableDatabase(), option);

	}
	/** {@inheritDoc} */
	@Override
	public long insertSyncObject(SQLiteDatabase dbInstance, Option option) {	
		// Returns the new row id, or -1 if SQLite rejects the insert.
		return dbInstance.insert("NVCOption", null, getObjectContentValues(option));
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean updateObject(Option option) {
		return updateSyncObject(getWritableDatabase(), option);
	}
	
	public boolean updateSyncObject(SQLiteDatabase dbInstance, Option option) {
		return dbInstance.update("NVCOption",getObjectContentValues(option), "guid = ?", new String[] { option.getGuid() }) > 0;
	}

	/** {@inheritDoc} */
	@Override
	public boolean deleteObject(Option option) 
	{
		return deleteSyncObject(getWritableDatabase(), option);
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean deleteSyncObject(SQLiteDatabase dbInstance, Option option) 
	{
		// Removes the row itself, unlike the offer DAOs, which only clear isActive. Returns true
		// when a row with this guid was deleted.
		return dbInstance.delete("NVCOption", "guid = ?", new String[] { option.getGuid() }) > 0;
	}
	
	/** {@inheritDoc} */
	@Override
	protected ContentValues getObjectContentValues(Option option) 
	{
		ContentValues cValues = new ContentValues();        		       
        // The common fields are filled by the base class, and only the four option-specific
        // columns are added after them.
        super.putContentValuesCommonFields(cValues, option);		  

        cValues.put("name", option.getName());
        cValues.put("shortcut", option.getShortcut());
        cValues.put("type", option.getType());
        cValues.put("value", option.getValue());

        return cValues;
	}

	/** {@inheritDoc} */
	@Override
	public ArrayList<Option> getModifiedObjectList() {
		// inherited method for upload
		return null;
	}




	
}

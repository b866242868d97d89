/*
 * Reads and writes offers in the NVCOffer table, turning cursor rows into Offer objects and Offer
 * objects back into ContentValues. The list and single-object readers each open a cursor through
 * one of the *Cursor methods, map rows with objectFromCursor, and close the cursor in a finally
 * block. Each plain write method fetches the writable database and hands it to its Sync
 * counterpart, so a sync run can pass in its own database instance. Deletion only clears the
 * isActive flag, so a deleted offer stays in the table.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.Offer;

public class OfferDAO extends BaseDAO<Offer> 
{	
	public OfferDAO() {
		// The table name passed here is repeated as a literal in the insert, update and delete
		// methods below, so a rename must change every place.
		super("NVCOffer");
	}
	
	public List<Offer> getAllOffers()
	{
		// A null filter makes getOffersCursor run the resource query unchanged.
		return getOffers(null);
	}
	
	/**
	 * Returns an empty list when no row matches, but null when mapping a row throws, such as a
	 * ParseException from a date column, so callers must handle both results.
	 */
	public List<Offer> getOffers(String dbWhereQuery)
	{
		Cursor cr = getOffersCursor(dbWhereQuery);
		List<Offer> offerList;
		try
		{
			offerList = new ArrayList<Offer>();
			while (cr.moveToNext())
			{
				offerList.add(objectFromCursor(cr));
			}			
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			// Rows already read are dropped; the caller gets null, never a partial list.
			return null;
		}
		finally
		{
			DbHelper.closeCursor(cr);
		}
		
		return offerList;
	}
	
	/**
	 * Reads only the first row for the guid and returns null both when nothing matches and when
	 * mapping fails, because the exception is only printed.
	 */
	public Offer getOfferByGuid(String guid)
	{
		Offer offer = null;
		Cursor cr = getOfferByGuidCursor(guid);
		try
		{
			if (cr.moveToFirst())
			{
				offer = objectFromCursor(cr);
			}			
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		finally
		{
			DbHelper.closeCursor(cr);
		}
		
		return offer;
	}

	/**
	 * Unlike the other readers this has no catch, so a read failure reaches the caller, while the
	 * finally block still closes the cursor.
	 */
	public String getCurrentOfferGuid()
	{
		String offerGuid = null;
		Cursor cr = openRawQueryCursor(getSQL(R.string.sql_dao_offer_current_guid));
		try
		{
			if (cr.moveToFirst())
			{
				offerGuid = DbHelper.getString(cr, "guid");
			}			
		}
		finally
		{
			DbHelper.closeCursor(cr);
		}
		
		return offerGuid;
	}

	/**
	 * Builds only the first row of the current-offer query, or returns null when there is none or
	 * mapping fails.
	 */
	public Offer getCurrentOffer()
	{
		Offer offer = null;
		Cursor cr = getCurrentOfferCursor();
		try
		{
			if (cr.moveToFirst())
			{
				offer = objectFromCursor(cr);
			}			
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		finally
		{
			DbHelper.closeCursor(cr);
		}
		
		return offer;
	}
	
	public Cursor getAllOffersCursor()
	{	
		return getOffersCursor(null);
	}
	
	public Cursor getOffersCursor(String dbWhereQuery)
	{
		String sql = getSQL(R.string.sql_dao_offer); 
		
		// The filter is joined with AND, so the resource SQL must already end in a WHERE
		// condition. A null or empty filter leaves it unchanged; for example "version > 1" yields
		// the base SQL followed by " AND (version > 1)".
		if (!TextUtils.isEmpty(dbWhereQuery))
		{
			sql = String.format("%s AND (%s)", sql, dbWhereQuery);
		}
		
		return openRawQueryCursor(sql);
	}
	
	public Cursor getOfferByGuidCursor(String guid)
	{
		return openRawQueryCursor(getSQL(R.string.sql_dao_offer_by_guid, guid));
	}

	/**
	 * Pobiera obowiązującą ofertę
	 * 
	 * @return Cursor aktualnej oferty
	 */
	public Cursor getCurrentOfferCursor()
	{
		// The current date is formatted once and fed to both placeholders, so both comparisons in
		// the query use the same moment.
		String dateString = DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate());
		
		return openRawQueryCursor(getSQL(R.string.sql_dao_offer_current, dateString, dateString));
	}
	
	/**
	 * The base class fills the common columns first, then the offer-specific ones are read.
	 * Parsing dateTimeFrom or dateTimeTo can throw ParseException, which the readers above catch.
	 */
	protected Offer objectFromCursor(Cursor cursor) throws ParseException 
	{
		Offer offer = new Offer();
		super.fillFromCursorCommonObject(offer, cursor);
		
		offer.setName(DbHelper.getString(cursor, "name"));
		offer.setPreviousOrderGuid(DbHelper.getString(cursor, "previousOrderGuid"));
		offer.setStatusGuid(DbHelper.getString(cursor, "statusGuid"));
		offer.setVersion(DbHelper.getInt(cursor, "version"));
		offer.setDateTimeFrom(DbHelper.getDatetime(cursor, "dateTimeFrom"));
		offer.setDateTimeTo(DbHelper.getDatetime(cursor, "dateTimeTo"));

		return offer;
	}

	/** {@inheritDoc} */
	@Override
	public long insertObject(Offer object) 
	{	
		return insertSyncObject(getWritableDatabase(), object);
	}
	
	/** {@inheritDoc} */
	@Override
	public long insertSyncObject(SQLiteDatabase dbInstance, Offer object) 
	{	
		// Returns the new row id, or -1 if SQLite rejects the insert.
		return dbInstance.insert("NVCOffer", null, getObjectContentValues(object));
	}

	/** {@inheritDoc} */
	@Override
	public boolean updateObject(Offer object) 
	{
		return updateSyncObject(getWritableDatabase(), object);
	}
	
	public boolean updateSyncObject(SQLiteDatabase dbInstance, Offer object) 
	{
		// Matches on guid and returns true only if at least one row changed, so a guid that is not
		// in the table gives false.
		return dbInstance.update("NVCOffer", getObjectContentValues(object), "guid = ?", new String[] { object.getGuid() }) > 0;
	}

	/** {@inheritDoc} */
	@Override
	public boolean deleteObject(Offer offer) 
	{
		return deleteSyncObject(getWritableDatabase(), offer);
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean deleteSyncObject(SQLiteDatabase dbInstance, Offer offer) 
	{	
		// Soft delete: only isActive is set to 0, so the row and all its other columns remain in
		// the table.
		ContentValues values = new ContentValues();
		values.put("isActive", 0);
		
		return dbInstance.update("NVCOffer",values, "guid = ?", new String[] { offer.getGuid() }) > 0;	
	}

	/** {@inheritDoc} */
	@Override
	protected ContentValues getObjectContentValues(Offer offer) 
	{
		ContentValues cValues = new ContentValues();        		       
        super.putContentValuesCommonFields(cValues, offer);		
        
        // Dates are stored as strings through the same helper that formats the current date for
        // the current-offer query.
        cValues.put("dateTimeFrom", DateTimeHelper.parseDateTimeToString(offer.getDateTimeFrom()));
		cValues.put("dateTimeTo", DateTimeHelper.parseDateTimeToString(offer.getDateTimeTo()));
		cValues.put("name", offer.getName());
		cValues.put("previousOrderGuid", offer.getPreviousOrderGuid());
		cValues.put("statusGuid", offer.getStatusGuid());
		cValues.put("version", offer.getVersion());

        return cValues;
	}

	/** {@inheritDoc} */
	@Override
	public ArrayList<Offer> getModifiedObjectList() {
		// inherited method for upload
		return null;
	}
	
	
}

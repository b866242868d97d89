/*
 * Reads and writes offer line items in the NVCOfferItem table, optionally joined with their
 * catalogue items. Plain readers map rows through objectFromCursor with no prefix. The joined
 * readers run a query whose columns carry the "offeritem_" and "item_" prefixes: they build the
 * OfferItem from the first set, build an Item through ItemDAO from the second, and attach it. Each
 * reader closes its cursor in a finally block. Writes go through Sync methods that take an
 * explicit database, and deletion only sets isActive to 0.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.Item;
import pl.selvalor.ksnaviconcommon.model.OfferItem;

public class OfferItemDAO extends BaseDAO<OfferItem> 
{	
	public OfferItemDAO() {
		super("NVCOfferItem");
	}
	
	public List<OfferItem> getAllOfferItems()
	{
		return getOfferItems(null);
	}
	
	/**
	 * Returns an empty list when nothing matches, or null if any row fails to map.
	 */
	public List<OfferItem> getOfferItems(String dbWhereQuery)
	{		
		Cursor cr = getOfferItemsCursor(dbWhereQuery);
		
		List<OfferItem> offerItemsList;
		
		try
		{
			offerItemsList = new ArrayList<OfferItem>();
			while (cr.moveToNext())
			{
				offerItemsList.add(objectFromCursor(cr));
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
		
		return offerItemsList;
	}
	
	/**
	 * Each row yields one OfferItem with its Item attached, and a new ItemDAO is created for every
	 * row. Returns null rather than a partial list if any row fails.
	 */
	public ArrayList<OfferItem> getOfferItemsWithItemList(String dbWhereQuery)
	{
		Cursor cr = getOfferItemsWithItemCursorList(dbWhereQuery);
		ArrayList<OfferItem> offerItemsList;
		
		try
		{
			offerItemsList = new ArrayList<OfferItem>();
			while (cr.moveToNext())
			{
				// Both prefixes must match the column aliases in the joined resource query, since
				// each field is read by prefix plus column name.
				OfferItem offerItem = objectFromCursor(cr, "offeritem_");
				ItemDAO itemDAO = new ItemDAO();
				Item item = itemDAO.objectFromCursor(cr, "item_");
				offerItem.setItem(item);
				offerItemsList.add(offerItem);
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
		
		return offerItemsList;
	}
	
	public Cursor getAllOfferItemsCursor()
	{
		return getOfferItemsCursor(null);
	}
	
	public Cursor getOfferItemsCursor(String dbWhereQuery)
	{
		String sql = getSQL(R.string.sql_dao_offer_items);
		if (!TextUtils.isEmpty(dbWhereQuery))
		{
			sql = String.format("%s AND (%s)", sql, dbWhereQuery);
		}
		
		return openRawQueryCursor(sql);
	}
	
	public Cursor getOfferItemsWithItemCursorList(String dbWhereQuery)
	{
		// The current time fills the first two placeholders of the resource query.
		String dateString = DateTimeHelper.dateTimeToString(new Date());
		// The optional filter fills the third placeholder, either as an empty string or already
		// wrapped, so "x = 1" becomes " AND (x = 1)". The resource query must therefore place it
		// where an AND clause is valid.
		String whereQuery = "";
		if (!TextUtils.isEmpty(dbWhereQuery))
			whereQuery = String.format(" AND (%s)", dbWhereQuery);
		
		return openRawQueryCursor(getSQL(R.string.sql_dao_offer_items_list, dateString, dateString, whereQuery));
	}
	
	/**
	 * Runs the joined query with the given filter and builds only the first row. Returns null when
	 * nothing matches or when mapping fails.
	 */
	public OfferItem getOfferItemDetails(String whereQuery)
	{
		OfferItem offerItem = null;
		Cursor cr = getOfferItemsWithItemCursorList(whereQuery);
		try
		{
			if (cr.moveToFirst())
			{
				offerItem = objectFromCursor(cr, "offeritem_");
				ItemDAO itemDAO = new ItemDAO();
				Item item = itemDAO.objectFromCursor(cr, "item_");
				offerItem.setItem(item);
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
		return offerItem;
	}
	
	public ArrayList<OfferItem> getOfferItemsByOffer(String offerGuid)
	{
		// The guid is quoted into the condition text, which the joined query then wraps again in "
		// AND (...)".
		String sqlWhere = String.format("NVCOfferItem.offerGuid = '%s'", offerGuid);
		
		return getOfferItemsWithItemList(sqlWhere);
	}
	
	/**
	 * Keys the map by itemGuid, so when two rows share an item the later row replaces the earlier
	 * one. Only ParseException is caught, and then the map built up to the failing row is
	 * returned. Other exceptions reach the caller after the cursor is closed.
	 */
	public HashMap<String, OfferItem> getOfferItemsGuidsWithPrices(String offerGuid)
	{
		Cursor cr = openRawQueryCursor(getSQL(R.string.sql_dao_offer_items_simple, offerGuid));
		
		HashMap<String, OfferItem> offerItemsHashMap = new HashMap<String, OfferItem>();
		try
		{
			while (cr.moveToNext())
			{
				OfferItem offerItem = objectFromCursor(cr, "");
				String guid = DbHelper.getString(cr, "itemGuid");
				
				offerItemsHashMap.put(guid, offerItem);
			}
		}
		catch (ParseException pe)
		{
			pe.printStackTrace();
		}
		finally
		{
			DbHelper.closeCursor(cr);
		}
		
		return offerItemsHashMap;
	}

	/**
	 * Unprefixed form used by getOfferItems, where the query returns plain column names.
	 */
	protected OfferItem objectFromCursor(Cursor cursor) throws ParseException
	{
		return objectFromCursor(cursor, "");
	}
	/**
	 * Each column name is the prefix followed by the field name, so the prefix "offeritem_" reads
	 * "offeritem_price", and "" reads "price". The same prefix is passed to the base class for the
	 * common fields.
	 */
	protected OfferItem objectFromCursor(Cursor cursor, String prefix) throws ParseException
	{
		OfferItem offerItem = new OfferItem();
		super.fillFromCursorCommonObject(offerItem, cursor, prefix);
		offerItem.setValidFromDateTime(DbHelper.getDatetime(cursor,prefix + "validFromDateTime"));
		offerItem.setDescription(DbHelper.getString(cursor,prefix + "description"));
		offerItem.setItemGuid(DbHelper.getString(cursor,prefix + "itemGuid"));
		offerItem.setOfferGuid(DbHelper.getString(cursor,prefix + "offerGuid"));
		offerItem.setVatGuid(DbHelper.getString(cursor,prefix + "vatGuid"));
		offerItem.setItemId(DbHelper.getInt(cursor,prefix + "itemId"));
		offerItem.setPosition(DbHelper.getInt(cursor,prefix + "position"));
		offerItem.setPreferential(DbHelper.getBoolean(cursor,prefix + "isPreferential"));
		offerItem.setPrice(DbHelper.getDouble(cursor,prefix + "price"));
		
		return offerItem;
	}
	
	/**
	 * Reads item columns with no prefix and takes the item name from an "itemName" column, not
	 * "name".
	 */
	protected Item objectFromCursorItem(Cursor cursor) throws ParseException
	{
		Item item = new Item();

		item.setBloz(DbHelper.getString(cursor,"bloz"));
		item.setForm(DbHelper.getString(cursor,"form"));
		item.setName(DbHelper.getString(cursor,"itemName"));
		item.setDose(DbHelper.getString(cursor,"dose"));
		item.setPackageItem(DbHelper.getString(cursor,"package"));
		item.setProducerName(DbHelper.getString(cursor,"producerName"));
		item.setEanCode(DbHelper.getString(cursor,"eanCode"));
		item.setShortName(DbHelper.getString(cursor,"shortName"));
		item.setTradeName(DbHelper.getString(cursor,"tradeName"));
		item.setExternalItemCode(DbHelper.getString(cursor,"externalItemCode"));
		
		return item;
	}

	/** {@inheritDoc} */
	@Override
	public long insertObject(OfferItem object)
	{	
		return insertSyncObject(getWritableDatabase(), object);
	}
	
	/** {@inheritDoc} */
	@Override
	public long insertSyncObject(SQLiteDatabase dbInstance, OfferItem object)
	{	
		// Returns the new row id, or -1 if SQLite rejects the insert.
		return dbInstance.insert("NVCOfferItem", null, getObjectContentValues(object));
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean updateObject(OfferItem object) 
	{
		return updateSyncObject(getWritableDatabase(), object);
	}

	public boolean updateSyncObject(SQLiteDatabase dbInstance, OfferItem object) 
	{
		// True only when at least one row with this guid was changed.
		return dbInstance.update("NVCOfferItem", getObjectContentValues(object), "guid = ?", new String[] { object.getGuid() }) > 0;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean deleteObject(OfferItem offerItem) 
	{
		return deleteSyncObject(getWritableDatabase(), offerItem);
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean deleteSyncObject(SQLiteDatabase dbInstance, OfferItem offerItem) 
	{
		// Soft delete: the row stays and only isActive becomes 0.
		ContentValues values = new ContentValues();
		values.put("isActive", 0);
		
		return dbInstance.update("NVCOfferItem",values, "guid = ?", new String[] { offerItem.getGuid() }) > 0;
	}
	
	/** {@inheritDoc} */
	@Override
	protected ContentValues getObjectContentValues (OfferItem offerItem)
	{
		ContentValues cValues = new ContentValues();        		       
        super.putContentValuesCommonFields(cValues, offerItem);		 
        
		cValues.put("description", offerItem.getDescription());
		// Stored through the Boolean overload of ContentValues.put.
		cValues.put("isPreferential", offerItem.isPreferential());
		cValues.put("itemGuid", offerItem.getItemGuid());
		cValues.put("itemId", offerItem.getItemId());
		cValues.put("offerGuid", offerItem.getOfferGuid());
		cValues.put("position", offerItem.getPosition());
		cValues.put("price", offerItem.getPrice());
		// The validity date is written as a string through DateTimeHelper, the same helper
		// OfferDAO uses for its dates.
		cValues.put("validFromDateTime", DateTimeHelper.parseDateTimeToString(offerItem.getValidFromDateTime()));
		cValues.put("vatGuid", offerItem.getVatGuid());
		
		return cValues;
	}
	
	/** {@inheritDoc} */
	@Override
	public ArrayList<OfferItem> getModifiedObjectList() {
		// inherited method for upload
		return null;
	}
	
}

/*
 * Reads and writes NVCObjectDictionaryData rows, which link an object and its object type to an
 * attribute and a dictionary entry; isMineLine flags the row that the category lookups select. The
 * list readers return only active rows. The customer category readers run SQL resources filtered
 * on objectDict.objectGuid and isMineLine = 1, then add the entry code from the joined row.
 * insertProposalCategoryForCustomer uses these pieces in order: it reads the current category,
 * checks the edit level through AttributeDAO, and resolves guids through ObjectTypeDAO and
 * AttributeDAO. It then unflags the current row and inserts the new one, sometimes together with a
 * Proposal.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.Attribute;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.ObjectDictionaryData;
import pl.selvalor.ksnaviconcommon.model.Proposal;

public class ObjectDictionaryDataDAO extends BaseDAO<ObjectDictionaryData> {

	private static final String tableName = "NVCObjectDictionaryData";

	public ObjectDictionaryDataDAO() {
		super(tableName);
	}


	/**
	 * Only rows with isActive = 1 are returned. The caller owns the cursor and must close it.
	 */
	public Cursor getAllObjectDictionaryDataCursor() {
		String sql = String.format("SELECT * FROM %s WHERE isActive = 1", tableName);
		return openRawQueryCursor(sql);
	}


	public List<ObjectDictionaryData> getAllObjectDictionaryData() {
		// Returns null on any exception rather than a partial list, and an empty list when there
		// are no rows.
		Cursor objectDictionaryDataCursor = getAllObjectDictionaryDataCursor();
		List<ObjectDictionaryData> objectDictionaryData;
		try {
			objectDictionaryData = new ArrayList<>();
			while (objectDictionaryDataCursor.moveToNext()) {
				objectDictionaryData.add(objectFromCursor(objectDictionaryDataCursor));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			objectDictionaryData = null;
		} finally {
			DbHelper.closeCursor(objectDictionaryDataCursor);
		}

		return objectDictionaryData;
	}

	/**
	 * Pobiera dane na temat danych słownikowych obiektów zgodnych z podanymi zapytaniami.
	 *
	 * @param whereQuery
	 * @return Obiekt klasy <code>Cursor</code>.
	 */
	public Cursor getObjectDictionaryDataCursor(String whereQuery) {
		// whereQuery is pasted after AND as raw SQL without parentheses. A clause such as a = 1 OR
		// b = 2 would group as (isActive = 1 AND a = 1) OR b = 2, so callers must parenthesize OR
		// conditions and escape any values themselves.
		String sql = String.format("SELECT * FROM %s WHERE isActive = 1 AND %s", tableName, whereQuery);
		return openRawQueryCursor(sql);
	}

	public List<ObjectDictionaryData> getObjectDictionaryDataList(String whereQuery) {
		Cursor objectDictionaryDataCursor = getObjectDictionaryDataCursor(whereQuery);
		List<ObjectDictionaryData> objectDictionaryData;
		try {
			objectDictionaryData = new ArrayList<>();
			while (objectDictionaryDataCursor.moveToNext()) {
				objectDictionaryData.add(objectFromCursor(objectDictionaryDataCursor));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			objectDictionaryData = null;
		} finally {
			DbHelper.closeCursor(objectDictionaryDataCursor);
		}

		return objectDictionaryData;
	}

	/**
	 * Pobiera dane na temat kategorii dla klienta
	 *
	 * @param customerGuid
	 * @return Obiekt klasy <code>ObjectDictionaryData</code>.
	 */
	public ObjectDictionaryData getProposalCategoryForCustomer(String customerGuid) {
		// Only the first row is used. Besides the mapped link fields, the result gets a
		// DictionaryData holding only the entry code from the proposalCategoryEntryCode column,
		// which the row must contain. Returns null when no row matches or on any exception.
		Cursor cursor = getMainProposalCategoryEntryCodeForCustomerCursor(customerGuid);
		ObjectDictionaryData odd;
		try {
			if (!cursor.moveToFirst())
				return null;
			odd = objectFromCursor(cursor);
			DictionaryData dd = new DictionaryData();
			dd.setDictionaryEntryCode(DbHelper.getString(cursor, "proposalCategoryEntryCode"));
			odd.setDictionaryData(dd);
		} catch (Exception ex) {
			ex.printStackTrace();
			odd = null;
		} finally {
			DbHelper.closeCursor(cursor);
		}
		return odd;
	}

	/**
	 * Pobiera <code>Cursor</code> na temat głównej kategorii klienta.
	 *
	 * @param customerGuid
	 * @return Obiekt klasy <code>Cursor</code>.
	 */
	private Cursor getMainProposalCategoryEntryCodeForCustomerCursor(String customerGuid) {
		// Selects the customer's row flagged isMineLine = 1, with the guid quoted and escaped. The
		// SQL resource must use the alias objectDict for this condition to apply.
		String whereQuery = String.format("objectDict.objectGuid = %s AND objectDict.isMineLine = 1", DatabaseUtils.sqlEscapeString(customerGuid));
		String sql = getSQLWhere(R.string.sql_dao_object_dictionary_data_get_proposal_category, whereQuery);
		return openRawQueryCursor(sql);
	}

	/**
	 * Pobiera dane na temat kategorii zamrożenia dla klienta
	 *
	 * @param customerGuid
	 * @return Obiekt klasy <code>ObjectDictionaryData</code>.
	 */
	public ObjectDictionaryData getFreezeCategoryForCustomer(String customerGuid) {
		// Works like getProposalCategoryForCustomer but runs the freeze query. The entry code is
		// still read from the proposalCategoryEntryCode column, so the freeze SQL must expose its
		// code under that name.
		Cursor cursor = getMainFreezeCategoryEntryCodeForCustomerCursor(customerGuid);
		ObjectDictionaryData odd;
		try {
			if (!cursor.moveToFirst())
				return null;
			odd = objectFromCursor(cursor);
			DictionaryData dd = new DictionaryData();
			dd.setDictionaryEntryCode(DbHelper.getString(cursor, "proposalCategoryEntryCode"));
			odd.setDictionaryData(dd);
		} catch (Exception ex) {
			ex.printStackTrace();
			odd = null;
		} finally {
			DbHelper.closeCursor(cursor);
		}
		return odd;
	}

	/**
	 * Pobiera definicje kursora dotyczące kategorii zamrożenia klienta.
	 *
	 * @param customerGuid
	 * @return Obiekt klasy <code>Cursor</code>.
	 */
	private Cursor getMainFreezeCategoryEntryCodeForCustomerCursor(String customerGuid) {
		String whereQuery = String.format("objectDict.objectGuid = %s AND objectDict.isMineLine = 1", DatabaseUtils.sqlEscapeString(customerGuid));
		String sql = getSQLWhere(R.string.sql_dao_object_dictionary_data_get_freeze_category, whereQuery);
		return openRawQueryCursor(sql);
	}

	/**
	 * Pobiera listę definicji kategorii klienta; ponadto pobierane są dane na temat ew. relacji
	 * z atrybutem i słownikiem.
	 *
	 * @param customerGuid
	 * @return Obiekt klasy <code>ArrayList</code>.
	 */
	public ArrayList<ObjectDictionaryData> getCategoryListForCustomer(String customerGuid) {
		// The same row is mapped by both DictionaryDataDAO and AttributeDAO, so the joined query
		// must return both sets of columns. The link row's own fields stay unset. Returns null on
		// any exception.
		Cursor cursor = getCategoryListForCustomerCursor(customerGuid);
		ArrayList<ObjectDictionaryData> result;
		try {
			result = new ArrayList<>();
			while (cursor.moveToNext()) {
				ObjectDictionaryData odd = new ObjectDictionaryData();
				odd.setDictionaryData(new DictionaryDataDAO().objectFromCursor(cursor));
				odd.setAttribute(new AttributeDAO().objectFromCursor(cursor));
				result.add(odd);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		} finally {
			DbHelper.closeCursor(cursor);
		}
		return result;
	}

	public void insertProposalCategoryForCustomer(ObjectDictionaryData odd, String customerGuid, int access) {
		SQLiteDatabase db = getWritableDatabase();
		insertProposalCategoryForCustomer(db, odd, customerGuid, access);
	}

	/**
	 * Zapisuje kategorię klienta.
	 *
	 * @param odd
	 * @param customerGuid
	 * @param access
	 */
	public void insertProposalCategoryForCustomer(SQLiteDatabase db, ObjectDictionaryData odd, String customerGuid, int access) {
		// A null odd does nothing, and odd.getDictionaryData() must not be null, because its entry
		// code is read next.
		if (odd == null)
			return;

		AttributeDAO adao = new AttributeDAO();

		String proposalCategoryCode = TextHelper.notNull(odd.getDictionaryData().getDictionaryEntryCode());
		// The current category is read through openRawQueryCursor, not through db.
		ObjectDictionaryData proposalCategory = getProposalCategoryForCustomer(customerGuid);

		// Nothing is written when the new code equals the current one, for example both "A". With
		// no current category the new code is compared with an empty string, so an empty code
		// writes nothing.
		if (proposalCategoryCode.equals(proposalCategory != null ? TextHelper.notNull(proposalCategory.getDictionaryData().getDictionaryEntryCode()) : "")) return;

		String objectType = "customer";
		String attributeName = "ProposalCategory";
		// The edit level of the customer's ProposalCategory attribute decides whether this caller
		// may change it and whether a Proposal is created as well.
		int level = adao.getEditAttribute(objectType, attributeName);

		// access must not exceed the level: with level 2, access 3 returns without writing, while
		// access 1 or 2 goes on.
		if (access > level) return;

		ObjectTypeDAO odao = new ObjectTypeDAO();
		String objectTypeGuid = odao.getObjectTypeGuidByType(objectType);
		String userGuid = NaviconApplication.getInstance().getCurrentUserId();
		String attributeGuid = adao.getAttributeGuid(objectType, attributeName);
		String odGuid = odd.getGuid();

		// ustawiamy guidy
		odd.setAttributeGuid(attributeGuid);
		odd.setObjectGuid(customerGuid);
		odd.setObjectTypeGuid(objectTypeGuid);

		// jeżeli aktualna kategoria dla klienta istnieje, zostaje "IsMineLine" ustawiony na false
		if (proposalCategory != null) {
			// The old row is unflagged before the insert, so of the two rows only the new one
			// keeps isMineLine, and the isMineLine = 1 lookups then select it.
			proposalCategory.setUpdateObjectInformation(userGuid);
			proposalCategory.setMineLine(false);
			updateObject(db, proposalCategory, false);
		}

		// i tworzymy nowy rekord
		odd.setCreateObjectInformation(userGuid);
		odd.setMineLine(true);
		// A fresh guid makes the insert create a new row rather than reuse the guid odd came with.
		odd.setGuid(ObjectDictionaryData.createNewGuid());

		if (level == Attribute.EDIT_PROPERTY_PROPOSAL_UPDATE) {
            // Looks up the dictionary guid that ProposalDAO.getNewProposal receives as the
            // operation type, along with the user, the object type and the customer.
            String operattypeGuid = new DictionaryDataDAO().getDictionaryDataGuidByEntryCode("operattype", "02"); // TODO: przeniesienie do ustawień
			Proposal proposal = ProposalDAO.getNewProposal(userGuid, objectTypeGuid, customerGuid, operattypeGuid);

			ProposalDAO pdao = new ProposalDAO();
			pdao.insertObject(db, proposal);
		}

		// The stored row takes dictionaryDataGuid from odd's own field, not from the
		// DictionaryData used above for the comparison.
		insertObject(db, odd);
	}

	/**
	 * Pobiera kursor na temat listy kategorii dla klienta.
	 *
	 * @param customerGuid
	 * @return Object klasy <code>Cursor</code>.
	 */
	public Cursor getCategoryListForCustomerCursor(String customerGuid) {
		// The caller owns the returned cursor and must close it.
		String sql = getSQL(R.string.sql_dao_object_dictionary_data_categories_for_customer, customerGuid);
		return openRawQueryCursor(sql);
	}

	/**
	 * Package-private, so other DAOs in this package can call it. Besides the common fields filled
	 * by the base class, it reads only the link columns.
	 */
	ObjectDictionaryData objectFromCursor(Cursor cursor) throws ParseException {
		ObjectDictionaryData object = new ObjectDictionaryData();

		super.fillFromCursorCommonObject(object, cursor);

		object.setAttributeGuid(DbHelper.getString(cursor, "attributeGuid"));
		object.setDictionaryDataGuid(DbHelper.getString(cursor, "dictionaryDataGuid"));
		object.setObjectGuid(DbHelper.getString(cursor, "objectGuid"));
		object.setObjectTypeGuid(DbHelper.getString(cursor, "objectTypeGuid"));
		object.setMineLine(DbHelper.getBoolean(cursor, "isMineLine"));

		return object;
	}

	@Override
	public ArrayList<ObjectDictionaryData> getModifiedObjectList() {
		// Always returns null, so this table supplies no modified-object list.
		return null;
	}


	@Override
	public long insertObject(ObjectDictionaryData object) {
		return insertSyncObject(getWritableDatabase(), object);
	}

	@Override
	public long insertSyncObject(SQLiteDatabase db, ObjectDictionaryData object) {
		return db.insert(tableName, null, getObjectContentValues(object));
	}

	@Override
	public boolean updateObject(ObjectDictionaryData object) {
		return updateSyncObject(getWritableDatabase(), object);
	}

	public boolean updateSyncObject(SQLiteDatabase db, ObjectDictionaryData object) {
		String whereClause = "guid = ?";
		// Matches by guid and returns true when at least one row changed.
		return db.update(tableName, getObjectContentValues(object), whereClause, new String[]{object.getGuid()}) > 0;
	}

	@Override
	public boolean deleteObject(ObjectDictionaryData object) {
		return deleteSyncObject(getWritableDatabase(), object);
	}

	@Override
	public boolean deleteSyncObject(SQLiteDatabase db, ObjectDictionaryData object) {
		String whereClause = "guid = ?";
		// Deletes the matching rows outright and returns true when at least one was removed.
		return db.delete(tableName, whereClause, new String[]{object.getGuid()}) > 0;
	}

	@Override
	protected ContentValues getObjectContentValues(ObjectDictionaryData object) {
		ContentValues values = new ContentValues();
		// These keys must match the columns read in objectFromCursor, and isMineLine is stored
		// from the boolean flag.
		super.putContentValuesCommonFields(values, object);
		values.put("attributeGuid", object.getAttributeGuid());
		values.put("dictionaryDataGuid", object.getDictionaryDataGuid());
		values.put("isMineLine", object.isMineLine());
		values.put("objectGuid", object.getObjectGuid());
		values.put("objectTypeGuid", object.getObjectTypeGuid());
		return values;
	}
}

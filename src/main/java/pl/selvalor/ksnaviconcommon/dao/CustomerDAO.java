/*
 * Reads and writes customer rows of the NVCCustomer SQLite table and turns them into Customer
 * objects, filling in address and territorial division data from joined columns. Each query method
 * takes its SQL text from a string resource through getSQL, appends filters or ordering, opens a
 * cursor and maps each row through shared helpers such as objectFromCursor, fromCursorAddress and
 * fromCursorTerritorialDivision. The read methods close their cursor in a finally block and print
 * exceptions instead of passing them on. On save, fields the user may not edit are first restored
 * from the stored copy, and then contacts, addresses and supplier relations are written.
 * saveCustomerByProposal also creates a Proposal row inside one transaction.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksandroidcommon.helper.GpsHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.Attribute;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.Proposal;

/**
 * CustomerDAO klasa obsugujaca baze danych dla NVCCustomer
 */
public class CustomerDAO extends BaseDAO<Customer> {

	/**
	 * Gives BaseDAO the table name NVCCustomer.
	 */
	public CustomerDAO() {
		super("NVCCustomer");
	}

	public List<Customer> getAllCustomers() {
		// A null filter makes getCustomersCursor add only the ORDER BY clause, so every row of the
		// base query is returned.
		return getCustomers(null);
	}

	/**
	 * Pobiera wszystkich Customerow, wraz z Adresami i informacja terytorialna
	 * 
	 * @return lista wszystkich klientow
	 */
	public List<Customer> getCustomers(String whereFilterSql) {

		// This list view reads only name, name extension, freeze and proposal category guids, guid
		// and central id, plus address and territorial division. Every other Customer field keeps
		// its default.
		Cursor cursor = getCustomersCursor(whereFilterSql);

		try {
			List<Customer> list = new ArrayList<Customer>();

			while (cursor.moveToNext()) {
				Customer dataObject = new Customer();
				dataObject.setName(DbHelper.getString(cursor, "name"));
				dataObject.setNameExt(DbHelper.getString(cursor, "nameExt"));
				dataObject.setFreezeCategoryGuid(DbHelper.getString(cursor,
						"freezeCategoryGuid"));
				dataObject.setGuid(DbHelper.getString(cursor, "guid"));
				dataObject.setCentralId(DbHelper.getString(cursor,
						"centralID"));
				dataObject.setProposalCategoryGuid(DbHelper.getString(cursor,
						"proposalCategoryGuid"));

				dataObject = fromCursorAddress(dataObject, cursor);

				dataObject = fromCursorTerritorialDivision(dataObject, cursor);

				list.add(dataObject);
			}

			return list;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure part way through drops the rows already mapped and returns an empty
			// list, never null.
			return new ArrayList<Customer>();
		} finally {
			DbHelper.closeCursor(cursor);
		}
	}

	public Cursor getCustomersCursor(String whereFilterSql) {
		String sql = getSQL(R.string.sql_dao_customer_all);

		// The filter is put in parentheses and joined with AND, so the base query must end in a
		// condition that AND can extend. For example, "a=1 OR b=2" becomes "... AND (a=1 OR b=2)
		// ORDER BY NVCCustomer.name", and the OR cannot weaken the base conditions.
		if (!TextUtils.isEmpty(whereFilterSql))
			sql = String.format("%s AND (%s) ORDER BY NVCCustomer.name", sql, whereFilterSql);
		else
			sql = sql + " ORDER BY NVCCustomer.name";

		return openRawQueryCursor(sql);
	}

	/**
	 * Metoda do pobrania calej struktury klientow z podleglymi im klientami.
	 * Metoda pobiera w pierwszej kolejnosci cala grupe dla przekazanego
	 * parenta a nastepnie pobiera wszystkich podleglych klientow przez
	 * zdefiniowana wczesniej grupe. Wyniki zapisywane sa do HashMapy aby
	 * zachowac unikalnosc.
	 * 
	 * @param parentGuid
	 *            Guid parenta grupy dla ktorej pobierani sa klienci
	 * @param whereFilterSql
	 *            nieuzywany
	 */
	public List<Customer> getCustomersByGroupGuid(String parentGuid,
			String whereFilterSql) {
		// Each group row either describes a customer directly or points through groupChildGuid to
		// a nested group. Nested groups are resolved by calling this method again with that child
		// guid.
		Cursor cursor = getCustomersByGroupGuidCursor(parentGuid, null);

		try {
			// Keyed by customer guid, so a customer reached through several groups shows up once.
			// A later put with the same guid replaces the earlier object, and the result order
			// follows HashMap iteration, not name.
			HashMap<String, Customer> customersHashMap = new HashMap<String, Customer>();

			while (cursor.moveToNext()) {
				String parentChildGuid = DbHelper.getString(cursor,
						"groupChildGuid", null);
				// A null or empty groupChildGuid (null is the default when the column is missing)
				// marks a plain customer row. It gets the full mapping: all columns plus address
				// and territorial division.
				if (TextUtils.isEmpty(parentChildGuid)) {
					Customer dataObject = objectFromCursorFull(cursor);
					customersHashMap.put(dataObject.getGuid(), dataObject);
				} else {
					// do pobrania listy podleglych klientow
					List<Customer> childList = getCustomersByGroupGuid(parentChildGuid);
					// Nested groups are walked depth first. Each nested call opens and closes its
					// own cursor while this cursor is still open.
					for (Customer item : childList) {
						customersHashMap.put(item.getGuid(), item);
					}
				}
			}

			return new ArrayList<Customer>(customersHashMap.values());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbHelper.closeCursor(cursor);
		}
		// Reached only after an exception; the cursor has already been closed in finally.
		return new ArrayList<Customer>();
	}

	/**
	 * Funkcja wykorzystywana do pobrania klientow podleglych parentowi.
	 * 
	 * @param parentGuid
	 */
	public List<Customer> getCustomersByGroupGuid(String parentGuid) {
		return getCustomersByGroupGuid(parentGuid, null);
	}

	public Cursor getCustomersByGroupGuidCursor(String parentGuid,
			String whereFilterSql) {
		// getSQL places parentGuid into the resource SQL. Unlike getCustomersCursor, the optional
		// filter is appended without parentheses and without an ORDER BY.
		String sql = getSQL(R.string.sql_dao_customer_by_group_guid, parentGuid);

		if (!TextUtils.isEmpty(whereFilterSql))
			sql = String.format("%s AND %s", sql, whereFilterSql);

		return openRawQueryCursor(sql);
	}

	public List<Customer> getNearbyCustomers(double currentLatitude,
			double currentLongitude, int distanceInMeters, String whereFilterSql) {

		Cursor cursor = getNearbyCustomersCursor(currentLatitude,
				currentLongitude, distanceInMeters, whereFilterSql);

		try {
			List<Customer> list = new ArrayList<Customer>();

			while (cursor.moveToNext()) {

				// Same partial mapping as getCustomers, except that central id is not read here.
				Customer dataObject = new Customer();
				dataObject.setName(DbHelper.getString(cursor, "name"));
				dataObject.setNameExt(DbHelper.getString(cursor, "nameExt"));
				dataObject.setFreezeCategoryGuid(DbHelper.getString(cursor,
						"freezeCategoryGuid"));
				dataObject.setGuid(DbHelper.getString(cursor, "guid"));
				dataObject.setProposalCategoryGuid(DbHelper.getString(cursor,
						"proposalCategoryGuid"));

				dataObject = fromCursorAddress(dataObject, cursor);

				dataObject = fromCursorTerritorialDivision(dataObject, cursor);

				list.add(dataObject);
			}

			return list;
		} catch (Exception e) {
			e.printStackTrace();
			// A failure returns an empty list, so callers cannot tell an error from no nearby
			// customers.
			return new ArrayList<Customer>();
		} finally {
			DbHelper.closeCursor(cursor);
		}
	}

	public Cursor getNearbyCustomersCursor(double currentLatitude,
			double currentLongitude, int distanceInMeters, String whereFilterSql) {
		String sql = getSQL(R.string.sql_dao_customer_all);

		if (!TextUtils.isEmpty(whereFilterSql))
			sql = String.format("%s AND (%s)", sql, whereFilterSql);

		// With a distance of zero or less, no distance clause and no ORDER BY are added, and the
		// query returns every customer that matches the filter.
		if (distanceInMeters > 0) {
			String distanceFuncPerMeters = GpsHelper.prepareDistanceSqlMeters(
					currentLatitude, currentLongitude, "NVCAddress.latitude",
					"NVCAddress.longitude");

			// porownanie z kwadratem odleglosci
			sql = String.format("%s AND %s ORDER BY NVCCustomer.name", sql,
					String.format("%s <= %s", distanceFuncPerMeters,
							(long) distanceInMeters * distanceInMeters));
		}

		return openRawQueryCursor(sql);
	}

	/**
	 * Pobiera informacje o kliencie na podstawie podanego GUIDa
	 * 
	 * @param guid
	 *            guid klienta
	 * @return informacje o kliencie
	 */
	public Customer getCustomerByGuid(String guid) {

		Cursor cursor = getCustomerByGuidCursor(guid);

		try {
			// Only the first row is used. Null is returned when there is no row and also after any
			// exception.
			if (!cursor.moveToFirst())
				return null;

			Customer dataObject = itemFromCursorCustomerDetails(cursor);

			// The category dictionary entries are filled by separate lookups after the row mapping
			// is done.
			fillCategoryDataFromCursor(cursor, dataObject);

			return dataObject;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbHelper.closeCursor(cursor);
		}

		return null;
	}

	/**
	 * Pobiera informacje o kliencie na podstawie podanego PArentGUIDa
	 * 
	 * @param guid
	 *            guid klienta
	 * @return informacje o kliencie
	 */
	public Customer getCustomerProposalDataByGuid(String guid) {

		Cursor cursor = getCustomerProposalDataByGuidCursor(guid);

		try {
			// The query selects rows whose parentGuid equals this guid, newest updatedAt first.
			// The first row is therefore the most recent proposal copy, which
			// saveCustomerByProposal creates by setting parentGuid to the original customer's
			// guid.
			if (!cursor.moveToFirst())
				return null;

			Customer dataObject = itemFromCursorCustomerDetails(cursor);

			fillCategoryDataFromCursor(cursor, dataObject);

			return dataObject;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbHelper.closeCursor(cursor);
		}

		return null;
	}

	private Cursor getCustomerByGuidCursor(String guid) {
		// The guid is escaped and quoted before it goes into the WHERE clause, so it is compared
		// as a text literal.
		String sql = String.format(
				"%s WHERE NVCCustomer.guid = %s",
				getSQL(R.string.sql_dao_customer_details), quoteSqlValue(guid));

		return openRawQueryCursor(sql);
	}

	private Cursor getCustomerProposalDataByGuidCursor(String guid) {
		String sql = String
				.format("%s WHERE NVCCustomer.parentGuid = %s ORDER BY NVCCustomer.updatedAt DESC",
						getSQL(R.string.sql_dao_customer_proposal_data), quoteSqlValue(guid));

		return openRawQueryCursor(sql);
	}

	private static String quoteSqlValue(String value) {
		// String.valueOf turns null into the text "null", so a null guid is compared as the
		// literal 'null' and not as SQL NULL. sqlEscapeString wraps the value in single quotes and
		// doubles any quote inside it, so O'Brien becomes 'O''Brien'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	public Customer getCustomerForOrderByGuid(String guid) {
		// The guid is passed to getSQL as a format argument. This method returns an empty
		// Customer, never null, both when nothing is found and after an error.
		String sql = getSQL(R.string.sql_dao_customer_for_order_by_guid, guid);
		Cursor cursor = openRawQueryCursor(sql);

		try {
			if (!cursor.moveToFirst())
				return new Customer();

			Customer dataObject = new Customer();
			dataObject.setName(DbHelper.getString(cursor, "name"));
			dataObject.setNameExt(DbHelper.getString(cursor, "nameExt"));
			dataObject.setFreezeCategoryGuid(DbHelper.getString(cursor,
					"freezeCategoryGuid"));
			dataObject.setGuid(DbHelper.getString(cursor, "guid"));
			// Only this order variant reads positionGuid on top of the list fields.
			dataObject.setPositionGuid(DbHelper.getString(cursor,
					"positionGuid"));
			dataObject.setProposalCategoryGuid(DbHelper.getString(cursor,
					"proposalCategoryGuid"));

			dataObject = fromCursorAddress(dataObject, cursor);
			dataObject = fromCursorTerritorialDivision(dataObject, cursor);

			fillCategoryDataFromCursor(cursor, dataObject);

			return dataObject;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbHelper.closeCursor(cursor);
		}

		return new Customer();
	}

	public Customer getCustomerForEditionByGuid(String guid) {
		// Same mapping as getCustomerByGuid but with the edition query. Null means not found or
		// failed.
		String sql = getSQL(R.string.sql_dao_customer_for_edition_by_guid, guid);
		Cursor cursor = openRawQueryCursor(sql);

		try {
			if (!cursor.moveToFirst())
				return null;

			Customer dataObject = itemFromCursorCustomerDetails(cursor);

			fillCategoryDataFromCursor(cursor, dataObject);

			return dataObject;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbHelper.closeCursor(cursor);
		}

		return null;
	}

	private void fillCategoryDataFromCursor(Cursor cursor, Customer dataObject) {

		// Each non-null category guid becomes a DictionaryData through its own DictionaryDataDAO
		// lookup; the cursor columns are not used. A null guid leaves that category unset.
		if (dataObject.getProposalCategoryGuid() != null) {
			DictionaryData proposalCategoryData = new DictionaryDataDAO()
					.getDictionaryDataByGuid(dataObject
							.getProposalCategoryGuid());
			dataObject.setProposalCategory(proposalCategoryData);
		}

		if (dataObject.getFreezeCategoryGuid() != null) {
			DictionaryData freezeCategoryData = new DictionaryDataDAO()
					.getDictionaryDataByGuid(dataObject.getFreezeCategoryGuid());
			dataObject.setFreezeCategory(freezeCategoryData);
		}
	}

	Customer objectFromCursor(Cursor cursor) throws ParseException {
		// An empty prefix reads the plain column names.
		return objectFromCursor(cursor, "");
	}

	/**
	 * The prefix lets the same mapping read columns aliased in a join; for example, prefix "c_"
	 * reads "c_name" and "c_nip". BaseDAO fills the common fields first.
	 */
	Customer objectFromCursor(Cursor cursor, String columnPrefix)
			throws ParseException {
		Customer dataObject = new Customer();

		super.fillFromCursorCommonObject(dataObject, cursor, columnPrefix);

		dataObject
				.setName(DbHelper.getString(cursor, columnPrefix + "name"));
		dataObject.setNameExt(DbHelper.getString(cursor, columnPrefix
				+ "nameExt"));
		dataObject.setCentralId(DbHelper.getString(cursor, columnPrefix
				+ "centralId"));
		dataObject.setConcessionNumber(DbHelper.getString(cursor, columnPrefix
				+ "concessionNumber"));
		dataObject.setCooperationTypeGuid(DbHelper.getString(cursor,
				columnPrefix + "cooperationTypeGuid"));
		dataObject.setCustomerTypeGuid(DbHelper.getString(cursor, columnPrefix
				+ "customerTypeGuid"));
		dataObject.setEventVariantSymbol(DbHelper.getString(cursor,
				columnPrefix + "eventVariantSymbol"));
		dataObject.setFreezeCategoryGuid(DbHelper.getString(cursor,
				columnPrefix + "freezeCategoryGuid"));
		dataObject.setCooperating(DbHelper.getBoolean(cursor, columnPrefix
				+ "isCooperating"));
		dataObject.setOffice(DbHelper.getBoolean(cursor, columnPrefix
				+ "isOffice"));
		dataObject.setSalesLocked(DbHelper.getBoolean(cursor, columnPrefix
				+ "isSalesLocked"));
		dataObject.setVisitLocked(DbHelper.getBoolean(cursor, columnPrefix
				+ "isVisitLocked"));
		dataObject.setNip(DbHelper.getString(cursor, columnPrefix + "nip"));
		dataObject.setPesel(DbHelper
				.getString(cursor, columnPrefix + "pesel"));
		dataObject.setRegon(DbHelper.getString(cursor, columnPrefix + "regon"));
		dataObject.setParentGuid(DbHelper.getString(cursor, columnPrefix
				+ "parentGuid"));
		dataObject.setPositionGuid(DbHelper.getString(cursor, columnPrefix
				+ "positionGuid"));
		dataObject.setProfileTypeGuid(DbHelper.getString(cursor, columnPrefix
				+ "profileTypeGuid"));
		dataObject.setProposalCategoryGuid(DbHelper.getString(cursor,
				columnPrefix + "proposalCategoryGuid"));
		dataObject.setProposalGuid(DbHelper.getString(cursor, columnPrefix
				+ "proposalGuid"));
		dataObject.setShortName(DbHelper.getString(cursor, columnPrefix
				+ "shortName"));
		dataObject.setStatusGuid(DbHelper.getString(cursor, columnPrefix
				+ "statusGuid"));
		dataObject.setTerritorialDivisionDictionaryGuid(DbHelper.getString(
				cursor, columnPrefix + "territorialDivisionDictionaryGuid"));
		dataObject.setTypeOfRecordGuid(DbHelper.getString(cursor, columnPrefix
				+ "typeOfRecordGuid"));

		return dataObject;
	}

	protected Customer objectFromCursorFull(Cursor cursor)
			throws ParseException {
		// Reads all customer columns without a prefix, then attaches the address and territorial
		// division taken from the same row.
		Customer dataObject = objectFromCursor(cursor);

		dataObject = fromCursorAddress(dataObject, cursor);

		dataObject = fromCursorTerritorialDivision(dataObject, cursor);

		return dataObject;
	}

	protected Customer fromCursorAddress(Customer dataObject, Cursor cursor) {
		// A new Address replaces any address already set, and the instance passed in is returned
		// so calls can be chained. Its columns are always read without a prefix.
		Address dataObjectAddress = new Address();
		dataObjectAddress.setBuildingNumber(DbHelper.getString(cursor,
				"buildingNumber"));
		dataObjectAddress.setCity(DbHelper.getString(cursor, "city"));
		dataObjectAddress.setStreet(DbHelper.getString(cursor, "street"));
		dataObjectAddress.setZipCode(DbHelper.getString(cursor, "zipCode"));

		dataObject.setAddress(dataObjectAddress);

		return dataObject;
	}

	protected Customer fromCursorTerritorialDivision(Customer dataObject,
			Cursor cursor) {
		// Only the entry text, abbreviation and code are read; the dictionary guid comes
		// separately from territorialDivisionDictionaryGuid.
		DictionaryData dataObjectDictionaryData = new DictionaryData();
		dataObjectDictionaryData.setDictionaryEntry(DbHelper.getString(cursor,
				"territorialDictionaryEntry"));
		dataObjectDictionaryData.setDictionaryEntryAbbreviation(DbHelper
				.getString(cursor, "territorialDictionaryEntryAbbreviation"));
		dataObjectDictionaryData.setDictionaryEntryCode(DbHelper.getString(
				cursor, "territorialDictionaryEntryCode"));

		dataObject.setTerritorialDivisionDictionary(dataObjectDictionaryData);

		return dataObject;
	}

	protected Customer itemFromCursorCustomerDetails(Cursor cursor)
			throws ParseException {
		Customer dataObject = objectFromCursor(cursor);

		dataObject = fromCursorAddress(dataObject, cursor);

		dataObject = fromCursorTerritorialDivision(dataObject, cursor);

		// The profile, type, status and cooperation dictionaries are each read from a column
		// triple named <kind>Entry, <kind>EntryAbbreviation and <kind>EntryCode.
		DictionaryData dataObjectDictionaryData = new DictionaryData();
		dataObjectDictionaryData.setDictionaryEntry(DbHelper.getString(cursor,
				"profileEntry"));
		dataObjectDictionaryData.setDictionaryEntryAbbreviation(DbHelper
				.getString(cursor, "profileEntryAbbreviation"));
		dataObjectDictionaryData.setDictionaryEntryCode(DbHelper.getString(
				cursor, "profileEntryCode"));
		dataObject.setProfileDictionary(dataObjectDictionaryData);

		// A new instance is needed here. Reusing the previous one would make the profile and type
		// dictionaries the same object, with the type values overwriting the profile.
		dataObjectDictionaryData = new DictionaryData();
		dataObjectDictionaryData.setDictionaryEntry(DbHelper.getString(cursor,
				"typeEntry"));
		dataObjectDictionaryData.setDictionaryEntryAbbreviation(DbHelper
				.getString(cursor, "typeEntryAbbreviation"));
		dataObjectDictionaryData.setDictionaryEntryCode(DbHelper.getString(
				cursor, "typeEntryCode"));
		dataObject.setTypeDictionary(dataObjectDictionaryData);

		dataObjectDictionaryData = new DictionaryData();
		dataObjectDictionaryData.setDictionaryEntry(DbHelper.getString(cursor,
				"statusEntry"));
		dataObjectDictionaryData.setDictionaryEntryAbbreviation(DbHelper
				.getString(cursor, "statusEntryAbbreviation"));
		dataObjectDictionaryData.setDictionaryEntryCode(DbHelper.getString(
				cursor, "statusEntryCode"));
		dataObject.setStatusDictionary(dataObjectDictionaryData);

		dataObjectDictionaryData = new DictionaryData();
		dataObjectDictionaryData.setDictionaryEntry(DbHelper.getString(cursor,
				"cooperationDictionaryEntry"));
		dataObjectDictionaryData.setDictionaryEntryAbbreviation(DbHelper
				.getString(cursor, "cooperationDictionaryEntryAbbreviation"));
		dataObjectDictionaryData.setDictionaryEntryCode(DbHelper.getString(
				cursor, "cooperationDictionaryEntryCode"));
		dataObject.setCooperationType(dataObjectDictionaryData);

		return dataObject;
	}

	public boolean saveCustomer(Customer customer) {

		// The order matters. Locked fields are restored from the stored row, the updater is
		// stamped, the child lists are written, and then the row is updated by guid. Unlike
		// saveCustomerByProposal, no transaction is opened here.
		String updatedByGuid = NaviconApplication.getInstance().getCurrentUserId();

		customer.getGuid();

		// The local-update level is compared with each attribute's edit level to decide which
		// edits are kept.
		customer = updateCustomerWithAttribitueInfo(customer, Attribute.EDIT_PROPERTY_LOCAL_UPDATE);

		customer.setUpdateObjectInformation(updatedByGuid);

		SQLiteDatabase db = getWritableDatabase();

		new ContactDAO().insertContactListForCustomer(db, customer);
		new AddressDAO().insertAddressListForCustomer(db, customer);
		new ClientSupplierRelationDAO()
				.insertClientSupplierRelationListForCustomer(db, customer);

		updateObject(customer);
		return true;
	}

	public boolean saveCustomerByProposal(Customer customer) {
		SQLiteDatabase db = null;
		try {
			DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();

			String updatedByGuid = NaviconApplication.getInstance()
					.getCurrentUserId();
			// Existence is checked with the incoming guid before setNewGuid is called. This choice
			// decides between the update branch and the create branch.
			boolean isRecordExist = checkRecordExist(customer.getGuid());

			String guidTypeOfObject = new ObjectTypeDAO()
					.getObjectTypeGuidByType("customer");

			customer.setNewGuid();

			String guidRecordTypeRegist = dictionaryDataDAO
					.getDictionaryDataGuidByEntryCode("recordtype", "prospect");

			String guidCustomerType = dictionaryDataDAO
					.getDictionaryDataGuidByEntryCode("custtype", "company");
			String guidStatusReady = dictionaryDataDAO
					.getDictionaryDataGuidByEntryCode("propstatus",
							"readyforsend");
			customer.setTypeOfRecordGuid(guidRecordTypeRegist);

			Proposal proposal = new Proposal();
			proposal.setNewGuid();
			proposal.setCreateObjectInformation(updatedByGuid);
			proposal.setStatusGuid(guidStatusReady);
			// The dictionary and object type lookups run before the transaction starts. Everything
			// from here to the commit is one unit.
			db = DbHelper.transactionBegin(getWritableDatabase());

			String guidProposalType;
			if (isRecordExist) {
				guidProposalType = dictionaryDataDAO
						.getDictionaryDataGuidByEntryCode("operattype", "01");
				// Must run before the guid is swapped, because it loads the stored customer by the
				// current guid. The original guid is then moved to parentGuid, and the copy gets a
				// fresh guid. As a result, the insert below adds a separate proposal row and
				// leaves the original row unchanged.
				updateCustomerWithAttribitueInfo(customer, Attribute.EDIT_PROPERTY_PROPOSAL_UPDATE);

				customer.setParentGuid(customer.getGuid());
				customer.setUpdateObjectInformation(updatedByGuid);
				customer.setGuid(Customer.createNewGuid());
			} else {
				// A brand-new customer uses operation type code "02" instead of "01", is marked as
				// not an office and gets the current user's position.
				guidProposalType = dictionaryDataDAO
						.getDictionaryDataGuidByEntryCode("operattype", "02");
				customer.setCreateObjectInformation(updatedByGuid);
				customer.setOffice(false);

				UserInformationDAO userDao = new UserInformationDAO();
				customer.setPositionGuid(userDao.getPositionGuidForCurrentUser());
			}

			// The child lists are written after the guid has been settled, so they see the guid
			// the new customer row will have.
			new ContactDAO().insertContactListForCustomer(db, customer,
					proposal);
			new AddressDAO()
					.insertAddressListForCustomer(db, customer, proposal);
			new ClientSupplierRelationDAO()
					.insertClientSupplierRelationListForCustomer(db, customer,
							proposal);

			customer.setProposalGuid(proposal.getGuid());
			customer.setCustomerTypeGuid(guidCustomerType);

			// Inserts through the transaction's database handle, so a later rollback also removes
			// this row.
			insertObject(db, customer);

			proposal.setTypeOfOperationGuid(guidProposalType);
			// The proposal is linked to the customer's final guid and to the object type looked up
			// for "customer".
			proposal.setObjectGuid(customer.getGuid());
			proposal.setObjectTypeGuid(guidTypeOfObject);

			new ProposalDAO().insertObject(db, proposal);

			// The commit happens only after both rows and all child lists are written. Any
			// exception rolls back every write and returns false.
			DbHelper.transactionCommit(db);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			DbHelper.transactionRollback(db);
			return false;
		}
	}

	@Override
	public long insertObject(Customer item) {
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return insertSyncObject(getWritableDatabase(), item);
	}

	@Override
	public long insertSyncObject(SQLiteDatabase db, Customer item) {
		return db.insert("NVCCustomer", null, getObjectContentValues(item));
	}

	@Override
	public boolean updateObject(Customer item) {
		return updateSyncObject(getWritableDatabase(), item);
	}

	public boolean updateSyncObject(SQLiteDatabase db, Customer item) {
		// Rows are matched by guid, not id. The result is true when at least one row changed.
		return db
				.update("NVCCustomer", getObjectContentValues(item),
						"guid = ?", new String[] { String.valueOf(item.getGuid()) }) > 0;
	}

	@Override
	public boolean deleteObject(Customer item) {
		return deleteSyncObject(getWritableDatabase(), item);
	}

	private Customer updateCustomerWithAttribitueInfo(Customer customer,
			int recordStatus) {

		// Pola, ktorych aktualny uzytkownik nie moze edytowac na danym
		// poziomie, sa przywracane z zapisanego klienta.
		Customer oldCustomer = getCustomerByGuid(customer.getGuid());
		AttributeDAO attributeDAO = new AttributeDAO();
		if (recordStatus > attributeDAO.getEditAttribute("customer",
				"Identifier")) {
			customer.setCentralId(oldCustomer.getCentralId());
		}
		if (recordStatus > attributeDAO.getEditAttribute("customer",
				"ShortName")) {
			customer.setShortName(oldCustomer.getShortName());
		}
		if (recordStatus > attributeDAO.getEditAttribute("customer", "Name")) {
			customer.setName(oldCustomer.getName());
		}
		if (recordStatus > attributeDAO.getEditAttribute("customer", "NameExt")) {
			customer.setNameExt(oldCustomer.getNameExt());
		}
		if (recordStatus > attributeDAO.getEditAttribute("customer",
				"CooperationType")) {
			customer.setCooperationTypeGuid(oldCustomer.getCooperationTypeGuid());
		}
		if (recordStatus > attributeDAO.getEditAttribute("customer",
				"ProfileType")) {
			customer.setProfileTypeGuid(oldCustomer.getProfileTypeGuid());
		}
		if (recordStatus > attributeDAO.getEditAttribute("customer", "Status")) {
			customer.setStatusGuid(oldCustomer.getStatusGuid());
		}
		if (recordStatus > attributeDAO.getEditAttribute("customer",
				"CustomerType")) {
			customer.setCustomerTypeGuid(oldCustomer.getCustomerTypeGuid());
		}
		if (recordStatus > attributeDAO.getEditAttribute("customer", "NIP")) {
			customer.setNip(oldCustomer.getNip());
		}
		if (recordStatus > attributeDAO.getEditAttribute("customer", "REGON")) {
			customer.setRegon(oldCustomer.getRegon());
		}
		if (recordStatus > attributeDAO.getEditAttribute("customer", "Pesel")) {
			customer.setPesel(oldCustomer.getPesel());
		}
		if (recordStatus > attributeDAO.getEditAttribute("customer",
				"ConcessionNumber")) {
			customer.setConcessionNumber(oldCustomer.getConcessionNumber());
		}
		if (recordStatus > attributeDAO.getEditAttribute("customer",
				"isSalesLocked")) {
			customer.setSalesLocked(oldCustomer.isSalesLocked());
		}
		if (recordStatus > attributeDAO.getEditAttribute("customer",
				"isVisitLocked")) {
			customer.setVisitLocked(oldCustomer.isVisitLocked());
		}
		// The returned object carries the guid of the stored record that was loaded.
		customer.setGuid(oldCustomer.getGuid());
		return customer;
	}

	@Override
	public boolean deleteSyncObject(SQLiteDatabase db, Customer item) {
		// Deletes by guid and returns true when at least one row was removed.
		return db.delete("NVCCustomer", "guid = ?", new String[] { String.valueOf(item.getGuid()) }) > 0;
	}

	/**
	 * Pobiera zakres edycji dla klienta danego atrybutu.
	 * 
	 * @param attributeName
	 * @return zakres edycji
	 */
	public int getCustomerEditAttribute(String attributeName) {

		// Returns the same edit level that updateCustomerWithAttribitueInfo compares against for
		// the "customer" object.
		AttributeDAO attributeDAO = new AttributeDAO();
		return attributeDAO.getEditAttribute("customer", attributeName);
	}

	@Override
	protected ContentValues getObjectContentValues(Customer item) {
		// The keys must match the NVCCustomer columns that objectFromCursor reads. Only guids are
		// stored; the Address and DictionaryData objects attached to a Customer are not written
		// here.
		ContentValues initialValues = new ContentValues();

		super.putContentValuesCommonFields(initialValues, item);

		initialValues.put("name", item.getName());
		initialValues.put("nameExt", item.getNameExt());
		initialValues.put("centralId", item.getCentralId());
		initialValues.put("concessionNumber", item.getConcessionNumber());
		initialValues.put("cooperationTypeGuid", item.getCooperationTypeGuid());
		initialValues.put("customerTypeGuid", item.getCustomerTypeGuid());
		initialValues.put("eventVariantSymbol", item.getEventVariantSymbol());
		initialValues.put("freezeCategoryGuid", item.getFreezeCategoryGuid());
		initialValues.put("isCooperating", item.isCooperating());
		initialValues.put("isOffice", item.isOffice());
		initialValues.put("isSalesLocked", item.isSalesLocked());
		initialValues.put("isVisitLocked", item.isVisitLocked());
		initialValues.put("nip", item.getNip());
		initialValues.put("parentGuid", item.getParentGuid());
		initialValues.put("pesel", item.getPesel());
		initialValues.put("positionGuid", item.getPositionGuid());
		initialValues.put("profileTypeGuid", item.getProfileTypeGuid());
		initialValues.put("proposalCategoryGuid", item.getProposalCategoryGuid());
		initialValues.put("proposalGuid", item.getProposalGuid());
		initialValues.put("regon", item.getRegon());
		initialValues.put("shortName", item.getShortName());
		initialValues.put("statusGuid", item.getStatusGuid());
		initialValues.put("territorialDivisionDictionaryGuid",
				item.getTerritorialDivisionDictionaryGuid());
		initialValues.put("typeOfRecordGuid", item.getTypeOfRecordGuid());

		return initialValues;
	}

	@Override
	public ArrayList<Customer> getModifiedObjectList() {
		// The base fields are mapped explicitly here instead of through
		// fillFromCursorCommonObject.
		Cursor cursor = openRawQueryCursor(getSQL(R.string.sql_dao_customer_modified_objects));

		ArrayList<Customer> list = new ArrayList<Customer>();

		try {
			while (cursor.moveToNext()) {
				Customer dataObject = new Customer();
				dataObject.setTypeOfRecordGuid(DbHelper.getString(cursor,
						"typeOfRecordGuid"));
				dataObject.setEventVariantSymbol(DbHelper.getString(cursor,
						"eventVariantSymbol"));
				dataObject.setFreezeCategoryGuid(DbHelper.getString(cursor,
						"freezeCategoryGuid"));
				dataObject.setCooperating(DbHelper.getBoolean(cursor,
						"isCooperating"));
				dataObject.setStatusGuid(DbHelper.getString(cursor,
						"statusGuid"));
				dataObject.setConcessionNumber(DbHelper.getString(cursor,
						"concessionNumber"));
				dataObject.setSalesLocked(DbHelper.getBoolean(cursor,
						"isSalesLocked"));
				dataObject.setNip(DbHelper.getString(cursor, "nip"));
				dataObject.setCentralId(DbHelper.getString(cursor,
						"centralId"));
				dataObject.setPesel(DbHelper.getString(cursor, "pesel"));
				dataObject.setProposalCategoryGuid(DbHelper.getString(cursor,
						"proposalCategoryGuid"));
				dataObject.setProposalGuid(DbHelper.getString(cursor,
						"proposalGuid"));
				dataObject.setRegon(DbHelper.getString(cursor, "regon"));
				dataObject.setPositionGuid(DbHelper.getString(cursor,
						"positionGuid"));
				dataObject.setVisitLocked(DbHelper.getBoolean(cursor,
						"isVisitLocked"));
				dataObject.setNameExt(DbHelper.getString(cursor, "nameExt"));
				dataObject.setTerritorialDivisionDictionaryGuid(DbHelper
						.getString(cursor,
								"territorialDivisionDictionaryGuid"));
				dataObject.setCooperationTypeGuid(DbHelper.getString(cursor,
						"cooperationTypeGuid"));
				dataObject.setCustomerTypeGuid(DbHelper.getString(cursor,
						"customerTypeGuid"));
				dataObject.setName(DbHelper.getString(cursor, "name"));
				dataObject.setOffice(DbHelper.getBoolean(cursor, "isOffice"));
				dataObject.setShortName(DbHelper
						.getString(cursor, "shortName"));
				dataObject.setParentGuid(DbHelper.getString(cursor,
						"parentGuid"));
				dataObject.setProfileTypeGuid(DbHelper.getString(cursor,
						"profileTypeGuid"));

				// base fields
				dataObject.setCreatedByGuid(DbHelper.getString(cursor,
						"createdByGuid"));
				dataObject.setUpdatedByGuid(DbHelper.getString(cursor,
						"updatedByGuid"));
				dataObject.setCreatedAt(DbHelper.getDatetime(cursor,
						"createdAt"));
				dataObject.setUpdatedAt(DbHelper.getDatetime(cursor, "updatedAt"));
				dataObject.setGuid(DbHelper.getString(cursor, "guid"));
				dataObject.setActive(DbHelper.getBoolean(cursor, "isActive"));
				dataObject.setId(DbHelper.getInt(cursor, "id"));
				dataObject.setTombstone(DbHelper.getBoolean(cursor,
						"isTombstone"));

				list.add(dataObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the other list readers, a failure returns null, not an empty list, so callers
			// must check for null.
			return null;
		} finally {
			DbHelper.closeCursor(cursor);
		}

		return list;

	}

}

/*
 * Reads and writes rows of the NVCGroup table, using SQL text that the base class looks up by
 * resource id and mapping each cursor row to a Group through objectFromCursor. Most list and
 * single-row readers open a cursor, walk it, close it in a finally block and return null (or false
 * or 0) when reading throws, so callers get a complete result or that fallback. The tree walks
 * (addChildGroups, getGroupWithChilds, getChildGroups) recurse over parent-child links and share
 * one HashSet of visited guids, which ends cycles and drops duplicates. Each public insert, update
 * and delete delegates to a Sync variant that takes an explicit SQLiteDatabase, and all of them
 * build their row from getObjectContentValues.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.Group;

public class GroupDAO extends BaseDAO<Group> {

	/**
	 * Returns name/value pairs for active groups whose type is the dictionary entry 'brand' of the
	 * dictionary with shortcut 'itemgrptyp', sorted by name; the aliases name and value are the
	 * column names a consumer must read.
	 */
	public static final String SQL_GROUP_BRAND = "SELECT " +
			"NVCGroup.name AS name, " +
			"NVCGroup.guid AS value " +
			"FROM NVCGroup " +
			"JOIN NVCDictionaryData ON NVCGroup.groupTypeGuid = NVCDictionaryData.guid AND " +
			"NVCDictionaryData.dictionaryEntryCode = 'brand' AND " +
			"NVCDictionaryData.dictionaryGuid = (SELECT NVCDictionary.guid FROM NVCDictionary WHERE NVCDictionary.shortcut = 'itemgrptyp') " +
			"WHERE NVCGroup.isActive = 1 ORDER BY name";

	/**
	 * Hands the table name to BaseDAO.
	 */
	public GroupDAO() {
		super("NVCGroup");
	}
	
	public Cursor getAllGroupsCursor() {
		return openRawQueryCursor(getSQL(R.string.sql_dao_groups));
	}

	public Cursor getFullAllGroupsCursor(String whereClause) {
		// The caller's clause is wrapped as " AND (...)" so it is appended to the template's own
		// conditions; the parentheses keep an OR inside it from binding to them, e.g. "a = 1 OR b
		// = 2" becomes " AND (a = 1 OR b = 2)". Null or empty adds nothing.
		String whereSql = !TextUtils.isEmpty(whereClause)?String.format(" AND (%s)", whereClause):"";
		String querySQL = getSQL(R.string.sql_dao_groups_full, whereSql);
		// Expands the dictionary-data columns of alias typeDict under the prefix typeDict_;
		// getFullGroups reads them back with that same prefix, so the two must stay in step.
		querySQL = replaceColumnList(querySQL, "NVCDictionaryData", "typeDict", "typeDict_", DictionaryDataDAO.getDictionaryDataBaseColumns());
		return openRawQueryCursor(querySQL);
	}
	
	/**
	 * Maps every row of the unfiltered group query; returns null if reading throws, not a partial
	 * list.
	 */
	public List<Group> getAllGroups() {
		Cursor cursor = getAllGroupsCursor();
		
		try {
			List<Group> result = new ArrayList<Group>();
			
			while(cursor.moveToNext()) {
				result.add(objectFromCursor(cursor));
			}
			
			return result;
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DbHelper.closeCursor(cursor);
		}
		
		return null;
	}

	/**
	 * The root is put in the set before recursing, so a link from a descendant back to it ends the
	 * walk. The array follows HashSet order, not tree order.
	 */
	public String[] getGroupWithChildsGuids(String groupGuid) {
		HashSet<String> validGuids = new HashSet<String>();
		validGuids.add(groupGuid);
		addChildGroups(groupGuid, validGuids);

		return validGuids.toArray(new String[validGuids.size()]);
	}

	/**
	 * Depth-first: a child is recursed into only the first time it is added, so a cycle such as A
	 * to B to A stops once A is found in the set. Each level keeps its own cursor open while its
	 * children are queried, so a deep tree holds one open cursor per level. On an error the set
	 * keeps whatever was added before it.
	 */
	public void addChildGroups(String groupGuid, HashSet<String> guidsSet) {
		Cursor cursor = openRawQueryCursor(getSQL(R.string.sql_dao_groups_child_guids, groupGuid));
		try {
			String childGuid;
			while(cursor.moveToNext()) {
				childGuid = DbHelper.getString(cursor, "groupChildGuid");
				if(!guidsSet.contains(childGuid)) {
					guidsSet.add(childGuid);
					addChildGroups(childGuid, guidsSet);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbHelper.closeCursor(cursor);
		}
	}

	/**
	 * Returns the root Group first, then its descendants in depth-first pre-order; an unknown root
	 * guid gives an empty list.
	 */
	public ArrayList<Group> getGroupWithChilds(String groupGuid){
		ArrayList<Group> groups = new ArrayList<Group>();
		HashSet<String> validGuids = new HashSet<String>();
		groups = getGroupWithChilds(groupGuid, groups, validGuids);

		return groups;
	}

	private ArrayList<Group> getGroupWithChilds(String groupGuid, ArrayList<Group> groups, HashSet<String> validGuids){
		// escapeLiteral doubles quotes so the guid stays inside the literal, e.g. a'b is written
		// as 'a''b'.
		List<Group> result = getGroups(String.format("NVCGroup.guid = '%s'", escapeLiteral(groupGuid)));

		String guid;
		for(Group entry : result) {
			guid = entry.getGuid();
			if(!validGuids.contains(guid)) {
				// Marking the guid before recursing is what stops a cycle from re-adding the same
				// group.
				validGuids.add(guid);
				groups.add(entry);
				getChildGroups(guid, groups, validGuids);
			}
		}

		return groups;
	}

	/**
	 * Appends unseen children of groupGuid to the given list and recurses into each, returning
	 * that same list; the shared set makes a group reached by two paths appear once.
	 */
	public List<Group> getChildGroups(String groupGuid, ArrayList<Group> groups, HashSet<String> validGuids) {
		String guid;
		for(Group entry : getChildGroups(groupGuid)) {
			guid = entry.getGuid();
			if(!validGuids.contains(guid)) {
				validGuids.add(guid);
				groups.add(entry);
				getChildGroups(guid, groups, validGuids);
			}
		}
		return groups;
	}

	/**
	 * Reads only the direct children; the null argument means no extra where clause and the guid
	 * is the template's format argument.
	 */
	public List<Group> getChildGroups(String groupGuid) {
		String sql = getSQLWhere(R.string.sql_dao_groups_child, null, groupGuid);
		// Starts as null so the finally block can still close it when opening the cursor throws.
		Cursor cursor = null;
		try {
			cursor = openRawQueryCursor(sql);

			List<Group> result = new ArrayList<Group>();

			while(cursor.moveToNext()) {
				result.add(objectFromCursor(cursor));
			}
			return result;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DbHelper.closeCursor(cursor);
		}

		return null;
	}
	
	
	/**
	 * Same as getFullGroups with no filter.
	 */
	public List<Group> getFullAllGroups() {
		return getFullGroups(null);
	}
	
	/**
	 * Each row carries the group columns plus the typeDict_-prefixed dictionary columns, so one
	 * row fills both the Group and its group-type DictionaryData; one DictionaryDataDAO is reused
	 * for every row.
	 */
	public List<Group> getFullGroups(String whereClause) {
		Cursor cursor = getFullAllGroupsCursor(whereClause);
		
		try {
			List<Group> result = new ArrayList<Group>();
			
			DictionaryDataDAO ddDao = new DictionaryDataDAO();
			Group g;
			while(cursor.moveToNext()) {
				g = objectFromCursor(cursor);
				g.setGroupTypeDictionaryData(ddDao.objectFromCursor(cursor, "typeDict_"));
				result.add(g);
			}
			return result;
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DbHelper.closeCursor(cursor);
		}
		
		return null;		
	}
	
	/**
	 * Builds partial Groups from the columns groupGuid, localQuantity, name, quantity and
	 * groupType; the group type is a bare DictionaryData holding only its dictionaryEntry, and
	 * every other field keeps its default.
	 */
	public List<Group> getGroupsByCustomerGuid(String customerGuid, String whereClause) {
		String sql = getSQLWhere(R.string.sql_dao_groups_by_customer_guid, whereClause, customerGuid);
		Cursor cursor = openRawQueryCursor(sql);
		
		try {
			List<Group> result = new ArrayList<Group>();
			
			Group g;
			DictionaryData dd;
			while(cursor.moveToNext()) {
				g = new Group();
				
				g.setGuid(DbHelper.getString(cursor, "groupGuid"));
				g.setLocalQuantity(DbHelper.getInt(cursor, "localQuantity"));
				g.setName(DbHelper.getString(cursor, "name"));
				g.setQuantity(DbHelper.getInt(cursor, "quantity"));

				dd = new DictionaryData();
				dd.setDictionaryEntry(DbHelper.getString(cursor, "groupType"));
				g.setGroupTypeDictionaryData(dd);
				
				result.add(g);
			}
			return result;
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DbHelper.closeCursor(cursor);
		}
		
		return null;
	}
	
	public List<Group> getGroupsByCustomerGuid(String customerGuid) {
		return getGroupsByCustomerGuid(customerGuid, null);
	}
	
	/**
	 * Collects the guids of the groups linked to the given contract action.
	 */
	public List<String> groupGuidsJoinedToContractAction(String contractActionGuid) {
		String sql = getSQLWhere(R.string.sql_dao_groups_joined_to_contract_action_guid, null, contractActionGuid);
		Cursor cursor = openRawQueryCursor(sql);
		
		try {
			List<String> result = new ArrayList<String>();

			while(cursor.moveToNext()) {
				result.add(DbHelper.getString(cursor, "groupGuid"));
			}			

			return result;
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DbHelper.closeCursor(cursor);
		}
		
		return null;		
	}
	
	/**
	 * The linked guids are quoted and joined with ", " into list text for the exclusion query,
	 * e.g. a and b'c become 'a', 'b''c'; whereClause is handed to getSQLWhere as an extra
	 * condition.
	 */
	public List<String> getGroupGuidsToInviteForContractActionGuid(String contractActionGuid, String whereClause) {
		List<String> contractActionGuidsList = groupGuidsJoinedToContractAction(contractActionGuid);
		String[] contractActionGroupGuids = contractActionGuidsList.toArray(new String[contractActionGuidsList.size()]);
		
		String sql = getSQLWhere(R.string.sql_dao_group_guids_excluding_guids, whereClause, TextHelper.concatFormattedStrings(", ", "'%s'", false, escapeLiterals(contractActionGroupGuids)));
		Cursor cursor = openRawQueryCursor(sql);
		
		try {
			List<String> result = new ArrayList<String>();

			while(cursor.moveToNext()) {
				result.add(DbHelper.getString(cursor, "groupGuid"));
			}			

			return result;
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DbHelper.closeCursor(cursor);
		}
		
		return null;		
	}
	
	/**
	 * Same exclusion as getGroupGuidsToInviteForContractActionGuid, but each row is built into a
	 * partial Group in the same shape as getGroupsByCustomerGuid.
	 */
	public List<Group> getGroupsToInviteForContractActionGuid(String contractActionGuid, String whereClause) {
		List<String> contractActionGuidsList = groupGuidsJoinedToContractAction(contractActionGuid);
		String[] contractActionGroupGuids = contractActionGuidsList.toArray(new String[contractActionGuidsList.size()]);
		
		String sql = getSQLWhere(R.string.sql_dao_groups_excluding_guids, whereClause, TextHelper.concatFormattedStrings(", ", "'%s'", false, escapeLiterals(contractActionGroupGuids)));
		Cursor cursor = openRawQueryCursor(sql);
		
		try {
			List<Group> result = new ArrayList<Group>();

			Group g;
			DictionaryData dd;
			while(cursor.moveToNext()) {
				g = new Group();
				
				g.setGuid(DbHelper.getString(cursor, "groupGuid"));
				g.setLocalQuantity(DbHelper.getInt(cursor, "localQuantity"));
				g.setName(DbHelper.getString(cursor, "name"));
				g.setQuantity(DbHelper.getInt(cursor, "quantity"));

				dd = new DictionaryData();
				dd.setDictionaryEntry(DbHelper.getString(cursor, "groupType"));
				g.setGroupTypeDictionaryData(dd);
				
				result.add(g);
			}			

			return result;
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DbHelper.closeCursor(cursor);
		}
		
		return null;		
	}
	
	/**
	 * Quotes and joins the given guids the same way as the invite queries and maps each row to the
	 * same partial Group shape.
	 */
	public List<Group> getGroupsByGuids(List<String> groupGuidsList, String whereClause) {
		String[] groupGuids = groupGuidsList.toArray(new String[groupGuidsList.size()]);
		
		String sql = getSQLWhere(R.string.sql_dao_groups_by_guids, whereClause, TextHelper.concatFormattedStrings(", ", "'%s'", false, escapeLiterals(groupGuids)));
		Cursor cursor = openRawQueryCursor(sql);
		
		try {
			List<Group> result = new ArrayList<Group>();

			Group g;
			DictionaryData dd;
			while(cursor.moveToNext()) {
				g = new Group();
				
				g.setGuid(DbHelper.getString(cursor, "groupGuid"));
				g.setLocalQuantity(DbHelper.getInt(cursor, "localQuantity"));
				g.setName(DbHelper.getString(cursor, "name"));
				g.setQuantity(DbHelper.getInt(cursor, "quantity"));

				dd = new DictionaryData();
				dd.setDictionaryEntry(DbHelper.getString(cursor, "groupType"));
				g.setGroupTypeDictionaryData(dd);
				
				result.add(g);
			}			

			return result;
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DbHelper.closeCursor(cursor);
		}
		
		return null;		
	}
	
	
	/**
	 * Reads the integer column cnt from the first row, with 0 as its default; 0 is also returned
	 * when there is no row or reading throws.
	 */
	public int getGroupsCount(String contractActionGuid) {
		String sql = getSQL(R.string.sql_dao_groups_joined_to_contract_action_guid, contractActionGuid);
		Cursor cursor = openRawQueryCursor(sql);

		try {
			if(cursor.moveToFirst()) {
				return DbHelper.getInt(cursor, "cnt", 0);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DbHelper.closeCursor(cursor);
		}

		return 0;
	}

	/**
	 * Full Group mapping of the rows matching whereClause; null if reading throws.
	 */
	public List<Group> getGroups(String whereClause) {
		Cursor cursor = getGroupsCursor(whereClause);
		
		try {
			List<Group> result = new ArrayList<Group>();
			
			while(cursor.moveToNext()) {
				result.add(objectFromCursor(cursor));
			}
			
			return result;
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DbHelper.closeCursor(cursor);
		}
		
		return null;
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getGroupsCursor(String whereClause) {
		return openRawQueryCursor(getSQLWhere(R.string.sql_dao_groups, whereClause));
	}
	
	/**
	 * Only the first row is used; null when there is none.
	 */
	public Group getGroupPharmanetByCustomerGuid(String customerGuid) {
		Cursor cursor = getGroupPharmanetByCustomerGuidCursor(customerGuid);

		try {
			if(cursor.moveToFirst()) {
				return objectFromCursor(cursor);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}	
		finally {
			DbHelper.closeCursor(cursor);
		}
		
		return null;
	}
	
	public Cursor getGroupPharmanetByCustomerGuidCursor(String customerGuid) {
		String query = getSQL(R.string.sql_dao_group_pharmanet_full_by_customer_guid, customerGuid);
		// These dictionary columns get the prefix type_, not typeDict_, and objectFromCursor with
		// an empty prefix does not read them.
		query = replaceColumnList(query, "NVCDictionaryData", "typeDict", "type_", DictionaryDataDAO.getDictionaryDataBaseColumns());
		return openRawQueryCursor(query);
	}
	
	/**
	 * Only the first row is used; null when the guid matches nothing.
	 */
	public Group getGroupByGuid(String guid) {
		Cursor cursor = getGroupByGuidCursor(guid);

		try {
			if(cursor.moveToFirst()) {
				return objectFromCursor(cursor);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}	
		finally {
			DbHelper.closeCursor(cursor);
		}
		
		return null;
	}
	
	public Cursor getGroupByGuidCursor(String guid) {
		String query = getSQL(R.string.sql_dao_groups_by_guid, guid);
		query = replaceColumnList(query, "NVCDictionaryData", "typeDict", "type_", DictionaryDataDAO.getDictionaryDataBaseColumns());
		return openRawQueryCursor(query);
	}
	
	/**
	 * The same row is read twice: once for the group columns and once by AddressDAO for the
	 * address columns, which are attached through a Customer that holds only that address.
	 */
	public Group getGroupPharmanetForCustomerBasicTradeInfo(String customerGuid) {
		Cursor cursor = getGroupPharmanetForCustomerBasicTradeInfoCursor(customerGuid);

		try {
			if(cursor.moveToFirst()) {
				Group g = objectFromCursor(cursor);
				
				Customer customer = new Customer();
				customer.setAddress((new AddressDAO()).objectFromCursor(cursor));
				
				g.setCustomerOffice(customer);
						
				return g;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}	
		finally {
			DbHelper.closeCursor(cursor);
		}
		
		return null;		
	}
	
	public Cursor getGroupPharmanetForCustomerBasicTradeInfoCursor(String customerGuid) {
		return openRawQueryCursor(getSQL(R.string.sql_dao_group_pharmanet_for_customer_basic_trade_info, customerGuid));
	}

	/**
	 * True when the query returns at least one row; an empty result or an error gives false.
	 */
	public boolean isCustomerInGroup(String buyerGuid, String pharmanetGuid) {
		Cursor cursor = isCustomerInGroupCursor(buyerGuid, pharmanetGuid);
		
		try {
			if(cursor.moveToFirst()) {
				return true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DbHelper.closeCursor(cursor);
		}
		
		return false;
	}
	
	public Cursor isCustomerInGroupCursor(String buyerGuid, String pharmanetGuid) {
		return openRawQueryCursor(getSQL(R.string.sql_dao_group_is_customer_in_group, buyerGuid, pharmanetGuid));
	}

	/**
	 * An empty prefix reads the plain column names.
	 */
	Group objectFromCursor(Cursor cursor) throws ParseException {
		return objectFromCursor(cursor, "");
	}
	
	/**
	 * The prefix is prepended to every column name so the same mapping can read aliased columns
	 * from a joined query; the ParseException declared here reaches callers, whose catch blocks
	 * handle it.
	 */
	Group objectFromCursor(Cursor cursor, String prefix) throws ParseException {
		Group group = new Group();
		super.fillFromCursorCommonObject(group, cursor, prefix);
		group.setCentralGuidelines(DbHelper.getString(cursor, prefix + "centralGuidelines"));
		group.setCustomerOfficeGuid(DbHelper.getString(cursor, prefix + "customerOfficeGuid"));
		group.setGroupTypeGuid(DbHelper.getString(cursor, prefix + "groupTypeGuid"));
		group.setLocalQuantity(DbHelper.getInt(cursor, prefix + "localQuantity"));	
		group.setName(DbHelper.getString(cursor, prefix + "name"));
		group.setObjectTypeGuid(DbHelper.getString(cursor, prefix + "objectTypeGuid"));
		group.setResponsiblePositionGuid(DbHelper.getString(cursor, prefix + "responsiblePositionGuid"));
		group.setStatusGuid(DbHelper.getString(cursor, prefix + "statusGuid"));
		group.setPublicationTime(DbHelper.getDatetime(cursor, prefix + "publicationTime"));
		group.setQuantity(DbHelper.getInt(cursor, prefix + "quantity"));
		group.setCentral(DbHelper.getBoolean(cursor, prefix + "isCentral"));
		group.setFrozen(DbHelper.getBoolean(cursor, prefix + "isFrozen"));
		group.setManagerStandardOrderAllowed(DbHelper.getBoolean(cursor, prefix + "isManagerStandardOrderAllowed"));
		group.setNetOrderManagerRequired(DbHelper.getBoolean(cursor, prefix + "isNetOrderManagerRequired"));
		group.setPublic(DbHelper.getBoolean(cursor, prefix + "isPublic"));
		group.setPublished(DbHelper.getBoolean(cursor, prefix + "isPublished"));
		group.setSalesNetworkEnabled(DbHelper.getBoolean(cursor, prefix + "isSalesNetworkEnabled"));
		group.setSalesRepresentativeStandardOrderAllowed(DbHelper.getBoolean(cursor, prefix + "isSalesRepresentativeStandardOrderAllowed"));
		group.setSystem(DbHelper.getBoolean(cursor, prefix + "isSystem"));
		return group;
	}

	@Override
	public long insertObject(Group object) {
		// Uses the base class's writable database.
		return insertSyncObject(getWritableDatabase(), object);		
	}
	
	@Override
	public long insertSyncObject(SQLiteDatabase db, Group object) {
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return db.insert("NVCGroup", null, getObjectContentValues(object));		
	}
	
	@Override
	public boolean updateObject(Group object) {
		return updateSyncObject(getWritableDatabase(), object);
	}
	
	public boolean updateSyncObject(SQLiteDatabase db, Group object) {
		// Matches the row by guid and reports true when at least one row changed; String.valueOf
		// turns a null guid into the text "null".
		return db.update("NVCGroup", getObjectContentValues(object), "guid = ?", new String[] { String.valueOf(object.getGuid()) }) > 0;
	}
	
	
	/**
	 * Sets each group's localQuantity to the number of its group items and writes it back, costing
	 * one item query and one update per group.
	 */
	public void updateGroupsLocalQuantityCounter(){
		List<Group> allGroups = getAllGroups();
		GroupItemDAO groupItemDAO = new GroupItemDAO();

		for(Group group : allGroups){
			group.setLocalQuantity(groupItemDAO.getGroupItemsByGroupGuid(group.getGuid()).size());
			updateObject(group);
		}
	}

	@Override
	public boolean deleteObject(Group object) {
		return deleteSyncObject(getWritableDatabase(), object);
	}
	
	@Override
	public boolean deleteSyncObject(SQLiteDatabase db, Group object) {
		// Deletes by guid and reports true when at least one row was removed.
		return db.delete("NVCGroup", "guid = ?", new String[] { String.valueOf(object.getGuid()) }) > 0;
	}

	
	@Override
	protected ContentValues getObjectContentValues(Group object) {
		ContentValues values = new ContentValues();
		
		super.putContentValuesCommonFields(values, object);
		
		values.put("centralGuidelines", object.getCentralGuidelines());
		values.put("customerOfficeGuid", object.getCustomerOfficeGuid());
		values.put("groupTypeGuid", object.getGroupTypeGuid());
		values.put("isCentral", object.isCentral());
		values.put("isFrozen", object.isFrozen());
		values.put("isManagerStandardOrderAllowed", object.isManagerStandardOrderAllowed());
		values.put("isNetOrderManagerRequired", object.isNetOrderManagerRequired());
		values.put("isPublic", object.isPublic());
		values.put("isPublished", object.isPublished());
		values.put("isSalesNetworkEnabled", object.isSalesNetworkEnabled());
		values.put("isSalesRepresentativeStandardOrderAllowed", object.isSalesRepresentativeStandardOrderAllowed());
		values.put("isSystem", object.isSystem());
		values.put("localQuantity", object.getLocalQuantity());
		values.put("name", object.getName());
		values.put("objectTypeGuid", object.getObjectTypeGuid());
		values.put("publicationTime", DateTimeHelper.parseDateTimeToString(object.getPublicationTime()));
		values.put("quantity", object.getQuantity());
		values.put("responsiblePositionGuid", object.getResponsiblePositionGuid());
		values.put("statusGuid", object.getStatusGuid());
		return values;
	}

	@Override
	public ArrayList<Group> getModifiedObjectList() {
		return null;
	}

	/**
	 * Doubles single quotes so a value stays inside a SQL string literal, e.g. O'Brien becomes
	 * O''Brien; null stays null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns a new array of the same length holding each value escaped; the input array is left
	 * as it is.
	 */
	private static String[] escapeLiterals(String[] values) {
		String[] escaped = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			escaped[i] = escapeLiteral(values[i]);
		}
		return escaped;
	}
	
}

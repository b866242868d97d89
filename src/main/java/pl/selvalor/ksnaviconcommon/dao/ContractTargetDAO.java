/*
 * Reads and writes rows of the NVCContractTarget table, turning each cursor row into a
 * ContractTarget and each ContractTarget back into ContentValues. Each public query method gets a
 * cursor from a private helper, which passes a string-resource SQL id and its arguments to getSQL
 * and openRawQueryCursor. The method then walks the rows through objectFromCursor and closes the
 * cursor in finally. Several queries also return realization columns, prefixed "realization_", in
 * the same row; a ContractRealizationTargetDAO maps these and attaches them to the target. A read
 * that fails is printed and returns null, so callers must tell null (failure) apart from an empty
 * list (no rows).
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.ContractRealizationTarget;
import pl.selvalor.ksnaviconcommon.model.ContractTarget;

/**
 * DAO for ContractTarget on the NVCContractTarget table; the generic base supplies the SQL, cursor
 * and common-field helpers used by every method below.
 */
public class ContractTargetDAO extends BaseDAO<ContractTarget> 
{
	public ContractTargetDAO() {
		// The table name given to the base is repeated as a literal in insertSyncObject,
		// updateSyncObject and deleteSyncObject, so renaming the table means changing all four
		// places.
		super("NVCContractTarget");
	}

	/**
	 * Pobierz cele premiowe dla realizacji kontraktu wraz z faktycznymi realizacjami
	 * @param guid Guid realizacji kontraktu
	 */
	public ArrayList<ContractTarget> getContractTargetsWithRealizationsByContractRealizationGuide(String guid) 
	{
		// The cursor is opened before the try, so an exception while opening it reaches the caller
		// directly; once it is open, the finally block closes it on every path.
		Cursor cursor = getContractTargetsWithRealizationsByContractRealizationGuidCursor(guid);
		try 
		{
			ArrayList<ContractTarget> result = new ArrayList<ContractTarget>();
			ContractTarget ct;
			while (cursor.moveToNext()) 
			{
				// Target columns are read with the empty prefix, so the query must return them
				// under their bare names next to the prefixed realization columns.
				ct = objectFromCursor(cursor);
				
				// A realization is attached only when at least one of the two realized measures is
				// non-null; a row where both are null yields a target whose realization stays
				// unset.
				if (!DbHelper.isNull(cursor, "realization_realizedSaleAmount") || !DbHelper.isNull(cursor, "realization_realizedSaleMoneyValue")) 
				{
					// This DAO is used only for its row mapping: with the prefix it reads, for
					// example, "realization_realizedSaleAmount" from the same cursor row that
					// produced the target.
					ContractRealizationTargetDAO ctrDAO = new ContractRealizationTargetDAO();
					ContractRealizationTarget contractRealizationTarget = ctrDAO.objectFromCursor(cursor, "realization_");
					ct.setRealizationTarget(contractRealizationTarget);
				}

				result.add(ct);
			}
			// A query with no matching rows returns this list empty, not null.
			return result;
		} 
		catch (Exception e) 
		{
			// Any exception while mapping, such as the ParseException declared by
			// objectFromCursor, drops the partly built list; control reaches the return null below
			// after the cursor is closed.
			e.printStackTrace();
		} 
		finally 
		{
			DbHelper.closeCursor(cursor);
		}
		return null;
	}
	
	/**
	 * Pobierz listę celów wykonania przypisaną do kontraktu
	 * @param guid Guid nagłówka kontraktu do którego przypisany jest cel wykonania
	 */
	public ArrayList<ContractTarget> getContractTargetsByContractHeaderGuid(String guid) 
	{
		// A null condition makes the cursor helper add no extra SQL, so this returns every target
		// of the header.
		return getContractTargetsByContractHeaderGuid(guid, null);
	}
	
	/**
	 * Pobierz listę celów wykonania przypisaną do kontraktu
	 * @param guid Guid nagłówka kontraktu do którego przypisany jest cel wykonania
	 * @param condition Warunki zapytania
	 */
	public ArrayList<ContractTarget> getContractTargetsByContractHeaderGuid(String guid, String condition) 
	{
		Cursor cursor = getContractTargetsByContractHeaderGuidCursor(guid, condition);
		try 
		{
			ArrayList<ContractTarget> result = new ArrayList<ContractTarget>();
			// Rows are mapped without any realization attached.
			while (cursor.moveToNext()) 	{ result.add(objectFromCursor(cursor)); }
			return result;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			DbHelper.closeCursor(cursor);
		}
		return null;
	}
	
	/**
	 * Pobierz listę celów wykonania przypisaną do kontraktu wraz z przypisanymi pozycjami
	 * @param guid Guid nagłówka kontraktu do którego przypisany jest cel wykonania
	 * @param condition Warunki zapytania
	 */
	public ArrayList<ContractTarget> getContractTargetsJoinWithItemsByContractHeaderGuid(String guid, String condition) 
	{
		Cursor cursor = getContractTargetsJoinWithItemsByContractHeaderGuidCursor(guid, condition);
		try 
		{
			ArrayList<ContractTarget> result = new ArrayList<ContractTarget>();
			// Uses the same objectFromCursor mapping as the query without the join; only the SQL
			// resource differs.
			while (cursor.moveToNext()) 	{ result.add(objectFromCursor(cursor)); }
			return result;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			DbHelper.closeCursor(cursor);
		}
		return null;
	}
	
	/**
	 * Pobierz listę celów wykonania kontraktu po nagłówku oraz typie celu
	 * @param contractHeaderGuid Guid nagłówka kontraktu do którego przypisany jest cel wykonania
	 * @param targetType Typ celu
	 */
	public ArrayList<ContractTarget> getContractTargetsByContractHeaderGuidAndType(String contractHeaderGuid, Integer targetType) 
	{
		// The helper calls targetType.toString() outside the try, so a null targetType throws
		// NullPointerException to the caller instead of giving null.
		Cursor c = getContractTargetsByContractHeaderGuidAndTypeCursor(contractHeaderGuid, targetType);
		try 
		{
			ArrayList<ContractTarget> result = new ArrayList<ContractTarget>();
			while (c.moveToNext()) 
			{
				result.add(objectFromCursor(c));
			}
			return result;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			DbHelper.closeCursor(c);
		}
		return null;
	}
	
	/**
	 * Pobierz główne cele wykonania kontraktów 
	 * @param contractHeaderGuid Guid nagłówka kontraktu do którego przypisany jest cel wykonania
	 * @param contractRealizationGuid Guid realizacji kontraktu
	 */
	public ArrayList<ContractTarget> getMainContractTargetsByContractHeaderGuide(String contractHeaderGuid, String contractRealizationGuid) 
	{
		// Uses the same conditional realization rule as the realization-guid query: a realization
		// is attached only when one of the two realized measures is present.
		Cursor cursor = getMainContractTargetsByContractHeaderGuidAndContractRealizationGuidCursor(contractHeaderGuid, contractRealizationGuid);
		
		try 
		{
			ArrayList<ContractTarget> result = new ArrayList<ContractTarget>();
			ContractTarget ct;
			while (cursor.moveToNext()) 
			{
				ct = objectFromCursor(cursor);
				// Both realization columns null means the target is added with no realization
				// object.
				if (!DbHelper.isNull(cursor, "realization_realizedSaleAmount") || !DbHelper.isNull(cursor, "realization_realizedSaleMoneyValue")) 
				{
					ContractRealizationTargetDAO ctrDAO = new ContractRealizationTargetDAO();
					ContractRealizationTarget contractRealizationTarget = ctrDAO.objectFromCursor(cursor, "realization_");
					ct.setRealizationTarget(contractRealizationTarget);
				}

				result.add(ct);
			}
			return result;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			DbHelper.closeCursor(cursor);
		}
		return null;
	}
	
	/**
	 * Pobierz główne cele wykonania dla obiektu kontraktu
	 * @param contractHeaderGuid Guid nagłówka kontraktu do którego należą cele
	 * @param contractParticipantItemGuid Guid obiektu kontraktu
	 */
	public ArrayList<ContractTarget> getMainContractTargetsByContractHeaderGuidAndContractParticipantItemGuid(String contractHeaderGuid, String contractParticipantItemGuid) 
	{
		// Uses the same conditional realization attachment as the other main-target queries,
		// filtered by participant item guid.
		Cursor cursor = getMainContractTargetsByContractHeaderGuidAndContractParticipantItemGuidCursor(contractHeaderGuid, contractParticipantItemGuid);

		try 
		{
			ArrayList<ContractTarget> result = new ArrayList<ContractTarget>();
			ContractTarget ct;
			while (cursor.moveToNext()) 
			{
				ct = objectFromCursor(cursor);
				// Both realized measures null leaves the target without a realization.
				if (!DbHelper.isNull(cursor, "realization_realizedSaleAmount") || !DbHelper.isNull(cursor, "realization_realizedSaleMoneyValue")) 
				{
					ContractRealizationTargetDAO ctrDAO = new ContractRealizationTargetDAO();
					ContractRealizationTarget contractRealizationTarget = ctrDAO.objectFromCursor(cursor, "realization_");
					ct.setRealizationTarget(contractRealizationTarget);
				}

				result.add(ct);
			}
			return result;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally {
			DbHelper.closeCursor(cursor);
		}
		return null;
	}
	
	/**
	 * Pobierz podrzędne cele wykonania dla celu podstawowego
	 * @param parentGuid Guid celu podstawowego
	 */
	public ArrayList<ContractTarget> getChildContractTargetByParentGuid(String parentGuid) 
	{
		// Returns the targets whose parent is parentGuid, with no realization data.
		Cursor cursor = getChildContractTargetByParentGuidCursor(parentGuid);
		try 
		{
			ArrayList<ContractTarget> result = new ArrayList<ContractTarget>();
			while (cursor.moveToNext()) 	{ result.add(objectFromCursor(cursor)); }
			return result;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			DbHelper.closeCursor(cursor);
		}
		return null;
	}
	
	/**
	 * Pobierz listę podrzędnych celów do celu głównego wraz z realizacjami dla danej realizacji kontraktu
	 * @param parentContractTargetGuid Guid celu głównego
	 * @param contractRealizationGuid Guid realizacji kontraktu
	 */
	public ArrayList<ContractTarget> getChildContractTargetsByParentGuideAndContractRealizationGuid(String parentContractTargetGuid, String contractRealizationGuid) 
	{
		Cursor cursor = getChildContractTargetsByParentGuidAndContractRealizationGuidCursor(parentContractTargetGuid, contractRealizationGuid);
		try 
		{
			ArrayList<ContractTarget> result = new ArrayList<ContractTarget>();
			ContractTarget ct;
			while (cursor.moveToNext()) 
			{
				ct = objectFromCursor(cursor);
				
				// Unlike the main-target queries, this attaches a realization to every child
				// without checking the realization columns, so each result carries one even when
				// those columns are null; its values are then whatever DbHelper returns for nulls.
				ContractRealizationTargetDAO ctrDAO = new ContractRealizationTargetDAO();
				ContractRealizationTarget contractRealizationTarget = ctrDAO.objectFromCursor(cursor, "realization_");
				ct.setRealizationTarget(contractRealizationTarget);

				result.add(ct);
			}
			return result;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			DbHelper.closeCursor(cursor);
		}
		return null;
	}
	
	/**
	 * Pobierz podrzędne cele wykonania kontraktu danego typu celu wraz z realizacjami
	 * @param contractHeaderGuid Guid nagłówka kontraktu do którego przypisany jest target
	 * @param targetType Typ celu
	 */
	public ArrayList<ContractTarget> getChildContractTargetsByContractHeaderGuidAndTargetType(String contractHeaderGuid, Integer targetType) 
	{
		Cursor cursor = getChildContractTargetsByContractHeaderGuidAndTargetTypeCursor(contractHeaderGuid, targetType);
		try 
		{
			ArrayList<ContractTarget> result = new ArrayList<ContractTarget>();
			ContractTarget contractTarget;
			while (cursor.moveToNext()) 
			{
				contractTarget = objectFromCursor(cursor);
				// A realization is attached to every row without a null check, as for the child
				// lookup by realization guid.
				ContractRealizationTargetDAO contractRealizationTargetDAO = new ContractRealizationTargetDAO();

				ContractRealizationTarget contractRealizationTarget = contractRealizationTargetDAO.objectFromCursor(cursor, "realization_");
				contractTarget.setRealizationTarget(contractRealizationTarget);

				result.add(contractTarget);
			}
			return result;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			DbHelper.closeCursor(cursor);
		}
		return null;
	}
	
	/**
	 * Pobierz podrzędne cele wykonania dla obiektu kontraktu
	 * @param parentGuid Guid celu nadrzędnego
	 * @param contractParticipantItemGuid Guid obiektu kontraktu
	 */
	public  ArrayList<ContractTarget> getChildContractTargetsByParentGuideAndContractParticipantItemGuid(String parentGuid, String contractParticipantItemGuid) 
	{
		Cursor cursor = getChildContractTargetsByParentGuidAndContractParticipantItemGuidCursor(parentGuid, contractParticipantItemGuid);
		try 
		{
			ArrayList<ContractTarget> result = new ArrayList<ContractTarget>();
			ContractTarget contractTarget;
			while (cursor.moveToNext()) 
			{
				contractTarget = objectFromCursor(cursor);
				// As in the other child queries, every returned target carries a realization
				// object built from the "realization_" columns.
				ContractRealizationTargetDAO contractRealizationTargetDAO = new ContractRealizationTargetDAO();
				ContractRealizationTarget contractRealizationTarget = contractRealizationTargetDAO.objectFromCursor(cursor, "realization_");
				contractTarget.setRealizationTarget(contractRealizationTarget);
				result.add(contractTarget);
			}
			return result;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			DbHelper.closeCursor(cursor);
		}
		return null;
	}
	
	/**
	 * Pobierz cel wykonania kontraktu danego typu
	 * @param contractHeaderGuid Guid nagłówka kontraktu do którego przypisany jest target
	 * @param targetType Typ celu
	 */
	public ContractTarget getContractTargetByContractHeaderGuidAndType(String contractHeaderGuid, Integer targetType) 
	{
		Cursor cursor = getContractTargetByContractHeaderGuidAndTypeCursor(contractHeaderGuid, targetType);
		try 
		{
			// Only the first row is used and any others are ignored; no rows gives null, the same
			// value a failure gives, so callers cannot tell the two apart.
			if (cursor.moveToFirst()) 
			{
				return objectFromCursor(cursor);
			}
			return null;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			DbHelper.closeCursor(cursor);
		}
		return null;
	}
	
	/**
	 * Pobierz cel wykonania kontraktu danego typu wraz z realizacją
	 * @param contractHeaderGuid Guid nagłówka kontraktu do którego należy cel
	 * @param targetType Typ celu
	 * @param contractRealizationGuid Guid realizacji kontraktu
	 */
	public ContractTarget getContractTargetWithRealizationByContractHeaderGuidAndTypeAndContractRealizationGuid(String contractHeaderGuid, Integer targetType, String contractRealizationGuid) 
	{
		Cursor cursor = getContractTargetByContractHeaderGuidAndTypeAndContractRealizationGuidCursor(contractHeaderGuid, targetType, contractRealizationGuid);
		ContractTarget contractTarget;
		try 
		{
			// Only the first row counts; its target and realization come from the same row, and
			// the realization is attached without a null check.
			if (cursor.moveToFirst()) 
			{	
				contractTarget = objectFromCursor(cursor);
				ContractRealizationTargetDAO contractRealizationTargetDAO = new ContractRealizationTargetDAO();
				ContractRealizationTarget contractRealizationTarget = contractRealizationTargetDAO.objectFromCursor(cursor, "realization_");
				contractTarget.setRealizationTarget(contractRealizationTarget);
				return contractTarget;
			}
			return null;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			DbHelper.closeCursor(cursor);
		}
		return null;
	}
	
	/**
	 * Pobierz cel wykonania kontraktu danego typu dla obiektu kontraktu wraz z realizacją
	 * @param contractHeaderGuid Guid nagłówka kontraktu do którego przypisany jest target
	 * @param targetType Typ celu
	 * @param contractParticipantItemGuid Guid obiektu kontraktu
	 */
	public ContractTarget getContractTargetByContractHeaderGuidAndTypeAndContractParticipantItemGuid(String contractHeaderGuid, Integer targetType, String contractParticipantItemGuid) 
	{
		Cursor cursor = getContractTargetByContractHeaderGuidAndTypeAndContractParticipantItemGuidCursor(contractHeaderGuid, targetType, contractParticipantItemGuid);
		ContractTarget contractTarget;
		try {
			// Same first-row rule as above: further rows are ignored, and an empty result gives
			// null.
			if (cursor.moveToFirst()) {	
				contractTarget = objectFromCursor(cursor);
				ContractRealizationTargetDAO contractRealizationTargetDAO = new ContractRealizationTargetDAO();
				ContractRealizationTarget contractRealizationTarget = contractRealizationTargetDAO.objectFromCursor(cursor, "realization_");
				contractTarget.setRealizationTarget(contractRealizationTarget);
				return contractTarget;
			}
			return null;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			DbHelper.closeCursor(cursor);
		}
		return null;
	}
	
	private Cursor getContractTargetsWithRealizationsByContractRealizationGuidCursor(String contractRealizationGuid) 
	{
		// The contract realization guid is the only query argument.
		return openRawQueryCursor(getSQL(R.string.sql_dao_contract_targets_with_realiation_by_contract_realization_guid, contractRealizationGuid));
	}
	
	private Cursor getContractTargetsByContractHeaderGuidCursor(String contractHeaderGuid, String condition) 
	{
		// Optional extra condition appended to the query
		String conditionSql = !TextUtils.isEmpty(condition) ? String.format(" AND (%s)", condition) : "";
		// The condition goes into the SQL as raw text, not as a bound parameter. For example,
		// "targetType = 2" becomes " AND (targetType = 2)", while null or "" becomes "". The
		// parentheses keep an OR inside the condition from escaping the surrounding AND.
		return openRawQueryCursor(getSQL(R.string.sql_dao_contract_targets_by_contract_header_guid, contractHeaderGuid, conditionSql));
	}
	
	private Cursor getContractTargetsJoinWithItemsByContractHeaderGuidCursor(String contractHeaderGuid, String condition) 
	{
		// Formats the condition the same way as the header helper, so the same raw-SQL rules
		// apply.
		String conditionSql = !TextUtils.isEmpty(condition) ? String.format(" AND (%s)", condition) : "";
		return openRawQueryCursor(getSQL(R.string.sql_dao_contract_targets_join_with_items_by_contract_header_guid, contractHeaderGuid, conditionSql));
	}
	
	private Cursor getContractTargetsByContractHeaderGuidAndTypeCursor(String contractHeaderGuid, Integer targetType) 
	{
		// The type is passed as text, for example 3 becomes "3".
		return openRawQueryCursor(getSQL(R.string.sql_dao_contract_targets_by_contract_header_guid_and_type, contractHeaderGuid, targetType.toString()));
	}
	
	private Cursor getContractTargetByContractHeaderGuidAndTypeCursor(String contractHeaderGuid, Integer targetType) 
	{
		return openRawQueryCursor(getSQL(R.string.sql_dao_contract_target_by_contract_header_guid_and_type, contractHeaderGuid, targetType.toString()));
	}
	
	private Cursor getContractTargetByContractHeaderGuidAndTypeAndContractRealizationGuidCursor(String contractHeaderGuid, Integer targetType, String contractRealizationGuid) 
	{
		// The argument order must match the placeholders of the resource query: header guid, then
		// type text, then realization guid.
		return openRawQueryCursor(getSQL(R.string.sql_dao_contract_target_by_contract_header_guid_and_type_and_contract_realization_guid, contractHeaderGuid, targetType.toString(), contractRealizationGuid));
	}
	
	private Cursor getContractTargetByContractHeaderGuidAndTypeAndContractParticipantItemGuidCursor(String contractHeaderGuid, Integer targetType, String contractParticipantItemGuid) 
	{
		// The argument order must match the resource query: header guid, type text, participant
		// item guid.
		return openRawQueryCursor(getSQL(R.string.sql_dao_contract_target_by_contract_header_guid_and_type_and_contract_participant_item_guid, contractHeaderGuid, targetType.toString(), contractParticipantItemGuid));
	}
	
	private Cursor getMainContractTargetsByContractHeaderGuidAndContractRealizationGuidCursor(String contractHeaderGuid, String contractRealizationGuid) 
	{
		// Header guid first, then realization guid, in the order the resource query expects.
		return openRawQueryCursor(getSQL(R.string.sql_dao_main_contract_targets_by_contract_header_guid_contract_realization_guid, contractHeaderGuid, contractRealizationGuid));
	}
	
	private Cursor getMainContractTargetsByContractHeaderGuidAndContractParticipantItemGuidCursor(String contractHeaderGuid, String contractParticipantItemGuid) 
	{
		// Header guid first, then participant item guid.
		return openRawQueryCursor(getSQL(R.string.sql_dao_main_contract_targets_by_contract_header_guid_and_contract_participant_item_guid, contractHeaderGuid, contractParticipantItemGuid));
	}
	
	private Cursor getChildContractTargetByParentGuidCursor(String parentGuid) 
	{
		// The parent guid is the only argument.
		return openRawQueryCursor(getSQL(R.string.sql_dao_contract_target_by_parent_guid, parentGuid));
	}
	
	private Cursor getChildContractTargetsByParentGuidAndContractRealizationGuidCursor(String parentGuid, String contractRealizationGuid) 
	{
		// The parent guid comes before the realization guid in the resource query.
		return openRawQueryCursor(getSQL(R.string.sql_dao_contract_targets_by_parent_guid_and_contract_realization_guid, parentGuid, contractRealizationGuid));
	}
	
	private Cursor getChildContractTargetsByContractHeaderGuidAndTargetTypeCursor(String contractHeaderGuid, Integer targetType) 
	{
		return openRawQueryCursor(getSQL(R.string.sql_dao_child_contract_targets_by_contract_header_guid_and_target_type, contractHeaderGuid, targetType));
	}
	
	private Cursor getChildContractTargetsByParentGuidAndContractParticipantItemGuidCursor(String parentGuid, String contractParticipantItemGuid) 
	{
		// The parent guid comes before the participant item guid.
		return openRawQueryCursor(getSQL(R.string.sql_dao_contract_targets_by_parent_guid_and_contract_participant_item_guid, parentGuid, contractParticipantItemGuid));
	}
	
	/**
	 * Pobierz zmodyfikowane cele wykonania
	 */
	@Override
	public ArrayList<ContractTarget> getModifiedObjectList() 
	{
		// This query takes no arguments; which rows count as modified is decided entirely by the
		// SQL resource.
		Cursor cursor = openRawQueryCursor(getSQL(R.string.sql_dao_contract_target_modified_objects));
		// The list is created before the try, so a table with no modified rows returns it empty.
		ArrayList<ContractTarget> result = new ArrayList<ContractTarget>();
		try 
		{
			while (cursor.moveToNext()) 
			{
				// Passes the empty prefix explicitly, which is the same as the one-argument
				// objectFromCursor.
				result.add(objectFromCursor(cursor, ""));
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			DbHelper.closeCursor(cursor);
			// A failure returns null, as the other list readers do.
			return null;
		} finally {
			DbHelper.closeCursor(cursor);
		}
		return result;
	}
	
	/**
	 * Maps one row, reading every column as prefix plus its name; for example, the prefix
	 * "target_" reads "target_dateFrom". The ParseException is left for callers to catch. The
	 * method is package-private, so other classes in this package can call it as well.
	 */
	ContractTarget objectFromCursor(Cursor cursor, String prefix) throws ParseException 
	{
		ContractTarget result = new ContractTarget();
		// The common fields are filled first by the base with the same prefix, so they must also
		// be present in the row under that prefix.
		super.fillFromCursorCommonObject(result, cursor, prefix);

		result.setContractHeaderGuid(DbHelper.getString(cursor, prefix + "contractHeaderGuid"));
		result.setConditionalTargetGuid(DbHelper.getString(cursor, prefix + "conditionalTargetGuid"));
		// The dates are read through DbHelper.getDate, so the stored text must be in a form it can
		// parse, which is what getObjectContentValues writes through DateTimeHelper.
		result.setDateFrom(DbHelper.getDate(cursor, prefix + "dateFrom"));
		result.setDateTo(DbHelper.getDate(cursor, prefix + "dateTo"));
		result.setDiscountConditionalTargetGuid(DbHelper.getString(cursor, prefix + "discountConditionalTargetGuid"));
		result.setDiscountOfTargetRealizationValue(DbHelper.getDouble(cursor, prefix + "discountOfTargetRealizationValue"));
		result.setDiscountOfTargetValue(DbHelper.getDouble(cursor, prefix + "discountOfTargetValue"));
		result.setDiscountValue(DbHelper.getDouble(cursor, prefix + "discountValue"));
		result.setDisplayGroupName(DbHelper.getString(cursor, prefix + "displayGroupName"));
		result.setExternalNumber(DbHelper.getString(cursor, prefix + "externalNumber"));
		// The boolean columns carry an "is" prefix in the table, while the setters drop it.
		result.setMinimalStateDisabled(DbHelper.getBoolean(cursor, prefix + "isMinimalStateDisabled"));
		result.setObligatory(DbHelper.getBoolean(cursor, prefix + "isObligatory"));
		result.setRotationDisabled(DbHelper.getBoolean(cursor, prefix + "isRotationDisabled"));
		result.setTargetDisabled(DbHelper.getBoolean(cursor, prefix + "isTargetDisabled"));
		result.setValueDefinedByItems(DbHelper.getBoolean(cursor, prefix + "isValueDefinedByItems"));
		result.setMainTargetPercent(DbHelper.getDouble(cursor, prefix + "mainTargetPercent"));
		result.setMonthsCount(DbHelper.getInt(cursor, prefix + "monthsCount"));
		result.setParentGuid(DbHelper.getString(cursor, prefix + "parentGuid"));
		result.setSaleAmount(DbHelper.getDouble(cursor, prefix + "saleAmount"));
		result.setSaleMoneyValue(DbHelper.getDouble(cursor, prefix + "saleMoneyValue"));
		result.setTargetDescription(DbHelper.getString(cursor, prefix + "targetDescription"));
		result.setTargetName(DbHelper.getString(cursor, prefix + "targetName"));
		result.setTargetType(DbHelper.getInt(cursor, prefix + "targetType"));
		result.setTargetName(DbHelper.getString(cursor, prefix + "targetName"));
		result.setTargetType(DbHelper.getInt(cursor, prefix + "targetType"));
		result.setTargetValidationType(DbHelper.getInt(cursor, prefix + "targetValidationType"));
		result.setValue(DbHelper.getDouble(cursor, prefix + "value"));
		result.setValueFormatType(DbHelper.getInt(cursor, prefix + "valueFormatType"));
		result.setVariantType(DbHelper.getInt(cursor, prefix + "variantType"));
		result.setVerificationLevel(DbHelper.getInt(cursor, prefix + "verificationLevel"));
		
		return result;
	}
	
	protected ContractTarget objectFromCursor(Cursor cursor) throws ParseException 
	{
		// Convenience overload for queries whose target columns are unprefixed.
		return objectFromCursor(cursor, "");
	}
	
	@Override
	protected ContentValues getObjectContentValues(ContractTarget obj) 
	{
		// The keys here must match the column names that objectFromCursor reads, so a written row
		// can be read back.
		ContentValues result = new ContentValues();
		// The common fields are put by the base before the target-specific columns.
		super.putContentValuesCommonFields(result, obj);
		
		result.put("contractHeaderGuid", obj.getContractHeaderGuid());
		result.put("conditionalTargetGuid", obj.getConditionalTargetGuid());
		// The dates are stored as text, which DbHelper.getDate must later parse when the row is
		// read.
		result.put("dateFrom", DateTimeHelper.parseDateTimeToString(obj.getDateFrom()));
		result.put("dateTo", DateTimeHelper.parseDateTimeToString(obj.getDateTo()));
		result.put("discountConditionalTargetGuid", obj.getDiscountConditionalTargetGuid());
		result.put("discountOfTargetRealizationValue", obj.getDiscountOfTargetRealizationValue());
		result.put("discountOfTargetValue", obj.getDiscountOfTargetValue());
		result.put("discountValue", obj.getDiscountValue());
		result.put("displayGroupName", obj.getDisplayGroupName());
		result.put("externalNumber", obj.getExternalNumber());
		result.put("isMinimalStateDisabled", obj.isMinimalStateDisabled());
		result.put("isObligatory", obj.isObligatory());
		result.put("isRotationDisabled", obj.isRotationDisabled());
		result.put("isTargetDisabled", obj.isTargetDisabled());
		result.put("isTargetDisabled", obj.isTargetDisabled());
		result.put("isValueDefinedByItems", obj.isValueDefinedByItems());
		result.put("mainTargetPercent", obj.getMainTargetPercent());
		result.put("monthsCount", obj.getMonthsCount());
		result.put("parentGuid", obj.getParentGuid());
		result.put("saleAmount", obj.getSaleAmount());
		result.put("saleMoneyValue", obj.getSaleMoneyValue());
		result.put("targetDescription", obj.getTargetDescription());
		result.put("targetName", obj.getTargetName());
		result.put("targetType", obj.getTargetType());
		result.put("targetValidationType", obj.getTargetValidationType());
		result.put("value", obj.getValue());
		result.put("valueFormatType", obj.getValueFormatType());
		result.put("variantType", obj.getVariantType());
		result.put("verificationLevel", obj.getVerificationLevel());

		return result;
	}

	@Override
	public long insertObject(ContractTarget obj) 
	{
		// Uses the writable database; the Sync variant below lets a caller supply its own database
		// object for the write.
		return insertSyncObject(getWritableDatabase(), obj);
	}

	@Override
	public long insertSyncObject(SQLiteDatabase db, ContractTarget obj) 
	{
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, rather than
		// throwing.
		return db.insert("NVCContractTarget", null, getObjectContentValues(obj));
	}
	
	@Override
	public boolean updateObject(ContractTarget obj) 
	{
		// True only when at least one row with this guid was changed; an unknown guid gives false.
		return (updateSyncObject(getWritableDatabase(), obj) > 0);
	}
	
	public long updateSyncObject(SQLiteDatabase db, ContractTarget obj) 
	{
		// Overwrites every column from getObjectContentValues in the rows whose guid matches,
		// bound as a parameter, and returns the count of changed rows.
		return db.update("NVCContractTarget", getObjectContentValues(obj), "guid = ?", new String[] { String.valueOf(obj.getGuid()) });
	}

	@Override
	public boolean deleteObject(ContractTarget obj) 
	{
		// Uses the writable database; the result is true only if a row was removed.
		return deleteSyncObject(getWritableDatabase(), obj);
	}
	
	@Override
	public boolean deleteSyncObject(SQLiteDatabase db, ContractTarget obj) 
	{
		// Deletes by guid as a bound parameter; a guid with no row gives 0 and so false.
		return (db.delete("NVCContractTarget", "guid = ?", new String[] { String.valueOf(obj.getGuid()) }) > 0);
	}
}

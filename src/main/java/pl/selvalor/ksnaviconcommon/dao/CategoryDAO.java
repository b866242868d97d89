/*
 * Reads a customer's category assignments from NVCObjectDictionaryData using SQL stored in string
 * resources. Each row maps to a Category rather than the DAO's declared ObjectDictionaryData type.
 * Every query goes through BaseDAO.openRawQueryCursor on the readable database, and each method
 * here closes the cursor it opens. Besides reading, the class deletes rows by objectGuid.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.Category;
import pl.selvalor.ksnaviconcommon.model.ObjectDictionaryData;

public class CategoryDAO extends BaseDAO<ObjectDictionaryData> {

    public CategoryDAO() {
        super("NVCObjectDictionaryData");
    }

    /**
     * Returns null rather than an empty list if reading or mapping a row throws.
     */
    public ArrayList<Category> getCustomerCategories(String customerGuid) {

        Cursor cur = getCustomerCategoriesCursor(customerGuid, null);
        ArrayList<Category> result = null;
        try {
            result = new ArrayList<Category>();
            while (cur.moveToNext()) {
                result.add(objectFromCursor(cur));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            DbHelper.closeCursor(cur);
        }
        return result;
    }

    /**
     * Formats customerGuid and an empty string into the resource SQL and reads column cnt. The
     * result is 0 when no row comes back or on error.
     */
    public int getCustomerCategoriesCount(String customerGuid) {
        Cursor cur = this.openRawQueryCursor(getSQL(R.string.sql_dao_categories_customer_count, customerGuid, ""));
        int result = 0;
        try {
            if (cur.moveToFirst()) {
                result = DbHelper.getInt(cur, "cnt", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        } finally {
            DbHelper.closeCursor(cur);
        }
        return result;
    }

    /**
     * A non-empty clause becomes " AND (clause)" and is formatted into the SQL text along with the
     * guid, which is not bound as a parameter. The caller must close the returned cursor.
     */
    public Cursor getCustomerCategoriesCursor(String customerGuid, String whereClause) {
        if (!TextUtils.isEmpty(whereClause)) {
            whereClause = String.format(" AND (%s)", whereClause);
        } else {
            whereClause = "";
        }
        return this.openRawQueryCursor(getSQL(R.string.sql_dao_categories_customer, customerGuid, whereClause));
    }

    /**
     * True when the query returns at least one row for the customer and dictionary guid pair.
     */
    public boolean customerHasCategory(String customerGuid, String categoryDictionaryGuid) {
        Cursor cur = openRawQueryCursor(getSQL(R.string.sql_dao_category_customer_has_category,
                customerGuid, categoryDictionaryGuid));
        boolean result = false;
        try {
            result = cur.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cur);
        }
        return result;
    }

    /**
     * The column names read here are aliases that the resource SQL must produce.
     */
    Category objectFromCursor(Cursor cur) {
        Category result = new Category();
        result.setDictionaryGuid(DbHelper.getString(cur, "dictionaryGuid"));
        result.setName(DbHelper.getString(cur, "categoryName"));
        result.setAcceptedCategory(DbHelper.getString(cur, "categoryFreeze"));
        result.setProposalCategory(DbHelper.getString(cur, "categoryProposal"));
        result.setIsMain(DbHelper.getBoolean(cur, "categoryFreezeIsMine"));
        result.setIsMain(DbHelper.getBoolean(cur, "categoryFreezeIsMine"));
        return result;
    }

    /**
     * Unlike the base overload keyed by guid, this matches the objectGuid column, so it removes
     * every dictionary row for that object.
     */
    public boolean deleteSyncObject(SQLiteDatabase db, String objectGuid) {
        String whereClause = "objectGuid = ?";
        return (db.delete("NVCObjectDictionaryData", whereClause, new String[]{String.valueOf(objectGuid)}) > 0);
    }

    @Override
    protected ContentValues getObjectContentValues(ObjectDictionaryData obj) {
        return null;
    }

    @Override
    public ArrayList<ObjectDictionaryData> getModifiedObjectList() {
        return null;
    }
}

/*
 * Maps rows of the NVCAttribute table to Attribute objects and writes them back. Read methods
 * build SQL, either written inline or taken from string resources through getSQL, and open a
 * cursor with openRawQueryCursor. The list readers turn each row into an object with
 * objectFromCursor and close the cursor in a finally block; on any exception they print it and
 * return null instead of a list. Write methods turn an Attribute into ContentValues with
 * getObjectContentValues. insertObject, updateObject and deleteObject pass getWritableDatabase()
 * to their sync variants, which take a database supplied by the caller.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.Attribute;

public class AttributeDAO extends BaseDAO<Attribute> {

    public AttributeDAO() {
        super("NVCAttribute");
    }


    /**
     * Only rows with isActive = 1 are returned. The caller owns the returned cursor and must close
     * it.
     */
    public Cursor getAllAttributesCursor() {
        String sql = "SELECT * FROM NVCAttribute WHERE isActive = 1";
        return openRawQueryCursor(sql);
    }

    public List<Attribute> getAllAttributes() {
        Cursor cursor = getAllAttributesCursor();
        try {
            List<Attribute> list = new ArrayList<Attribute>();
            while (cursor.moveToNext()) {
                list.add(objectFromCursor(cursor));
            }
            return list;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    public Cursor getAttributesCursor(String sqlXmlWhere) {
        // The condition is appended after AND as is, without parentheses, so its operators combine
        // with isActive = 1 under SQL precedence; callers must pass a complete, non-empty
        // expression.
        String sql = String.format("SELECT * FROM NVCAttribute WHERE isActive = 1 AND %s", sqlXmlWhere);
        return openRawQueryCursor(sql);
    }

    public List<Attribute> getAttributes(String sqlXmlWhere) {
        Cursor cursor = getAttributesCursor(sqlXmlWhere);
        try {
            List<Attribute> list = new ArrayList<Attribute>();
            while (cursor.moveToNext()) {
                list.add(objectFromCursor(cursor));
            }
            return list;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    /**
     * Returns editProperty from the first matching row. It returns -1 when no row matches or the
     * query throws, so callers can tell a missing attribute from a stored 0.
     */
    public int getEditAttribute(String objectType, String attributeName) {
        String xmlSql = getSQL(R.string.sql_dao_attributes_get_edit_property, objectType, attributeName);
        Cursor cursor = openRawQueryCursor(xmlSql);

        try {
            if (cursor.moveToFirst()) {
                return DbHelper.getInt(cursor, "editProperty");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }

        return -1;
    }

    public String getAttributeGuid(String objectType, String attributeName) {
        // The resource query is formatted with the object type, and the attribute-name condition
        // below is then appended in parentheses after AND.
        String xmlSql = getSQL(R.string.sql_dao_attributes_by_object_type, objectType);
        // apostrofy są podwajane, aby nazwa atrybutu nie zmieniła treści zapytania
        String xmlWhere = String.format("a.attributeName = '%s'",
                attributeName == null ? null : attributeName.replace("'", "''"));

        if (!TextUtils.isEmpty(xmlWhere))
            xmlSql = String.format("%s AND (%s)", xmlSql, xmlWhere);

        // Only the guid of the first matching row is returned; null means no match or an
        // exception.
        Cursor cursor = openRawQueryCursor(xmlSql);
        try {
            if (cursor.moveToFirst()) {
                return DbHelper.getString(cursor, "guid");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }

        return null;
    }

    /**
     * The caller must close the returned cursor. getAttributesByObjectType reads every row of it.
     */
    public Cursor getAttributesByObjectTypeCursor(String objectType) {
        return openRawQueryCursor(getSQL(R.string.sql_dao_attributes_by_object_type, objectType));
    }

    public ArrayList<Attribute> getAttributesByObjectType(String objectType) {
        Cursor cursor = getAttributesByObjectTypeCursor(objectType);
        try {
            ArrayList<Attribute> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                list.add(objectFromCursor(cursor));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    /**
     * The base class fills the common fields (guid, id, active flag and the like) first. The
     * editable and required flags are read with DbHelper.getBoolean and maxLengthMobile with
     * getInt. The column names must match the keys written in getObjectContentValues so a stored
     * row reads back into the same object.
     */
    protected Attribute objectFromCursor(Cursor cursor) throws ParseException {
        Attribute attribute = new Attribute();
        super.fillFromCursorCommonObject(attribute, cursor);

        attribute.setAttributeName(DbHelper.getString(cursor, "attributeName"));
        attribute.setDictionaryGuid(DbHelper.getString(cursor, "dictionaryGuid"));
        attribute.setFormat(DbHelper.getString(cursor, "format"));
        attribute.setEditableMobile(DbHelper.getBoolean(cursor, "isEditableMobile"));
        attribute.setEditableMobileCBD(DbHelper.getBoolean(cursor, "isEditableMobileCBD"));
        attribute.setIsEditableMobileCBDCondition(DbHelper.getString(cursor, "isEditableMobileCBDCondition"));
        attribute.setIsEditableMobileCondition(DbHelper.getString(cursor, "isEditableMobileCondition"));
        attribute.setEditableNVC(DbHelper.getBoolean(cursor, "isEditableNVC"));
        attribute.setProposalNVCRequired(DbHelper.getBoolean(cursor, "isProposalNVCRequired"));
        attribute.setRequired(DbHelper.getBoolean(cursor, "isRequired"));
        attribute.setMaxLengthMobile(DbHelper.getInt(cursor, "maxLengthMobile"));
        attribute.setObjectTypeGuid(DbHelper.getString(cursor, "objectTypeGuid"));

        return attribute;
    }

    /**
     * Wstawia do bazy danych obiekt modelu
     *
     * @param object obiekt który należy wstawić do bazy
     * @return id obiektu w bazie
     */
    @Override
    public long insertObject(Attribute object) {
        // Routes through the sync variant, so both paths store the same ContentValues.
        return insertSyncObject(getWritableDatabase(), object);
    }

    /**
     * Wstawia do bazy danych obiekt.
     * Używane podczas synchronizacji.
     *
     * @param db     instancja bazy danych
     * @param object obiekt który należy wstawić do bazy
     * @return id obiektu w bazie
     */
    @Override
    public long insertSyncObject(SQLiteDatabase db, Attribute object) {
        ContentValues values = getObjectContentValues(object);
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return db.insert("NVCAttribute", null, values);
    }

    /**
     * Zmienia dane obiektu w bazie
     *
     * @param object obiekt który należy zaktualizować
     * @return true jeżeli dane zostały zmienione
     */
    @Override
    public boolean updateObject(Attribute object) {
        // Writes the values as given, without setting any update-user information before saving.
        return updateSyncObject(getWritableDatabase(), object);
    }

    /**
     * Zmienia dane obiektu w bazie.
     * Używane podczas synchronizacji.
     */
    public boolean updateSyncObject(SQLiteDatabase db, Attribute object) {
        ContentValues values = getObjectContentValues(object);

        // Rows are matched by guid. String.valueOf turns a null guid into the text "null". The
        // method returns true when at least one row changed.
        int rowsAffected = db.update("NVCAttribute", values, "guid = ?", new String[]{String.valueOf(object.getGuid())});
        return rowsAffected > 0;
    }

    /**
     * Kasuje z bazy danych obiekt
     *
     * @param object obiekt który należy usunąć z bazy
     * @return True gdy obiekt został usunięty
     */
    @Override
    public boolean deleteObject(Attribute object) {
        return deleteSyncObject(getWritableDatabase(), object);
    }

    @Override
    public boolean deleteSyncObject(SQLiteDatabase db, Attribute object) {
        // Deletes every row whose guid matches and returns true if at least one was removed.
        int rowsDeleted = db.delete("NVCAttribute", "guid = ?", new String[]{String.valueOf(object.getGuid())});
        return rowsDeleted > 0;
    }

    /**
     * Pobiera wszystkie dane z obiektu i ich wartości
     *
     * @param object obiekt Attribute
     * @return wszystkie wartości obiektu
     */
    @Override
    protected ContentValues getObjectContentValues(Attribute object) {
        ContentValues values = new ContentValues();
        // Common fields go in first, then the attribute columns. Boolean getters are stored
        // through ContentValues.put(Boolean), and SQLite saves those values as 1 or 0.
        super.putContentValuesCommonFields(values, object);

        values.put("attributeName", object.getAttributeName());
        values.put("dictionaryGuid", object.getDictionaryGuid());
        values.put("format", object.getFormat());
        values.put("isEditableMobile", object.isEditableMobile());
        values.put("isEditableMobileCBD", object.isEditableMobileCBD());
        values.put("isEditableMobileCBDCondition", object.getIsEditableMobileCBDCondition());
        values.put("isEditableMobileCondition", object.getIsEditableMobileCondition());
        values.put("isEditableNVC", object.isEditableNVC());
        values.put("isProposalNVCRequired", object.isProposalNVCRequired());
        values.put("isRequired", object.isRequired());
        values.put("maxLengthMobile", object.getMaxLengthMobile());
        values.put("objectTypeGuid", object.getObjectTypeGuid());
        return values;
    }

    @Override
    public ArrayList<Attribute> getModifiedObjectList() {
        // Returns null, not an empty list, so callers that iterate the result must check for null
        // first.
        return null;
    }

}

/*
 * Data access for the links between a client and product availability records, stored in the
 * NVCClientProductAvailability table. Reads go through a SQL string resource and a cursor mapped
 * row by row by objectFromCursor, and writes build ContentValues from the common base fields plus
 * the two guid columns. removeAvailabilityInfo works out which availability guids belong to a
 * client, then deletes them and their items in one transaction. It deletes them through
 * ProductAvailabilityDAO and ProductAvailabilityItemDAO, together with this client's link rows.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.ClientProductAvailability;
import pl.selvalor.ksnaviconcommon.model.ProductAvailability;

public class ClientProductAvailabilityDAO extends BaseDAO<ClientProductAvailability> {
    public ClientProductAvailabilityDAO() {
        super("ClientProductAvailability");
    }

    /**
     * Builds a list of at most productAvailabilityGuids.length availability guids. It first takes
     * them from the client's link rows, then fills any gaps from supplier defaults, treating the
     * passed guids as supplier guids. Example: two passed guids and one link row "A" give ["A",
     * null]; a default with supplier "S1" and guid "B" then fills the null slot, giving 'A', 'B'.
     */
    public void removeAvailabilityInfo(String clientGuid, String[] productAvailabilityGuids) {
        // A null result, when the query failed, skips the first loop, so every slot is then filled
        // from supplier defaults.
        ArrayList<ClientProductAvailability> clientProducts = getClientProductAvailabilityByClientGuid(clientGuid);
        SQLiteDatabase db = null;
        try {
            int index = 0;
            String[] productGuids = new String[productAvailabilityGuids.length];

            if (clientProducts != null && clientProducts.size() > 0) {
                for (ClientProductAvailability product : clientProducts) {
                    if (index >= productGuids.length) {
                        break;
                    }
                    productGuids[index++] = product.getProductAvailabilityGuid();
                }
            }
            if (index < productAvailabilityGuids.length) {
                String[] supplierGuids = productAvailabilityGuids;
                ProductAvailabilityDAO dao = new ProductAvailabilityDAO();
                ArrayList<ProductAvailability> products = dao.getDefaultProductAvailabilityBySupplierGuids(supplierGuids);
                for (ProductAvailability product : products) {
                    for (String guid : productAvailabilityGuids) {
                        // A match is by substring, and a product guid is added only into the first
                        // empty slot and only if no earlier slot already contains it.
                        if (guid.contains(product.getSupplierGuid())) {
                            for (String gd : productGuids) {
                                if (gd == null) {
                                    productGuids[index++] = product.getGuid();
                                    break;
                                } else if (gd.contains(product.getGuid())) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Joins the guids into a quoted, comma-separated list for the IN clauses below. A slot
            // still empty becomes the quoted text null through String.valueOf.
            String productGuidsStr = null;
            for (String guid : productGuids) {
                if (TextUtils.isEmpty(productGuidsStr)) {
                    productGuidsStr = DatabaseUtils.sqlEscapeString(String.valueOf(guid));
                } else {
                    productGuidsStr = String.format("%s, %s", productGuidsStr, DatabaseUtils.sqlEscapeString(String.valueOf(guid)));
                }
            }

            // From here on, endTransaction in finally rolls back unless setTransactionSuccessful
            // was reached, and an exception also leaves it uncommitted.
            db = getWritableDatabase();
            db.beginTransaction();
            ProductAvailabilityDAO dao = new ProductAvailabilityDAO();

            // every delete runs; the transaction commits only if all of them removed rows
            boolean allDeleted = dao.deleteAvailabilityInfo(db, productGuidsStr);
            ProductAvailabilityItemDAO availabilityItemDAO = new ProductAvailabilityItemDAO();
            if (!availabilityItemDAO.deleteAvailabilityInfo(db, productGuidsStr)) {
                allDeleted = false;
            }

            if (!deleteSyncObjectByClientGuid(db, clientGuid)) {
                allDeleted = false;
            }

            if (allDeleted) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns an empty list when the client has no rows and null when reading fails. The cursor is
     * closed in every case.
     */
    public ArrayList<ClientProductAvailability> getClientProductAvailabilityByClientGuid(String clientGuid) {
        Cursor cursor = getClientProductAvailabilityByClientGuidCursor(clientGuid);
        try {
            ArrayList<ClientProductAvailability> result = new ArrayList<ClientProductAvailability>();
            while (cursor.moveToNext()) {
                ClientProductAvailability obj = objectFromCursor(cursor);
                result.add(obj);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    public Cursor getClientProductAvailabilityByClientGuidCursor(String clientGuid) {
        // The query text comes from a string resource filled in with clientGuid.
        String sql = getSQL(R.string.sql_dao_client_product_availability_by_client_guid, clientGuid);
        return openRawQueryCursor(sql);
    }

    public ClientProductAvailability objectFromCursor(Cursor cursor) throws ParseException {
        return objectFromCursor(cursor, "");
    }

    /**
     * fieldPrefix is put before each column name, so the same mapping can read aliased columns
     * from a joined query. An empty prefix reads plain names.
     */
    public ClientProductAvailability objectFromCursor(Cursor cursor, String fieldPrefix) throws ParseException {
        ClientProductAvailability obj = new ClientProductAvailability();
        super.fillFromCursorCommonObject(obj, cursor, fieldPrefix);
        obj.setClientGuid(DbHelper.getString(cursor, fieldPrefix + "clientGuid"));
        obj.setProductAvailabilityGuid(DbHelper.getString(cursor, fieldPrefix + "productAvailabilityGuid"));
        return obj;
    }

    @Override
    public long insertObject(ClientProductAvailability obj) {
        // Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails.
        return insertSyncObject(getWritableDatabase(), obj);
    }

    @Override
    public long insertSyncObject(SQLiteDatabase db, ClientProductAvailability obj) {
        return db.insert("NVCClientProductAvailability", null, getObjectContentValues(obj));
    }

    @Override
    public boolean updateObject(ClientProductAvailability obj) {
        // True only when at least one row with the object's guid was updated.
        return updateSyncObject(getWritableDatabase(), obj) > 0;
    }

    public long updateSyncObject(SQLiteDatabase db, ClientProductAvailability obj) {
        return db.update("NVCClientProductAvailability", getObjectContentValues(obj), "guid = ?", new String[]{obj.getGuid()});
    }

    /**
     * productGuids is pasted into the IN clause as it stands, so it must already be a
     * comma-separated list of escaped literals, as removeAvailabilityInfo builds. The result is
     * true only if at least one row was removed.
     */
    public boolean deleteAvailabilityInfo(SQLiteDatabase db, String productGuids) {
        return db.delete("NVCClientProductAvailability", String.format("productAvailabilityGuid IN (%s)", productGuids), null) > 0;
    }

    @Override
    public boolean deleteObject(ClientProductAvailability obj) {
        return deleteSyncObject(getWritableDatabase(), obj);
    }

    @Override
    public boolean deleteSyncObject(SQLiteDatabase db, ClientProductAvailability obj) {
        return db.delete("NVCClientProductAvailability", "guid = ?", new String[]{obj.getGuid()}) > 0;
    }

    /**
     * Removes every link row of the client, and returns false when the client had none, which also
     * stops removeAvailabilityInfo from committing.
     */
    public boolean deleteSyncObjectByClientGuid(SQLiteDatabase db, String clientGuid) {
        return db.delete("NVCClientProductAvailability", "clientGuid = ?", new String[]{clientGuid}) > 0;
    }

    @Override
    protected ContentValues getObjectContentValues(ClientProductAvailability obj) {
        ContentValues values = new ContentValues();
        // Base fields go in first, then the two guid columns that objectFromCursor reads back.
        super.putContentValuesCommonFields(values, obj);
        values.put("clientGuid", obj.getClientGuid());
        values.put("productAvailabilityGuid", obj.getProductAvailabilityGuid());
        return values;
    }

    @Override
    public ArrayList<ClientProductAvailability> getModifiedObjectList() {
        return null;
    }
}

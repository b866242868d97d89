/*
 * Reads and writes supplier product availability in NVCProductAvailability and assembles
 * per-supplier maps of item amounts from SQL resource queries. getProductAvailabilityByClientGuid
 * first looks for rows specific to a client and supplier, falls back to rows for the supplier
 * alone, and turns the matched rows into one ProductAvailability through getProductAvailability.
 * GUIDs are quote-escaped before they go into SQL text. Inserts, updates and deletes act directly
 * on the table by guid.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.Item;
import pl.selvalor.ksnaviconcommon.model.ProductAvailability;
import pl.selvalor.ksnaviconcommon.model.ProductAvailabilityItem;
import pl.selvalor.ksnaviconcommon.model.Supplier;

public class ProductAvailabilityDAO extends BaseDAO<ProductAvailability>{

    public ProductAvailabilityDAO() {
        super("NVCProductAvailability");
    }

    public ProductAvailability objectFromCursor(Cursor c) throws ParseException {
        return objectFromCursor(c, "");
    }

    /**
     * aliasPrefix lets the same mapping read columns renamed in a join; the no-argument version
     * uses no prefix.
     */
    public ProductAvailability objectFromCursor(Cursor c, String aliasPrefix) throws ParseException {
        ProductAvailability productAvailability = new ProductAvailability();
        super.fillFromCursorCommonObject(productAvailability, c, aliasPrefix);
        productAvailability.setDefault(DbHelper.getBoolean(c, aliasPrefix + "isDefault"));
        productAvailability.setSupplierGuid(DbHelper.getString(c, aliasPrefix + "supplierGuid"));
        return productAvailability;
    }

    /**
     * Builds a quoted, comma-separated GUID list, for example a and b'c become 'a', 'b''c'. An
     * empty array leaves the list null. Returns null if mapping throws.
     */
    public ArrayList<ProductAvailability> getDefaultProductAvailabilityBySupplierGuids(String[] supplierRazemPackGuids) {
        String supplierGuids = null;
        for (String supplierGuid : supplierRazemPackGuids) {
            if (TextUtils.isEmpty(supplierGuids)) {
                supplierGuids = String.format("'%s'", escapeLiteral(supplierGuid));
            } else {
                supplierGuids = String.format("%s, '%s'", supplierGuids, escapeLiteral(supplierGuid));
            }
        }

        Cursor cursor = getDefaultProductAvailabilityBySupplierGuidsCursor(supplierGuids);
        try {
            ArrayList<ProductAvailability> productAvailabilities = new ArrayList<>();
            while (cursor.moveToNext()) {
                ProductAvailability productAvailability = objectFromCursor(cursor);
                productAvailabilities.add(productAvailability);
            }

            return productAvailabilities;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }

        return null;
    }

    public Cursor getDefaultProductAvailabilityBySupplierGuidsCursor(String supplierGuids) {
        return openRawQueryCursor(getSQL(R.string.sql_dao_default_product_availability_by_supplier_guids, supplierGuids));
    }

    /**
     * Suppliers with no matching rows add nothing, so the result can be shorter than the supplier
     * list. An exception stops the loop but still returns the availabilities collected so far.
     */
    public ArrayList<ProductAvailability> getProductAvailabilityByClientGuid(String clientGuid, ArrayList<Supplier> suppliers) {
        ArrayList<ProductAvailability> productAvailabilities = new ArrayList<>();
        Cursor cursor = null;

        try {
            for (Supplier supplier : suppliers) {
                if (supplier == null) {
                    continue;
                }

                String supplierGuid = supplier.getGuid();

                //próba pobrania klienta i dostawcy
                DbHelper.closeCursor(cursor);
                // The previous supplier's cursor is closed before this variable is reassigned.
                cursor = getProductAvailabilityByClientGuidCursor(clientGuid, supplierGuid);
                if (cursor.moveToFirst()) {
                    productAvailabilities.add(getProductAvailability(supplier, cursor));
                } else {
                    DbHelper.closeCursor(cursor);

                    //jesli klient i dostawca nie znalezieono w bazie to szukamy po samym dostawcy
                    cursor = getProductAvailabilityBySupplierGuidCursor(supplierGuid);
                    if (cursor.moveToFirst()) {
                        productAvailabilities.add(getProductAvailability(supplier, cursor));
                    }
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }

        return productAvailabilities;
    }

    /**
     * Uses do-while because the caller has already moved to the first row; reading stops at the
     * cursor's end. Rows sharing an itemGuid overwrite each other, so the last one wins. The
     * result holds only the supplier and the map, with no guid.
     */
    private ProductAvailability getProductAvailability(Supplier supplier, Cursor cursor) {
        ProductAvailability productAvailability = new ProductAvailability();
        productAvailability.setSupplier(supplier);

        HashMap<String, ProductAvailabilityItem> productAvailabilityItemHashMap = new HashMap<>();
        // the cursor is already positioned on the first row by the caller
        do {
            ProductAvailabilityItem productAvailabilityItem = new ProductAvailabilityItem();
            productAvailabilityItem.setAmount(DbHelper.getDouble(cursor, "amount"));

            Item item = new Item();
            item.setName(DbHelper.getString(cursor,"itemName"));
            String itemGuid = DbHelper.getString(cursor,"itemGuid");
            item.setGuid(itemGuid);

            productAvailabilityItem.setItem(item);

            productAvailabilityItemHashMap.put(itemGuid, productAvailabilityItem);
        } while (cursor.moveToNext());

        productAvailability.setProductAvailabilityItemHashMap(productAvailabilityItemHashMap);

        return productAvailability;
    }

    public Cursor getProductAvailabilityByClientGuidCursor(String clientGuid, String supplierGuid) {
        return openRawQueryCursor(getSQL(R.string.sql_dao_product_availability_by_client_guid, escapeLiteral(clientGuid), escapeLiteral(supplierGuid)));
    }

    public Cursor getProductAvailabilityBySupplierGuidCursor(String supplierGuid) {
        String escapedSupplierGuid = escapeLiteral(supplierGuid);
        // The escaped GUID is passed twice because the supplier-only resource takes it in two
        // places.
        return openRawQueryCursor(getSQL(R.string.sql_dao_product_availability_by_supplier_guid, escapedSupplierGuid, escapedSupplierGuid));
    }

    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    protected ContentValues getObjectContentValues(ProductAvailability object) {
        ContentValues values = new ContentValues();

        super.putContentValuesCommonFields(values, object);

        values.put("isDefault", object.isDefault());
        values.put("supplierGuid", object.getSupplierGuid());

        return values;
    }

    @Override
    public ArrayList<ProductAvailability> getModifiedObjectList() {
        return null;
    }

    @Override
    public long insertObject(ProductAvailability o) {
        return insertSyncObject(getWritableDatabase(), o);
    }

    @Override
    public long insertSyncObject(SQLiteDatabase db, ProductAvailability o) {
        return db.insert("NVCProductAvailability", null, getObjectContentValues(o));
    }

    @Override
    public boolean updateObject(ProductAvailability o) {
        // updateSyncObject returns the number of changed rows; more than zero means success.
        return updateSyncObject(getWritableDatabase(), o) > 0;
    }

    public long updateSyncObject(SQLiteDatabase db,  ProductAvailability o) {
        return db.update("NVCProductAvailability", getObjectContentValues(o), "guid = ?", new String[]{o.getGuid()});
    }

    public boolean deleteAvailabilityInfo(SQLiteDatabase db, String productAvailabilityGuids) {
        // Hard delete; the argument is inserted verbatim into IN (...), so it must already be a
        // comma-separated list of quoted, escaped GUIDs.
        return db.delete("NVCProductAvailability", String.format("guid IN (%s)", productAvailabilityGuids), null) > 0;
    }

    @Override
    public boolean deleteObject(ProductAvailability o) {
        return deleteSyncObject(getWritableDatabase(), o);
    }

    @Override
    public boolean deleteSyncObject(SQLiteDatabase db, ProductAvailability o) {
        // Unlike a soft delete, the row is removed outright.
        return db.delete("NVCProductAvailability", "guid = ?", new String[]{o.getGuid()}) > 0;
    }

}

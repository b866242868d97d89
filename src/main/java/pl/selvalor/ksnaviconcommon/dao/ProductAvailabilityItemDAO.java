/*
 * Maps and stores NVCProductAvailabilityItem rows, each holding an amount of one item in a measure
 * unit under a parent availability record. Rows are read with an optional column prefix, written
 * from ContentValues, and updated or deleted by guid. deleteAvailabilityInfo removes all items of
 * several parents at once.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.model.ProductAvailabilityItem;

public class ProductAvailabilityItemDAO  extends BaseDAO<ProductAvailabilityItem>{

    public ProductAvailabilityItemDAO() {
        super("NVCProductAvailabilityItem");
    }

    public ProductAvailabilityItem objectFromCursor(Cursor c) throws ParseException {
        return objectFromCursor(c, "");
    }

    /**
     * The prefix is added to every column name, so a joined query can alias item columns without
     * clashing with the parent's.
     */
    public ProductAvailabilityItem objectFromCursor(Cursor c, String aliasPrefix) throws ParseException {
        ProductAvailabilityItem productAvailabilityItem = new ProductAvailabilityItem();
        super.fillFromCursorCommonObject(productAvailabilityItem, c, aliasPrefix);
        productAvailabilityItem.setAmount(DbHelper.getDouble(c, aliasPrefix + "amount"));
        productAvailabilityItem.setItemGuid(DbHelper.getString(c, aliasPrefix + "itemGuid"));
        productAvailabilityItem.setMeasureUnitGuid(DbHelper.getString(c, aliasPrefix + "measureUnitGuid"));
        productAvailabilityItem.setProductAvailabilityGuid(DbHelper.getString(c, aliasPrefix + "productAvailabilityGuid"));
        return productAvailabilityItem;
    }

    @Override
    protected ContentValues getObjectContentValues(ProductAvailabilityItem object) {
        ContentValues values = new ContentValues();

        super.putContentValuesCommonFields(values, object);
        values.put("amount", object.getAmount());
        values.put("itemGuid", object.getItemGuid());
        values.put("measureUnitGuid", object.getMeasureUnitGuid());
        values.put("productAvailabilityGuid", object.getProductAvailabilityGuid());

        return values;
    }

    @Override
    public ArrayList<ProductAvailabilityItem> getModifiedObjectList() {
        return null;
    }

    @Override
    public long insertObject(ProductAvailabilityItem o) {
        return insertSyncObject(getWritableDatabase(), o);
    }

    @Override
    public long insertSyncObject(SQLiteDatabase db, ProductAvailabilityItem o) {
        return db.insert("NVCProductAvailabilityItem", null, getObjectContentValues(o));
    }

    @Override
    public boolean updateObject(ProductAvailabilityItem o) {
        return updateSyncObject(getWritableDatabase(), o) > 0;
    }

    public long updateSyncObject(SQLiteDatabase db,  ProductAvailabilityItem o) {
        // Returns the raw count of changed rows; updateObject turns it into a boolean.
        return db.update("NVCProductAvailabilityItem", getObjectContentValues(o), "guid = ?", new String[]{o.getGuid()});
    }

    public boolean deleteAvailabilityInfo(SQLiteDatabase db, String productAvailabilityGuids) {
        // Matches on the parent GUID, so it takes the same quoted, comma-separated list as
        // ProductAvailabilityDAO.deleteAvailabilityInfo and deletes every item under those
        // parents.
        return db.delete("NVCProductAvailabilityItem", String.format("productAvailabilityGuid IN (%s)", productAvailabilityGuids), null) > 0;
    }

    @Override
    public boolean deleteObject(ProductAvailabilityItem o) {
        return deleteSyncObject(getWritableDatabase(), o);
    }

    @Override
    public boolean deleteSyncObject(SQLiteDatabase db, ProductAvailabilityItem o) {
        // Removes the row itself rather than marking it inactive; true only if a row with this
        // guid existed.
        return db.delete("NVCProductAvailabilityItem", "guid = ?", new String[]{o.getGuid()}) > 0;
    }
}

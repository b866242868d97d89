/*
 * Moves address records between server JSON and the local database through AddressDAO.
 * saveDownloadedChanges builds an Address from one downloaded JSON object. It flags the address as
 * a local update when the record carries a __syncError with code UNKNOWN_ERROR or
 * INVALID_DATA_AGAIN, then deletes the address or updates it, inserting it if no row was updated.
 * getChanges turns each address that AddressDAO lists as modified into a JSON object for upload.
 * updateSynchronizedObjects clears localUpdate on every row where it is 1 and stamps
 * synchronizedAt with the current time. The column constants serve as the JSON keys on both the
 * download and upload paths.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.AddressDAO;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.sync.SyncObjectType;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

/**
 * Handles synchronization of {@link Address} class.
 */
public class AddressSyncObject extends SyncObject<Address>
{
    // Column definitions
    public static final String TYPE_GUID = "AddressTypeGuid";
    public static final String BUILDING_NUMBER = "BuildingNumber";
    public static final String CITY = "City";
    public static final String COUNTRY = "Country";
    public static final String CUSTOMER_GUID = "CustomerGuid";
    public static final String DISTRICT = "District";
    public static final String FLAT_NUMBER = "FlatNumber";
    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "Longitude";
    public static final String PROVINCE = "Province";
    public static final String STREET = "Street";
    public static final String ZIP_CODE = "ZipCode";
    public static final String IS_MAIN_ADDRESS = "IsMainAddress";
    public static final String PARENT_GUID = "ParentGuid";
    public static final String PROPOSAL_GUID = "ProposalGuid";
    /**
     * Only getChanges writes this key; saveDownloadedChanges does not read it.
     */
    public static final String TYPE_ID = "TypeId";
    /**
     * Its key is "TypeOfRecord", with no Guid suffix, unlike the other *_GUID constants.
     */
    public static final String TYPE_OF_RECORD_GUID = "TypeOfRecord";

    @Override
    public void saveDownloadedChanges(SQLiteDatabase dbConnection, JSONObject jsonObject) {
        // Convert download jsonObject to proper data object
        Address address = new Address();
        // A JSONException skips the remaining setters, and the partly filled address is then
        // not saved below.
        try
        {
            // The two timestamps use the literal keys "CreatedAt" and "UpdatedAt", which have no
            // constants in this class.
            Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "CreatedAt"));
            Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "UpdatedAt"));
            // optBoolean gives false when IsActive is missing or not a boolean, so such a record
            // is stored as inactive.
            address.setActive(jsonObject.optBoolean("IsActive"));
            address.setBuildingNumber(JsonHelper.getString(jsonObject, BUILDING_NUMBER));
            address.setCity(JsonHelper.getString(jsonObject, CITY));
            address.setCountry(JsonHelper.getString(jsonObject, COUNTRY));
            address.setCreatedAt(createdAt);
            address.setCustomerGuid(JsonHelper.getString(jsonObject, CUSTOMER_GUID));
            address.setDistrict(JsonHelper.getString(jsonObject, DISTRICT));
            address.setFlatNumber(JsonHelper.getString(jsonObject, FLAT_NUMBER));
            address.setGuid(JsonHelper.getString(jsonObject, "Guid"));
            // optDouble gives NaN when the key is missing or not numeric, so the setter then
            // receives NaN for that coordinate.
            address.setLatitude(jsonObject.optDouble(LATITUDE));
            address.setLongitude(jsonObject.optDouble(LONGITUDE));
            address.setMainAddress(jsonObject.optBoolean(IS_MAIN_ADDRESS));
            address.setParentGuid(JsonHelper.getString(jsonObject, PARENT_GUID));
            address.setProposalGuid(JsonHelper.getString(jsonObject, PROPOSAL_GUID));
            address.setProvince(JsonHelper.getString(jsonObject, PROVINCE));
            address.setStreet(JsonHelper.getString(jsonObject, STREET));
            // Current device date is used as object synchronizedAt date.
            address.setSynchronizedAt(DateTimeHelper.getCurrentDate());
            address.setTypeGuid(JsonHelper.getString(jsonObject, TYPE_GUID));
            address.setTypeOfRecordGuid(JsonHelper.getString(jsonObject, TYPE_OF_RECORD_GUID));
            address.setUpdatedAt(updatedAt);
            address.setZipCode(JsonHelper.getString(jsonObject, ZIP_CODE));

            // Check if download result contains some additional data
            JSONObject syncError = jsonObject.optJSONObject("__syncError");
            // Without a __syncError object, the local-update flag is left as the new Address had
            // it.
            if (syncError != null) {
                // getString throws if errorCode is absent. The catch block then skips the
                // record.
                String errorCode = syncError.getString("errorCode");
                // Only these two codes set the flag; a record with any other errorCode is saved as
                // received.
                if (errorCode.equals("UNKNOWN_ERROR")
                        || errorCode.equals("INVALID_DATA_AGAIN")) {
                    // Mark as local update
                    address.setLocalUpdate(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Delete or update object
        AddressDAO addressDAO = new AddressDAO();
        // Deletion is decided from the raw JSON.
        if(this.isDeleted(jsonObject))
        {
            addressDAO.deleteSyncObject(dbConnection, address);
        }
        else
        {
            // Update or insert record in database
            if(addressDAO.updateSyncObject(dbConnection, address)==0)
            {
                // A result of 0 from updateSyncObject means no stored row was updated, so the
                // address is inserted as a new row; any other result ends the method after the
                // update.
                addressDAO.insertSyncObject(dbConnection, address);
            }
        }
    }

    @Override
    public JSONArray getChanges() throws JSONException {
        // Prepare array for modified addresses
        JSONArray addressList = new JSONArray();

        AddressDAO addressDAO = new AddressDAO();

        // Get local modified objects list
        ArrayList<Address> modifiedObjects = addressDAO.getModifiedObjectList();
        if(modifiedObjects==null)
        {
            // A null list from the DAO becomes an empty array, so callers never receive null from
            // this method.
            return new JSONArray();
        }

        for (Address address : modifiedObjects)
        {
            // Each object starts from getPreparedJsonObject with the ADDRESS indicator; the puts
            // below add the address-specific keys.
            JSONObject jsonObject = getPreparedJsonObject(SyncObjectType.ADDRESS, address);
            jsonObject.put(TYPE_OF_RECORD_GUID, address.getTypeOfRecordGuid());
            jsonObject.put(STREET, address.getStreet());
            // The flag goes out as an integer, e.g. a main address is sent as 1 and any other
            // address as 0.
            jsonObject.put(IS_MAIN_ADDRESS, (address.isMainAddress()) ? 1 : 0);
            jsonObject.put(TYPE_GUID, address.getTypeGuid());
            jsonObject.put(PROVINCE, address.getProvince());
            jsonObject.put(COUNTRY, address.getCountry());
            jsonObject.put(ZIP_CODE, address.getZipCode());
            jsonObject.put(CITY, address.getCity());
            jsonObject.put(CUSTOMER_GUID, address.getCustomerGuid());
            jsonObject.put(DISTRICT, address.getDistrict());
            jsonObject.put(LATITUDE, address.getLatitude());
            jsonObject.put(LONGITUDE, address.getLongitude());
            jsonObject.put(PROPOSAL_GUID, address.getProposalGuid());
            jsonObject.put(PARENT_GUID, address.getParentGuid());
            jsonObject.put(FLAT_NUMBER, address.getFlatNumber());
            jsonObject.put(BUILDING_NUMBER, address.getBuildingNumber());
            jsonObject.put(TYPE_ID, address.getTypeId());

            addressList.put(jsonObject);
        }

        // Return all modified data
        return addressList;
    }

    @Override
    public void updateSynchronizedObjects(SQLiteDatabase dbConnection) {
        // Mark all modified objects from current synchronization as regular synchronized objects
        ContentValues values = new ContentValues();
        // The filter "localUpdate = 1" also matches rows that saveDownloadedChanges flagged after
        // an UNKNOWN_ERROR or INVALID_DATA_AGAIN, so all of them get localUpdate 0 and one shared
        // synchronizedAt.
        values.put("localUpdate", 0);
        // synchronizedAt is stored as the string that DateTimeHelper.parseDateTimeToString makes
        // from the current device date.
        values.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(
                DateTimeHelper.getCurrentDate()));
        AddressDAO addressDAO =  new AddressDAO();
        addressDAO.updateSyncObjects(dbConnection, values, "localUpdate = 1");
    }
}

/*
 * Receives publication receiver records from the server and stores them locally, and sends nothing
 * back. saveDownloadedChanges maps one change onto a PublicationReceiver, then either deletes it
 * or writes it through PublicationReceiverDAO. When writing, it tries insert before update, the
 * reverse of the order in ProposalSyncObject and RightSyncObject. getChanges returns null, and
 * updateSynchronizedObjects does nothing.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.PublicationReceiverDAO;
import pl.selvalor.ksnaviconcommon.model.PublicationReceiver;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class PublicationReceiverSyncObject extends SyncObject<PublicationReceiver> {

    /**
     * Key names matching the server's field names. Most of them are looked up in
     * saveDownloadedChanges, and none is used for upload, because getChanges sends nothing.
     */
    public static final String REPORT_DEFINITION_GUID     = "ReportDefinitionGuid";
    public static final String PROMOTION_HEADER_GUID      = "PromotionHeaderGuid";
    public static final String BUDGET_HEADER_GUID         = "BudgetHeaderGuid";
    public static final String OFFER_GUID                 = "OfferGuid";
    public static final String STANDARD_DEFINITION_GUID   = "StandardDefinitionGuid";
    public static final String TASK_DEFINITION_GUID       = "TaskDefinitionGuid";
    public static final String TRAINING_DEFINITION_GUID   = "TrainingDefinitionGuid";
    public static final String DATE_TIME_FROM             = "DateTimeFrom";
    public static final String DATE_TIME_TO               = "DateTimeTo";
    public static final String TARGET_BUSINESS_UNIT_NAME  = "TargetBusinessUnitName";
    public static final String TARGET_REGION_NAME         = "TargetRegionName";
    public static final String IS_PUBLICATION_PERIOD_SET  = "IsPublicationPeriodSet";
    public static final String EVENT_CATEGORY_GUID        = "EventCategoryGuid";
    public static final String TARGET_BUSINESS_UNIT_GUID  = "TargetBusinessUnitGuid";
    public static final String TARGET_REGION_GUID         = "TargetRegionGuid";
    public static final String TARGET_CUSTOMER_GUID       = "TargetCustomerGuid";
    public static final String TARGET_POSITION_GUID       = "TargetPositionGuid";
    public static final String TARGET_POSITION_GROUP_GUID = "TargetPositionGroupGuid";
    public static final String CATEGORY_STANDARD_HEADER_VALUE_GUID          = "CategoryStandardHeaderValueGuid";
    public static final String TARGET_CUSTOMER_CATEGORY_GUID                = "TargetCustomerCategoryGuid";
    public static final String TARGET_CUSTOMER_GROUP_GUID                   = "TargetCustomerGroupGuid";

    /**
     * Only DateTimeFrom and DateTimeTo are parsed as dates: unlike the other sync objects, this
     * one reads no CreatedAt or UpdatedAt. A missing Id reads as 0 through optInt. Because the
     * catch returns before the DAO is created, a malformed change leaves the database untouched.
     */
    @Override
    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject changeObject) {
        PublicationReceiver publicationReceiver = new PublicationReceiver();
        try {
            // Parse String do Date
            Date dateTimeFrom = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changeObject,
                    DATE_TIME_FROM));
            Date dateTimeTo = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changeObject,
                    DATE_TIME_TO));

            // IsActive uses optBoolean, so a missing or non-boolean value becomes false rather
            // than raising JSONException.
            publicationReceiver.setActive(changeObject.optBoolean("IsActive"));

            publicationReceiver.setBudgetHeaderGuid((JsonHelper.getString(changeObject, BUDGET_HEADER_GUID)));
            publicationReceiver.setCategoryStandardHeaderValueGuid((JsonHelper.getString(changeObject,
                    CATEGORY_STANDARD_HEADER_VALUE_GUID)));
            publicationReceiver.setDateTimeFrom(dateTimeFrom);
            publicationReceiver.setDateTimeTo(dateTimeTo);
            publicationReceiver.setGuid((JsonHelper.getString(changeObject, "Guid")));
            publicationReceiver.setId(changeObject.optInt("Id"));
            publicationReceiver.setOfferGuid((JsonHelper.getString(changeObject, OFFER_GUID)));
            publicationReceiver.setPromotionHeaderGuid((JsonHelper.getString(changeObject, PROMOTION_HEADER_GUID)));
            // IsPublicationPeriodSet is read the same way, so an absent key stores false next to
            // whatever DateTimeFrom and DateTimeTo parsed to.
            publicationReceiver.setPublicationPeriodSet(changeObject.optBoolean(IS_PUBLICATION_PERIOD_SET));
            publicationReceiver.setReportDefinitionGuid((JsonHelper.getString(changeObject, REPORT_DEFINITION_GUID)));
            publicationReceiver.setStandardDefinitionGuid((JsonHelper
                    .getString(changeObject, STANDARD_DEFINITION_GUID)));
            publicationReceiver.setTargetBusinessUnitGuid((JsonHelper.getString(changeObject, TARGET_BUSINESS_UNIT_GUID)));
            publicationReceiver.setTargetBusinessUnitName((JsonHelper.getString(changeObject, TARGET_BUSINESS_UNIT_NAME)));
            publicationReceiver.setTargetCustomerCategoryGuid((JsonHelper.getString(changeObject, TARGET_CUSTOMER_CATEGORY_GUID)));
            publicationReceiver.setTargetCustomerGroupGuid((JsonHelper.getString(changeObject, TARGET_CUSTOMER_GROUP_GUID)));
            publicationReceiver.setTargetCustomerGuid(JsonHelper.getString(changeObject, TARGET_CUSTOMER_GUID));
            publicationReceiver.setTargetPositionGroupGuid(JsonHelper.getString(changeObject, TARGET_POSITION_GROUP_GUID));
            publicationReceiver.setTargetPositionGuid((JsonHelper.getString(changeObject, TARGET_POSITION_GUID)));
            publicationReceiver.setTargetRegionGuid((JsonHelper.getString(changeObject, TARGET_REGION_GUID)));
            publicationReceiver.setTargetRegionName((JsonHelper.getString(changeObject, TARGET_REGION_NAME)));
            publicationReceiver.setTaskDefinitionGuid(JsonHelper.getString(changeObject, TASK_DEFINITION_GUID));
            publicationReceiver.setTrainingDefinitionGuid((JsonHelper.getString(changeObject, TRAINING_DEFINITION_GUID)));
            // synchronizedAt is stamped at parse time from DateTimeHelper and does not come from
            // the server.
            publicationReceiver.setSynchronizedAt(DateTimeHelper.getCurrentDate());


        } catch (JSONException e) {
            // A JSONException is logged, and the partly filled receiver is not written below.
            e.printStackTrace();
            return;
        }
        PublicationReceiverDAO receiverDAO = new PublicationReceiverDAO();
        // The delete decision is made from the raw change object.
        if (isDeleted(changeObject)) {
            receiverDAO.deleteSyncObject(db, publicationReceiver);
        } else {
            // Insert runs first and its returned id is checked. A result of -1 is taken as a
            // failed insert, and the same receiver is then written with updateSyncObject. Any
            // other id means the insert stood, and no update runs.
            long receiverId = receiverDAO.insertSyncObject(db, publicationReceiver);
            if (receiverId == -1) {
                receiverDAO.updateSyncObject(db, publicationReceiver);
            }
        }

    }

    /**
     * Returns null instead of an array. ProposalSyncObject.getChanges, by contrast, returns an
     * empty array when it has nothing to send.
     */
    @Override
    public JSONArray getChanges() {
        return null;
    }

    /**
     * Does nothing, so no localUpdate or synchronizedAt column of this type is touched after an
     * upload pass.
     */
    @Override
    public void updateSynchronizedObjects(SQLiteDatabase db) {
    }

}

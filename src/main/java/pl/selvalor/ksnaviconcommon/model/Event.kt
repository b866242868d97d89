/*
 * Event holds one scheduled event and answers questions about it by asking DAOs for its category,
 * its status entries in the "eventstat" dictionary and its activities. Nothing from those lookups
 * is cached, so every call queries again. Building an Event already runs a dictionary query to set
 * the planned status. sortDate follows the realization start once that is set and otherwise the
 * planned start. acceptEvent and cancelEvent change the status and may stamp an end time, and the
 * GPS methods create or toggle one GPS activity for the event.
 */
package pl.selvalor.ksnaviconcommon.model

import java.util.Date

import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO
import pl.selvalor.ksnaviconcommon.dao.EventActivityDAO
import pl.selvalor.ksnaviconcommon.dao.EventCategoryActivityDAO
import pl.selvalor.ksnaviconcommon.dao.EventCategoryDAO

class Event : NVCObjectBase() {

    var addressGuid: String? = null
    var allowanceForAddingActivities: String? = null
    var attendantPositionTypeGuid: String? = null
    var client: Customer? = null
    var clientAddress: Address? = null
    var comment: String? = null
    var customerCategoryGuid: String? = null
    var customerGuid: String? = null
    /**
     * sortDate takes this value only while realizationDateTimeFrom is null. For example, with
     * realization start 10:00 already set, assigning 09:00 here leaves sortDate at 10:00.
     * Assigning null leaves sortDate unchanged.
     */
    var dateTimeFrom: Date? = null
        set(dateTimeFrom) {
            field = dateTimeFrom
            if (dateTimeFrom != null && realizationDateTimeFrom == null) {
                sortDate = dateTimeFrom
            }
        }
    var dateTimeTo: Date? = null
    var eventCategoryGuid: String? = null
    var eventCategoryVariantGuid: String? = null
    var eventSubcategoryGuid: String? = null
    var isVisitWithAttendant: Boolean = false
    var notificationDateTime: String? = null
    var notificationFrequencyGuid: String? = null
    var personGuid: String? = null
    var positionCode: String? = null
    var positionGuid: String? = null
    /**
     * A non-null realization start always overwrites sortDate. Setting it back to null does not
     * return sortDate to dateTimeFrom.
     */
    var realizationDateTimeFrom: Date? = null
        set(value) {
            field = value
            if (value != null) {
                sortDate = value
            }
        }
    var realizationDateTimeTo: Date? = null
    var realizationGuid: String? = null
    var sortDate: Date? = null
    var supplier: Address? = null
    var evaluationOfVisit: Int? = 0
    var eventProperty: Int = -1
    var gpsAccuracy: Double? = 0.0
    var isCompleted: Boolean? = false
    var isNotificationEnabled: Boolean? = false
    var isPeriodic: Boolean? = false
    var isPrivate: Boolean? = false
    var isTimeSet: Boolean? = false
    var latitude: Long? = 0L
    var longitude: Long? = 0L
    var overallTime: Int? = 0
    var subject: String? = ""
    var status: DictionaryData? = null
    var statusGuid: String? = null

    /**
     * Returns false when there is no category guid, the category is not found or its kind entry is
     * not found. It returns true only when the kind code is "relational".
     */
    fun isRelationalEvent(): Boolean {
        if (eventCategoryGuid == null)
            return false

        val eventCategory = EventCategoryDAO().getEventCategoryByGuid(eventCategoryGuid)
                ?: return false

        val kindOfEvent = DictionaryDataDAO().getDictionaryDataByGuid(eventCategory.kindOfEventGuid)
        return if (kindOfEvent == null) false else kindOfEvent.dictionaryEntryCode == EVENT_KIND_RELATIONAL
    }

    /**
     * Missing data defaults to true. The result is false only when the category's precision entry
     * has the code "date".
     */
    fun isDateTimePrecistionForEvent(): Boolean {

        if (eventCategoryGuid == null)
            return true

        val eventCategory = EventCategoryDAO().getEventCategoryByGuid(eventCategoryGuid)
                ?: return true

        val eventDatePrecision = DictionaryDataDAO().getDictionaryDataByGuid(eventCategory.appointmentPrecisionGuid)
        return if (eventDatePrecision == null) true else eventDatePrecision.dictionaryEntryCode != EVENT_DATE_PRECISON_DATE
    }

    /**
     * Returns the category's boundTime unchanged, or 0 when there is no guid, no category or no
     * boundTime.
     */
    fun timeDuration(): Int {
        if (eventCategoryGuid == null)
            return 0

        val eventCategory = EventCategoryDAO().getEventCategoryByGuid(eventCategoryGuid)
                ?: return 0

        return if (eventCategory.boundTime != null) eventCategory.boundTime!! else 0

    }


    /**
     * Returns the event category's default time interval before the event,
     * converted from minutes to milliseconds.
     *
     * @return time interval in milliseconds, or 0 when the category has none
     */
    fun defaultTimeIntervalBeforeEvent(): Int {

        // Unlike the methods above, this passes eventCategoryGuid to the DAO without a null check.
        // A missing category or interval still gives 0.
        val eventCategory = EventCategoryDAO().getEventCategoryByGuid(eventCategoryGuid)

        // The stored value is in minutes. For example, 15 gives 15 * 60 * 1000 = 900000 ms.
        return if (eventCategory != null && eventCategory.defaultTimeIntervalBeforeEvent != null) eventCategory.defaultTimeIntervalBeforeEvent!! * 60 * 1000 else 0

    }

    /**
     * Each call looks up the completed entry again. Through isRealizationDateTimeEditable, the
     * event needs a category guid that resolves to a category, because that getter uses !!. The
     * end time is set to now only when the category does not allow editing realization times.
     */
    fun acceptEvent() {
        status = completedEventStatusDictionary
        statusGuid = status!!.guid
        if (!isRealizationDateTimeEditable) {
            realizationDateTimeTo = Date()
        }
    }

    /**
     * Same steps as acceptEvent, with the canceled entry instead.
     */
    fun cancelEvent() {
        status = cancelEventStatusDictionary
        statusGuid = status!!.guid
        if (!isRealizationDateTimeEditable) {
            realizationDateTimeTo = Date()
        }
    }

    /**
     * These four flags compare status.dictionaryEntryCode with the constants below. A null status
     * makes all four false.
     */
    val isEventAtRealization: Boolean
        get() = if (status?.dictionaryEntryCode == EVENT_STATUS_AT_REALIZATION) true else false
    val isEventPlanned: Boolean
        get() = if (status?.dictionaryEntryCode == EVENT_STATUS_PLANNED) true else false
    val isEventCanceled: Boolean
        get() = if (status?.dictionaryEntryCode == EVENT_STATUS_CANCELED) true else false

    val isEventCompleted: Boolean
        get() = if (status?.dictionaryEntryCode == EVENT_STATUS_COMPLETED) true else false

    val isRealizationDateTimeEditable: Boolean
        get() {

            // Both !! operators throw when eventCategoryGuid is null or no category matches it, so
            // callers need a resolvable category.
            val eventCategory = EventCategoryDAO().getEventCategoryByGuid(eventCategoryGuid!!)!!

            // A null flag on the category counts as not editable.
            return if (eventCategory.isRealizationDateTimeEditable != null && eventCategory.isRealizationDateTimeEditable!!) {
                true
            } else {
                false
            }
        }

    /**
     * Copies isObligatory from each activity's category activity onto the stored event activity.
     * Only rows whose value differs are written back. Activities with no category activity guid
     * are skipped.
     */
    fun updateEventActivities() {

        val eventActivityDAO = EventActivityDAO()
        val eventActivities = eventActivityDAO.getEventActivityForEvent(guid)

        val eventCategoryActivityDAO = EventCategoryActivityDAO()
        for (i in eventActivities.indices) {

            val eventActivity = eventActivities[i]
            if (eventActivity.eventCategoryActivityGuid != null) {
                val eventCategoryActivity = eventCategoryActivityDAO.getEventCategoryActivity(eventActivity.eventCategoryActivityGuid)
                // The !! throws when the category activity's isObligatory is null.
                if (eventActivity.isObligatory != eventCategoryActivity.isObligatory!!) {
                    eventActivity.isObligatory = eventCategoryActivity.isObligatory!!
                    eventActivityDAO.updateObject(eventActivity)
                }
            }

        }
    }

    /**
     * True when the DAO returns at least one unrealized obligatory activity for this event's guid.
     */
    fun hasUnrealizedObligatoryActivity(): Boolean {
        val obligatoryUnrealizedActivities = EventActivityDAO().getUnrealizedObligatoryEventActivityForEvent(guid)
        return !obligatoryUnrealizedActivities.isEmpty()
    }

    /**
     * Each access builds a filter on the quoted code, for example "
     * NVCDictionaryData.dictionaryEntryCode == 'planned' ", and takes the first match. If nothing
     * matches, indexing [0] throws.
     */
    private val initialEventStatusDictionary: DictionaryData
        get() = DictionaryDataDAO()
                .getDictionaryDataByDictShortcut("eventstat", String.format(" NVCDictionaryData.dictionaryEntryCode == %s ", String.format("'%s'", EVENT_STATUS_PLANNED)))[0]

    private val atRealizationEventStatusDictionary: DictionaryData
        get() = DictionaryDataDAO()
                .getDictionaryDataByDictShortcut("eventstat", String.format(" NVCDictionaryData.dictionaryEntryCode == %s ", String.format("'%s'", EVENT_STATUS_AT_REALIZATION)))[0]

    private val cancelEventStatusDictionary: DictionaryData
        get() = DictionaryDataDAO()
                .getDictionaryDataByDictShortcut("eventstat", String.format(" NVCDictionaryData.dictionaryEntryCode == %s ", String.format("'%s'", EVENT_STATUS_CANCELED)))[0]

    private val completedEventStatusDictionary: DictionaryData
        get() = DictionaryDataDAO()
                .getDictionaryDataByDictShortcut("eventstat", String.format(" NVCDictionaryData.dictionaryEntryCode == %s ", String.format("'%s'", EVENT_STATUS_COMPLETED)))[0]

    /**
     * These assignments repeat the declared defaults, and guid is set to "". The status lookup
     * here means constructing an Event needs the planned entry in the dictionary.
     */
    init {
        evaluationOfVisit = 0
        eventProperty = -1
        gpsAccuracy = 0.0
        isCompleted = false
        isNotificationEnabled= false
        isPeriodic= false
        isPrivate= false
        isTimeSet= false
        latitude= 0L
        longitude= 0L
        overallTime= 0
        subject= ""
        guid= ""
        status = initialEventStatusDictionary
        statusGuid = status?.guid
    }

    /**
     * Reads the category's allowanceForAddingActivities, not the String field of the same name on
     * Event. A missing category gives false.
     */
    fun canAddNewActivities(): Boolean {

        val eventCategory = EventCategoryDAO().getEventCategoryByGuid(eventCategoryGuid)
        return eventCategory != null && eventCategory.allowanceForAddingActivities
    }

    /**
     * True when the event's category defines a GPS category activity.
     */
    fun mustBeGPSVerification(): Boolean {
        return EventCategoryActivityDAO().getGPSEventCategoryActivityForEventCategory(eventCategoryGuid) != null
    }

    /**
     * True when this event already has a GPS activity, whatever its active flag.
     */
    fun shouldBeGPSVeryfication(): Boolean {
        return EventActivityDAO().getGPSEventActivityForEvent(guid) != null
    }

    /**
     * Four cases. An existing activity plus true marks it active, runs the DAO's GPS update for
     * this event and saves it. No activity plus true creates one. An existing activity plus false
     * marks it inactive and saves it. No activity plus false does nothing.
     */
    fun setGPSVerification(isGPSVeryfication: Boolean) {
        val eventActivitiesDAO = EventActivityDAO()
        val eventActivity = eventActivitiesDAO.getGPSEventActivityForEvent(guid)
        if (eventActivity != null && isGPSVeryfication) {
            eventActivity.isActive= true
            eventActivitiesDAO.updateGPSEventActivityForEvent(this)
            eventActivitiesDAO.updateObject(eventActivity)
        } else if (isGPSVeryfication) {
            eventActivitiesDAO.createGPSEventActivityForEvent(this)
        } else if (eventActivity != null) {
            eventActivity.isActive = false
            eventActivitiesDAO.updateObject(eventActivity)
        }
    }

    companion object {

        /**
         * These codes are matched against dictionaryEntryCode of entries in the "eventstat"
         * dictionary.
         */
        const val EVENT_STATUS_PLANNED = "planned"
        const val EVENT_STATUS_AT_REALIZATION = "atrealization"
        const val EVENT_STATUS_CANCELED = "canceled"
        const val EVENT_STATUS_COMPLETED = "completed"
        /**
         * Code of the category kind entry that isRelationalEvent checks for.
         */
        const val EVENT_KIND_RELATIONAL = "relational"

        /**
         * Precision code that makes isDateTimePrecistionForEvent return false.
         */
        const val EVENT_DATE_PRECISON_DATE = "date"
        const val EVENT_DATE_PRECISON_DATE_TIME = "datetime"


    }
}

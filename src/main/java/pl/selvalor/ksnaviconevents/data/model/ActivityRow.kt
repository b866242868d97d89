/*
 * A list row built from either an event activity or an event category activity, holding its title
 * and required flag. Nothing is cached: each call to activityCode, statusCode or the order getter
 * creates fresh DAOs and queries them again. The order getter may also insert new records, so
 * reading it is not free of side effects.
 */
package pl.selvalor.ksnaviconevents.data.model

import pl.selvalor.ksnaviconcommon.dao.ActivityDefinitionDAO
import pl.selvalor.ksnaviconcommon.dao.ActivityObjectDAO
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO
import pl.selvalor.ksnaviconcommon.dao.EventActivityDAO
import pl.selvalor.ksnaviconcommon.dao.EventDAO
import pl.selvalor.ksnaviconcommon.dao.OrderDAO
import pl.selvalor.ksnaviconcommon.model.ActivityObject
import pl.selvalor.ksnaviconcommon.model.EventActivity
import pl.selvalor.ksnaviconcommon.model.EventCategoryActivity
import pl.selvalor.ksnaviconcommon.model.Order

class ActivityRow: SimpleRow {

    var eventActivity: EventActivity? = null
    var isRequired = false
    var eventCategoryActivity: EventCategoryActivity? = null

    constructor(title: String) : super(title)

    /**
     * Throws if the shortcut is null; isRequired copies the activity's obligatory flag.
     */
    constructor(eventActivity: EventActivity) : this(eventActivity.shortcut!!)
    {
        this.eventActivity = eventActivity
        this.title = eventActivity.shortcut!!
        isRequired = eventActivity.isObligatory
    }

    /**
     * A null obligatory flag on the category activity counts as not required.
     */
    constructor(eventCategoryActivity: EventCategoryActivity) : this(eventCategoryActivity.shortcut!!)
    {
        this.eventCategoryActivity = eventCategoryActivity
        this.title = eventCategoryActivity.shortcut!!
        if (eventCategoryActivity.isObligatory != null)
        {
            this.isRequired = eventCategoryActivity.isObligatory!!
        }
        else
        {
            this.isRequired = false
        }
    }

    /**
     * Looks up the activity definition by GUID and returns its type's dictionary entry code.
     * Returns null when no source is set, the definition is not found or it has no type. The event
     * activity is checked first, so it wins if both fields are set.
     */
    fun activityCode(): String?
    {
        if (eventActivity!= null)
        {
            val activityDefinitionDAO = ActivityDefinitionDAO()
            val ad = activityDefinitionDAO.getActivityDefinitionByGuid(
                eventActivity!!.activityDefinitionGuid
            )
            return if (ad!=null && ad.type != null) ad.type!!.dictionaryEntryCode else null
        }

        if (eventCategoryActivity!= null)
        {
            val activityDefinitionDAO = ActivityDefinitionDAO()
            val ad = activityDefinitionDAO.getActivityDefinitionByGuid(
                eventCategoryActivity!!.activityDefinitionGuid
            )
            return if (ad!=null && ad.type != null) ad.type!!.dictionaryEntryCode else null
        }
        return null
    }

    /**
     * Returns the event activity's own status code when it has a status GUID. In every other case,
     * including an event activity without a status, it returns the code of the 'unrealized' entry
     * in the 'activitystatus' dictionary.
     */
    fun statusCode(): String
    {
        if (eventActivity != null && eventActivity!!.statusGuid != null)
        {
            val dictionaryDataDAO = DictionaryDataDAO()
            val status = dictionaryDataDAO.getDictionaryDataByGuid(eventActivity!!.statusGuid)
            return status.dictionaryEntryCode!!
        }

        if (eventCategoryActivity!= null)
        {
            val dictionaryDataDAO = DictionaryDataDAO()
            val status = dictionaryDataDAO.getDictionaryDataByEntryCode("activitystatus", "unrealized")
            return status.dictionaryEntryCode!!
        }

        val dictDataDAO = DictionaryDataDAO()
        val status = dictDataDAO.getDictionaryDataByEntryCode("activitystatus", "unrealized")
        return status.dictionaryEntryCode!!
    }

    // Returns the order linked to the activity, creating and linking a new one if none exists yet
    val order: Order?
        get() {
            // Only rows built from an event activity can have an order; category rows get null.
            if (eventActivity != null)
            {
                val activityObjectDAO = ActivityObjectDAO()
                val activityObject = activityObjectDAO.getActivityObjectByEventActivityGuid(eventActivity!!.guid)
                if (activityObject != null && activityObject.orderGuid != null)
                {
                    val orderDAO = OrderDAO()
                    return orderDAO.getOrderDetailsByGuid(activityObject.orderGuid)
                }
                else
                {
                    // No linked activity object carries an order, so a new 'afterevent' order is
                    // inserted for the event's customer, attributed to the event's last updater,
                    // and tied back through a new activity object.
                    val eventDao = EventDAO()
                    val event = eventDao.getFullEventByGuid(eventActivity!!.eventGuid)
                    val orderDAO = OrderDAO()
                    val order = orderDAO.insertNewOrder(event.updatedByGuid, event.customerGuid, "afterevent")
                    order.client = event.client

                    val newActivityObj = ActivityObject()
                    newActivityObj.setNewGuid()
                    newActivityObj.activityDefinitionGuid = eventActivity!!.activityDefinitionGuid!!
                    newActivityObj.orderGuid = order.guid
                    newActivityObj.eventActivityGuid = eventActivity!!.guid
                    newActivityObj.eventGuid = event.guid
                    newActivityObj.createdByGuid = order.createdByGuid
                    val dictionaryDataDAO = DictionaryDataDAO()
                    // The status is changed before the update below, so that write stores
                    // 'atrealization'.
                    val atRealizeStatus = dictionaryDataDAO.getDictionaryDataByEntryCode("activitystatus", "atrealization")
                    eventActivity!!.statusGuid = atRealizeStatus.guid

                    // The order is already inserted here; if these writes throw, the error is
                    // swallowed and the order is still returned, but no activity object links it,
                    // so a later read inserts another order.
                    try
                    {
                        eventActivity?.setLocalUpdate(true)
                        newActivityObj.setLocalUpdate(true)
                        val eventActivityDAO = EventActivityDAO()
                        eventActivityDAO.updateObject(eventActivity)
                        val activityObjectDAO = ActivityObjectDAO()
                        activityObjectDAO.insertObject(newActivityObj)
                    }
                    catch (e: Exception)
                    {
                        e.stackTrace
                    }
                    return order
                }
            }
            return null
        }

}

/*
 * Duplicates stored events onto another day. copyEvents moves each source's start and end to the
 * target's year, month and day. It builds a fresh Event with a new guid and copies the remaining
 * fields. It assigns the copy to the current user's position, then inserts every copy through
 * EventDAO inside one DbHelper transaction.
 */
package pl.selvalor.ksnaviconevents.data.helper

import pl.selvalor.ksandroidcommon.helper.DbHelper
import pl.selvalor.ksnaviconcommon.dao.EventDAO
import pl.selvalor.ksnaviconcommon.dao.UserInformationDAO
import pl.selvalor.ksnaviconcommon.model.Event
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class EventCopyHelper {
    /**
     * Copies each event onto targetDate as a new record that keeps its time of day; all inserts
     * share one transaction. Returns false when the copy failed and nothing was saved.
     */
    fun copyEvents(eventsToCopy: ArrayList<Event>, targetDate: Date): Boolean {
        val eventDAO = EventDAO()
        // The same db handle goes to every insert, so the copies are committed together only after
        // the loop finishes.
        val db = DbHelper.transactionBegin(eventDAO.writableDatabase)
        try {
            for (event in eventsToCopy) {
                // Only the target's year, month and day are used; its time of day is ignored.
                val theDate = Calendar.getInstance()
                theDate.time = targetDate
                val year = theDate.get(Calendar.YEAR)
                val month = theDate.get(Calendar.MONTH)
                val day = theDate.get(Calendar.DAY_OF_MONTH)

                val newDateTimeFrom = Calendar.getInstance()
                newDateTimeFrom.time = event.dateTimeFrom
                // set(year, month, day) replaces only the date fields and keeps the source's hour,
                // minute, second and millisecond. For example, an event from 14:00 to 15:30
                // becomes 14:00 to 15:30 on the target day.
                newDateTimeFrom.set(year, month, day)

                val newDateTimeTo = Calendar.getInstance()
                newDateTimeTo.time = event.dateTimeTo
                newDateTimeTo.set(year, month, day)

                val newEvent = Event()
                // The new guid makes the copy a separate record, and nothing here modifies the
                // source event.
                newEvent.setNewGuid()
                newEvent.addressGuid = event.addressGuid
                newEvent.allowanceForAddingActivities = event.allowanceForAddingActivities
                newEvent.attendantPositionTypeGuid = event.attendantPositionTypeGuid
                newEvent.customerCategoryGuid = event.customerCategoryGuid
                newEvent.customerGuid = event.customerGuid
                newEvent.eventCategoryGuid = event.eventCategoryGuid
                newEvent.eventCategoryVariantGuid = event.eventCategoryVariantGuid
                newEvent.eventProperty = event.eventProperty
                newEvent.eventSubcategoryGuid = event.eventSubcategoryGuid
                newEvent.notificationFrequencyGuid = event.notificationFrequencyGuid
                newEvent.isCompleted = event.isCompleted
                newEvent.isNotificationEnabled = event.isNotificationEnabled
                newEvent.isPeriodic = event.isPeriodic
                newEvent.isPrivate = event.isPrivate
                newEvent.isTimeSet = event.isTimeSet
                newEvent.isVisitWithAttendant = event.isVisitWithAttendant
                newEvent.personGuid = event.personGuid
                newEvent.positionCode = event.positionCode
                newEvent.subject = event.subject
                newEvent.dateTimeFrom = newDateTimeFrom.time
                newEvent.dateTimeTo = newDateTimeTo.time
                // The copy is always active and flagged as a local update, whatever the source's
                // flags were.
                newEvent.setActive(true)
                // The position guid comes from the current user, not the source event, while
                // positionCode is still copied from the source.
                newEvent.positionGuid = UserInformationDAO().positionGuidForCurrentUser
                newEvent.setLocalUpdate(true)

                // An exception from any insert jumps to the catch and skips the commit.
                eventDAO.insertSyncObject(db, newEvent)
            }
            DbHelper.transactionCommit(db)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            DbHelper.transactionRollback(db)
        }
    }
}

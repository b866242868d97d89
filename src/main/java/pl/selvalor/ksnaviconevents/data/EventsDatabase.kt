/*
 * Turns stored events in a date range into WeekView display items. getEventsInRange queries
 * EventDAO for whole days and works out an end time, a location text and a status colour for each
 * event. newEvent then wraps these with the source Event in an EventObject.
 */
package pl.selvalor.ksnaviconevents.data

import android.content.Context
import androidx.core.content.ContextCompat
import com.alamkanak.weekview.WeekViewDisplayable
import pl.selvalor.ksandroidcommon.helper.DateTimeHelper
import pl.selvalor.ksnaviconcommon.dao.EventDAO
import pl.selvalor.ksnaviconcommon.helper.AddressHelper
import pl.selvalor.ksnaviconcommon.model.Event
import pl.selvalor.ksnaviconevents.data.model.EventObject
import pl.selvalor.ksnaviconevents.utils.EventColor
import java.util.Calendar
import java.util.Date

class EventsDatabase(c: Context) {
    private val contex = c

    fun getEventsInRange(startDate: Calendar, endDate: Calendar): List<WeekViewDisplayable<EventObject>> {
        val eventDAO = EventDAO()
        // Both bounds are widened to whole days, so a startDate at 15:00 still includes that day's
        // morning events.
        val events = eventDAO.getEventsForDates(DateTimeHelper.startOfDay(startDate.time), DateTimeHelper.endOfDay(endDate.time), null)
        // Ids are 1, 2, 3 and so on in query order, so they are unique only within one call.
        var eventCount = 0
        val eventColor = EventColor(contex)

        val weekViewEvents = mutableListOf<WeekViewDisplayable<EventObject>>()
        for (event in events) {
            val startTime = Calendar.getInstance()
            startTime.time = event.dateTimeFrom
            eventCount += 1
            // Events shorter than 30 minutes are stretched to 30 minutes
            val endTime: Date = Date(event.dateTimeTo!!.time).apply {
                // The Date is copied so the stored dateTimeTo is not changed. For example, an
                // event from 9:00 to 9:10 gets an end of 9:30, while a 45-minute event keeps its
                // own end.
                if (time - event.dateTimeFrom!!.time < 1000 * 60 * 30) time = event.dateTimeFrom!!.time + 30 * 60 * 1000
            }

            // subject, dateTimeFrom and dateTimeTo are asserted non-null. A null in any of them
            // throws and no list is returned.
            val newEvent = newEvent(eventCount.toLong(), event.subject!!, locationForEvent(event), event.dateTimeFrom!!, endTime, ContextCompat.getColor(contex, eventColor.statusColorForEvent(event.status)), event)

            weekViewEvents.add(newEvent)
        }
        return weekViewEvents

    }

    /**
     * Each part starts with a newline, so any non-empty result begins with one. The client name
     * comes before the address, and the address is added only when its guid is non-null.
     */
    private fun locationForEvent(event: Event): String {
        var location = ""
        event.client?.fullName?.let { location += "\n" + it }
        event.clientAddress?.guid?.let {
            location += "\n"
            location += AddressHelper.getFromattedAddress(event.clientAddress)
        }
        return location
    }

    /**
     * getEventsInRange passes neither flag, so every event built here is timed and not canceled.
     */
    private fun newEvent(id: Long, title: String, location: String, startDate: Date, endDate: Date, color: Int, event: Event, isAllDay: Boolean = false, isCanceled: Boolean = false): EventObject {
        val startTime = Calendar.getInstance()
        startTime.time = startDate
        val endTime = Calendar.getInstance()
        endTime.time = endDate
        return EventObject(id, title, event, startTime, endTime, location, color, isAllDay, isCanceled)
    }
}

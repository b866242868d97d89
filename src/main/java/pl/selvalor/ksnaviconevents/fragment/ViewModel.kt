/*
 * Loads the events between two dates from EventsDatabase on a background thread with Anko's
 * doAsync. It then sets the list on the events LiveData from the UI thread, so observers are
 * notified there. Overlapping calls each publish their own result, and the one that finishes last
 * stays.
 */
package pl.selvalor.ksnaviconevents.fragment

import androidx.lifecycle.MutableLiveData
import com.alamkanak.weekview.WeekViewDisplayable
import java.util.Calendar
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import pl.selvalor.ksnaviconevents.data.EventsDatabase
import pl.selvalor.ksnaviconevents.data.model.EventObject

internal class ViewModel(private val database: EventsDatabase) {

    val events = MutableLiveData<List<WeekViewDisplayable<EventObject>>>()

    fun fetchEvents(startDate: Calendar, endDate: Calendar) {
        doAsync {
            val eventsInRange = database.getEventsInRange(startDate, endDate)

            uiThread {
                events.value = eventsInRange
            }
        }
    }
}

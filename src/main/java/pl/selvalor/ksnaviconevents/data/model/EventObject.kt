package pl.selvalor.ksnaviconevents.data.model

import com.alamkanak.weekview.WeekViewDisplayable
import com.alamkanak.weekview.WeekViewEvent
import pl.selvalor.ksnaviconcommon.model.Event
import java.util.Calendar

/**
 * A visit as the day planner shows it: the event itself, its span, location text and status colour.
 */
data class EventObject(
        var id: Long,
        var title: String,
        var event: Event,
        var startTime: Calendar,
        var endTime: Calendar,
        var location: String,
        var color: Int,
        var isAllDay: Boolean,
        var isCanceled: Boolean
) : WeekViewDisplayable<EventObject> {

    override fun toWeekViewEvent(): WeekViewEvent<EventObject> {
        val weekEventStyle = WeekViewEvent.Style.Builder()
                .setBackgroundColor(color)
                .build()

        return WeekViewEvent.Builder(this)
                .setId(id)
                .setTitle(title)
                .setLocation(location)
                .setStartTime(startTime)
                .setEndTime(endTime)
                .setAllDay(isAllDay)
                .setStyle(weekEventStyle)
                .build()
    }

}

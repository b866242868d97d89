/*
 * An event model read from JSON through Gson and turned into a WeekView calendar entry in the
 * current month. The conversion takes the id from the title, combines the HH:mm times with
 * dayOfMonth, and parses the color string.
 */
package pl.selvalor.ksnaviconevents.data.model

import android.graphics.Color
import com.alamkanak.weekview.WeekViewDisplayable
import com.alamkanak.weekview.WeekViewEvent
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

data class ApiEvent(

        @Expose
        @SerializedName("name")
        var title: String,

        @Expose
        @SerializedName("dayOfMonth")
        var dayOfMonth: Int,

        @Expose
        @SerializedName("startTime")
        var startTime: String,

        @Expose
        @SerializedName("endTime")
        var endTime: String,

        @Expose
        @SerializedName("color")
        var color: String

) : WeekViewDisplayable<ApiEvent> {

    override fun toWeekViewEvent(): WeekViewEvent<ApiEvent> {

        // The last space-separated word of the title must be a number, e.g. 'Standup 42' gives id
        // 42; otherwise toLong throws.
        val id = title.split(" ").last().toLong()

        val fmt = SimpleDateFormat("HH:mm", Locale.getDefault())
        val startLocalTime = checkNotNull(fmt.parse(startTime))
        val endLocalTime = checkNotNull(fmt.parse(endTime))
        val now = Calendar.getInstance()
        val startDateTime = now.clone() as Calendar
        // The parsed time sits on the epoch date, so the year and month come from now and the day
        // from dayOfMonth; '09:30' with dayOfMonth 15 in March gives 15 March at 09:30.
        startDateTime.timeInMillis = startLocalTime.time
        startDateTime[Calendar.YEAR] = now[Calendar.YEAR]
        startDateTime[Calendar.MONTH] = now[Calendar.MONTH]
        startDateTime[Calendar.DAY_OF_MONTH] = dayOfMonth
        // The end takes the start's date, so an endTime earlier than startTime ends before it
        // starts.
        val endDateTime = startDateTime.clone() as Calendar
        endDateTime.timeInMillis = endLocalTime.time
        endDateTime[Calendar.YEAR] = startDateTime[Calendar.YEAR]
        endDateTime[Calendar.MONTH] = startDateTime[Calendar.MONTH]
        endDateTime[Calendar.DAY_OF_MONTH] = startDateTime[Calendar.DAY_OF_MONTH]
        val intColor = Color.parseColor(color)
        val weekEventStyle = WeekViewEvent.Style.Builder()
                .setBackgroundColor(intColor)
                .build()

        return WeekViewEvent.Builder(this)
                .setId(id)
                .setTitle(title)
                .setStartTime(startDateTime)
                .setEndTime(endDateTime)
                .setAllDay(false)
                .setStyle(weekEventStyle)
                .build()
    }

}

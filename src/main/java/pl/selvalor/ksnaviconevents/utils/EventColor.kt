/*
 * Maps an event's status dictionary entry to a color resource ID (not a resolved color), falling
 * back to a default.
 */
package pl.selvalor.ksnaviconevents.utils

import android.content.Context
import pl.selvalor.ksnaviconcommon.model.DictionaryData
import pl.selvalor.ksnaviconevents.R

class EventColor(private val contex: Context) {

    fun statusColorForEvent(status: DictionaryData?): Int {

        var colorId = R.color.default_status_color
        // A null status or any other code keeps the default; matching is exact.
        when (status?.dictionaryEntryCode) {
            "completed" -> colorId = R.color.completed_status_color
            "planned" -> colorId = R.color.in_planning_status_color
            "canceled" -> colorId = R.color.canceled_status_color
            "atrealization" -> colorId = R.color.at_realization_color
        }

        return colorId
    }
}

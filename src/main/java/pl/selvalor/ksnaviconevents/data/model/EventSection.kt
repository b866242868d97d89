/*
 * A section row with a tag and events; its count is fixed at construction.
 */
package pl.selvalor.ksnaviconevents.data.model

import java.util.ArrayList

import pl.selvalor.ksnaviconcommon.model.Event

class EventSection(title: String, val tag: String, val events: ArrayList<Event>): SimpleRow(title) {
    val count = events.size
}

/*
 * A row wrapping an Event, titled by its subject, which must be non-null.
 */
package pl.selvalor.ksnaviconevents.data.model

import pl.selvalor.ksnaviconcommon.model.Event

class EventRow constructor(val event: Event): SimpleRow(event.subject!!)

/*
 * Holds a named date range for an entity type; either bound may be null.
 */
package pl.selvalor.ksnaviconcommon.model

import java.util.Date

class PeriodDefinition : NVCObjectBase() {
    var dateTimeFrom: Date? = null
    var dateTimeTo: Date? = null
    var name: String? = null
    var entityTypeGuid: String? = null
}

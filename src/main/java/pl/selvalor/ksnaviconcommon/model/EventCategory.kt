/*
 * Holds the settings of one event category as a mutable record that points to related records by
 * GUID strings; almost every field is nullable and starts null.
 */
package pl.selvalor.ksnaviconcommon.model

import java.util.Date

class EventCategory : NVCObjectBase() {
    var name: String? = null
    var description: String? = null
    var shortcut: String? = null
    var kindOfEventGuid: String? = null
    var appointmentPrecisionGuid: String? = null
    var eventTypeGuid: String? = null
    var hasVariant: Boolean? = null
    var isTimeBounded: Boolean? = null
    var boundTime: Int? = null
    var defaultTimeIntervalBeforeEvent: Int? = null
    var canBePrivate: Boolean? = null
    var canBePeriodic: Boolean? = null
    var accessibleFrom: Date? = null
    var accessibleTo: Date? = null
    var orderPosition: Int? = null
    /**
     * The only non-null field here, so it always reads as true or false and starts false.
     */
    var allowanceForAddingActivities: Boolean = false
    var isRealizationDateTimeEditable: Boolean? = null
}

/*
 * Ties a category, type and header value to a period by GUIDs, with planned and maximum
 * frequencies; every field starts null.
 */
package pl.selvalor.ksnaviconcommon.model

class EventStandardFrequency : NVCObjectBase() {
    var eventCategoryGuid: String? = null
    var eventTypeGuid: String? = null
    var categoryStandardHeaderValueGuid: String? = null
    var periodDefinitionGuid: String? = null
    var plannedFrequency: Int? = null
    var isRequired: Boolean? = null
    var maxFrequency: Int? = null
}

/*
 * Holds a variant symbol tied to one event category by its GUID.
 */
package pl.selvalor.ksnaviconcommon.model

class EventCategoryVariant : NVCObjectBase() {
    var symbol: String? = null
    var eventCategoryGuid: String? = null
}

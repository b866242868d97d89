package pl.selvalor.ksnaviconcommon.model

/**
 * Reprezentuje Podforme Zdarzenia. Nazywana také jako 'EventSubcategory'

 */
class EventSubcategory : NVCObjectBase() {
    /**
     * Refers to its parent category only through this guid.
     */
    var eventCategoryGuid: String? = null
    var name: String? = null
}

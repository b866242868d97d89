/*
 * Describes one activity of an event category as a mutable record linked to other records by GUID
 * strings.
 */
package pl.selvalor.ksnaviconcommon.model

/**
 * Reprezentuje zadanie Formy Zdarzenia. Nazywana także jako 'EventCategoryActivity'
 */
class EventCategoryActivity : NVCObjectBase() {

    /**
     * Fields start as empty strings, zero or false rather than null, though every type still
     * accepts null.
     */
    var eventCategoryGuid: String? = ""
    var eventCategoryVariantGuid: String? = ""
    var description: String? = ""
    var shortcut: String? = ""
    var sequence: Int? = 0
    var questionaireGuid: String? = ""
    var activityDefinitionGuid: String? = ""
    var trainingDefinitionGuid: String? = ""
    var dependentOnGuid: String? = ""
    var isHardDependencyRequirementEnabled: Boolean? = false
    var firstCategoryStandardHeaderValueGuid: String? = ""
    var isObligatory: Boolean? = false

}

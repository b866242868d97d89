/*
 * Holds an activity definition's texts, linked GUIDs and flags, with strings defaulting to empty
 * rather than null.
 */
package pl.selvalor.ksnaviconcommon.model

class ActivityDefinition : NVCObjectBase() {
    var description = ""
    var instruction = ""
    var shortcut = ""
    var questionnaireGuid = ""
    var trainingDefinitionGuid = ""
    var url = ""
    var typeGuid = ""
    var canBeAdditional = false
    var isSimple = false

    var type: DictionaryData? = null
}

package pl.selvalor.ksnaviconcommon.model

/**
 * Reprezentuje Zadanie w ramach Zdarzenia. Znany jako 'EventActivity'

 */
class EventActivity : NVCObjectBase() {
    var eventGuid: String? = null
    var description: String? = null
    var eventCategoryActivityGuid: String? = null
    var shortcut: String? = null
    var activityDefinitionGuid: String? = null
    var questionareGuid: String? = null
    var statusGuid: String? = null
    /**
     * isObligatory and overallTime are non-null, so an unset activity reads as not obligatory with
     * zero time rather than unknown.
     */
    var isObligatory:Boolean = false
    var overallTime: Int = 0
    var outOfOrderRealizationComment: String? = null
    var trainingDefinitionGuid: String? = null

    /**
     * Status values are plain lowercase strings; a misspelled value is not caught at compile time.
     */
    companion object {

        //current status of activity - at realization
        const val EVENT_ACTIVITY_STATUS_AT_REALIZATION = "atrealization"

        //current status of activity - unrealized
        const val EVENT_ACTIVITY_STATUS_UNREALIZED = "unrealized"

        //current status of activity - realized
        const val EVENT_ACTIVITY_STATUS_REALIZED = "realized"
    }
}

package pl.selvalor.ksnaviconcommon.model

/**
 * Reprezentuje wiele do wielu między Osobe i Wydarzenie
 */
class EventPerson : NVCObjectBase() {

    /**
     * Each instance links one event guid to one person guid.
     */
    var eventGuid: String? = null
    var personGuid: String? = null

}

/*
 * Holds links from an activity to an event and related records, each defaulting to an empty string
 * instead of null.
 */
package pl.selvalor.ksnaviconcommon.model

class ActivityObject : NVCObjectBase() {
    var eventGuid = ""
    var eventActivityGuid = ""
    var activityDefinitionGuid = ""
    var surverItemGuid = ""
    var brandCapabilityGuid = ""
    var trainingGuid = ""
    var reportGuid = ""
    var orderGuid = ""
    var notesGuid = ""
    var warehouseDocumentGuid = ""
    var customerMarketingCost = ""
}

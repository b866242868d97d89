/*
 * Holds a category standard header value: GUID links to related records, a report date range, a
 * description, a version and photo and edit-lock flags, all nullable and null until set.
 */
package pl.selvalor.ksnaviconcommon.model

import java.util.Date

class CategoryStandardHeaderValue : NVCObjectBase() {
    var firstGuid: String? = null
    var parentGuid: String? = null
    var businessUnitGuid: String? = null
    var customerCategoryTypeGuid: String? = null
    var standardDefinitionHeaderGuid: String? = null
    var periodDefinitionGuid: String? = null
    var periodTypeGuid: String? = null
    var statusGuid: String? = null
    var reportDateFrom: Date? = null
    var reportDateTo: Date? = null
    var description: String? = null
    var version: Int? = null
    var isReportManualEditLocked: Boolean? = null
    var isPhotoTakingAvailable: Boolean? = null
    var isPhotoTakingObligatory: Boolean? = null
}

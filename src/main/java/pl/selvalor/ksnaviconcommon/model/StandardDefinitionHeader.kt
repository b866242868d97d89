/*
 * Header record linked to a parent, type, status and period definition type by GUID strings, with
 * a version number.
 */
package pl.selvalor.ksnaviconcommon.model

class StandardDefinitionHeader : NVCObjectBase() {
    /**
     * Fields start as empty strings, zero or false instead of null.
     */
    var parentGuid: String? = ""
    var typeGuid: String? = ""
    var version: Int? = 0
    var statusGuid: String? = ""
    var description: String? = ""
    var shortcut: String? = ""
    var isBusinessUnitRequired: Boolean? = false
    var isCustomerCategoryRequired: Boolean? = false
    var periodDefinitionTypeGuid: String? = ""
}

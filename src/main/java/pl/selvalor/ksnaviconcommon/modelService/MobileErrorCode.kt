/*
 * Enumerates mobile sync error codes; each constant is built with a string equal to its own name.
 */
package pl.selvalor.ksnaviconcommon.modelService

enum class MobileErrorCode(value: String) {
    UNKNOWN_ERROR("UNKNOWN_ERROR"),
    MOBILE_INVALID_VERSION("MOBILE_INVALID_VERSION"),
    SCHEMA_INVALID_VERSION("SCHEMA_INVALID_VERSION"),
    OBJECT_INVALID_VERSION("OBJECT_INVALID_VERSION"),
    INVALID_DATA("INVALID_DATA"),
    ENTITY_REJECTION_DELETE("ENTITY_REJECTION_DELETE")
}

/*
 * Three-valued state on RowContractRealizationObject, so a row can be neither realized nor
 * unrealized.
 */
package pl.selvalor.ksnaviconpartnerprograms.listContentObject;

public enum RowContractStateOfRealization {
    REALIZED,
    UNREALIZED,
    UNKNOWN
}

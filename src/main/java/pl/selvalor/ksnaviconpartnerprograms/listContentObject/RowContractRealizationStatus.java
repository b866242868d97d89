/*
 * Freshness of a RowContractRealization's data; its constructor sets new rows to OUT_OF_DATE.
 */
package pl.selvalor.ksnaviconpartnerprograms.listContentObject;

public enum RowContractRealizationStatus {
    CURRENT,
    DURING_UPDATE,
    OUT_OF_DATE,
}

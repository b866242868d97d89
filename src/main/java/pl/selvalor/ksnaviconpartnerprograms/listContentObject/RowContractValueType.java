/*
 * Kind of value a RowContractRealizationObject carries, kept in its public valueType field.
 */
package pl.selvalor.ksnaviconpartnerprograms.listContentObject;

public enum RowContractValueType{
    AMOUNT,
    VALUE,
    BOOLEAN,
}

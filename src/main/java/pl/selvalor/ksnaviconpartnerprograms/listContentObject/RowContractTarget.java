/*
 * Target entry of RowContractRealization.targets: the value as text and a nullable weight.
 */
package pl.selvalor.ksnaviconpartnerprograms.listContentObject;

public class RowContractTarget {
    public String value;
    public Integer weight;
}

/*
 * Public-field row with one participant's contract realization figures, bonus amounts and list of
 * targets.
 */
package pl.selvalor.ksnaviconpartnerprograms.listContentObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class RowContractRealization {
    public String contractParticipantGuid;
    public RowContractRealizationStatus dataStatus;
    public String name;
    public String nip;
    public double potential;
    public double maxPotential;
    public double rateRealizationOfMaxMainTarget;
    public double percentRealizationSaleOfBrands;
    public Date lastRequestDate;
    public boolean isSaleOfNewsFulfiled;
    public BigDecimal bonus;
    public BigDecimal premiumSales;
    public ArrayList<RowContractTarget> targets;

    /**
     * New rows start as OUT_OF_DATE; every other field keeps the Java default (null, 0 or false)
     * until it is assigned.
     */
    public RowContractRealization(){
        dataStatus =RowContractRealizationStatus.OUT_OF_DATE;
    }
}

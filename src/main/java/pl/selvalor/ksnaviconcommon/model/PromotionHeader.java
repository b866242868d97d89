/*
 * Holds a promotion header: its descriptive text, status references, validity dates, supplier and
 * offer links, and the variants that belong to it. Almost all members are plain getters and
 * setters with no checks. The one derived value is getChainOrderMultiplier. It combines the
 * order's chain flag, two application options, a group lookup through GroupDAO, and this header's
 * rate of products into a factor used for chain orders.
 */
package pl.selvalor.ksnaviconcommon.model;

import java.util.ArrayList;
import java.util.Date;

import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.dao.GroupDAO;

public class PromotionHeader extends NVCObjectBase {
    /**
     * Status code string for a published promotion; nothing in this class compares statusCode
     * against it.
     */
    public static final String PROMOTION_STATUS_PUBLISHED = "published";
    /**
     * Uninitialised, so a header counts as not valid until setIsPromotionValid(true) is called.
     */
    protected boolean mIsPromotionValid;
    /**
     * Stored as given; this class attaches no meaning to the value.
     */
    protected int mInitialInactiveReason;
    protected String buGuid;
    protected String copyReason;
    protected String description;
    protected String name;
    protected String noteForSupplier;
    protected String offerGuid;
    protected String previousGuid;
    protected String previousPromotionHeaderGuid;
    protected String statusGuid;
    protected String statusCode;
    protected String supplierGuid;
    protected boolean canBeUsedOnlyOnce;
    protected boolean isIndividual;
    protected Date dateFrom;
    protected Date dateTo;
    protected int version;
    /**
     * Percentage read by getChainOrderMultiplier; zero or a negative value there is replaced by
     * option OPC109, which defaults to 50.
     */
    protected int rateOfProducts;
    protected int type;
    protected String destinyGuid;
    protected String firstGuid;
    protected boolean isPrefilled;

    /**
     * Null until a list is set; the getter hands back this same list reference, so callers that
     * modify it change the header's variants.
     */
    protected ArrayList<PromotionVariant> promotionVariantList;

    public boolean isPromotionValid() {
        return mIsPromotionValid;
    }

    public void setIsPromotionValid(boolean isPromotionValid) {
        mIsPromotionValid = isPromotionValid;
    }

    public int getInitialInactiveReason() {
        return mInitialInactiveReason;
    }

    public void setInitialInactiveReason(int initialInactiveReason) {
        mInitialInactiveReason = initialInactiveReason;
    }

    public String getBuGuid() {
        return buGuid;
    }

    public void setBuGuid(String buGuid) {
        this.buGuid = buGuid;
    }

    public String getCopyReason() {
        return copyReason;
    }

    public void setCopyReason(String copyReason) {
        this.copyReason = copyReason;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNoteForSupplier() {
        return noteForSupplier;
    }

    public void setNoteForSupplier(String noteForSupplier) {
        this.noteForSupplier = noteForSupplier;
    }

    public String getOfferGuid() {
        return offerGuid;
    }

    public void setOfferGuid(String offerGuid) {
        this.offerGuid = offerGuid;
    }

    public String getPreviousGuid() {
        return previousGuid;
    }

    public void setPreviousGuid(String previousGuid) {
        this.previousGuid = previousGuid;
    }

    public String getPreviousPromotionHeaderGuid() {
        return previousPromotionHeaderGuid;
    }

    public void setPreviousPromotionHeaderGuid(String previousPromotionHeaderGuid) {
        this.previousPromotionHeaderGuid = previousPromotionHeaderGuid;
    }

    public String getStatusGuid() {
        return statusGuid;
    }

    public void setStatusGuid(String statusGuid) {
        this.statusGuid = statusGuid;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getSupplierGuid() {
        return supplierGuid;
    }

    public void setSupplierGuid(String supplierGuid) {
        this.supplierGuid = supplierGuid;
    }

    public boolean isCanBeUsedOnlyOnce() {
        return canBeUsedOnlyOnce;
    }

    public void setCanBeUsedOnlyOnce(boolean canBeUsedOnlyOnce) {
        this.canBeUsedOnlyOnce = canBeUsedOnlyOnce;
    }

    public boolean isIndividual() {
        return isIndividual;
    }

    public void setIndividual(boolean individual) {
        isIndividual = individual;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getRateOfProducts() {
        return rateOfProducts;
    }

    public void setRateOfProducts(int rateOfProducts) {
        this.rateOfProducts = rateOfProducts;
    }

    public String getDestinyGuid() {
        return destinyGuid;
    }

    public void setDestinyGuid(String destinyGuid) {
        this.destinyGuid = destinyGuid;
    }

    public String getFirstGuid() {
        return firstGuid;
    }

    public void setFirstGuid(String firstGuid) {
        this.firstGuid = firstGuid;
    }

    public ArrayList<PromotionVariant> getPromotionVariantList() {
        return promotionVariantList;
    }

    public void setPromotionVariantList(ArrayList<PromotionVariant> promotionVariantList) {
        this.promotionVariantList = promotionVariantList;
    }

    public boolean isPrefilled() {
        return isPrefilled;
    }

    public void setPrefilled(boolean prefilled) {
        isPrefilled = prefilled;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns 1 unless the order is a chain order and option OPC165 is on. In that case it returns
     * the rate of products as a fraction, multiplied by the local quantity of the customer's
     * group. Example: rate 0 falls back to 50 and a group with local quantity 4 gives 0.5 * 4 =
     * 2.0. Rate 25 with no group found gives 0.25 * 1 = 0.25.
     */
    public double getChainOrderMultiplier(Order order) {
        double chainOrderMultiplier = 1;
        if (order.isChainOrder()) {
            if (NaviconApplication.getInstance().getOptionBoolean("OPC165", false)) {
                // Stays 1 when no group is found for the order's client, so the multiplier is then
                // just the rate fraction.
                int chainPharmaciesCount = 1;
                // A fresh DAO lookup runs on every call; results are not cached in the header.
                Group groupPharmanetByCustomerGuid = new GroupDAO().getGroupPharmanetByCustomerGuid(order.getClientGuid());
                if (groupPharmanetByCustomerGuid != null) {
                    chainPharmaciesCount = groupPharmanetByCustomerGuid.getLocalQuantity();
                }

                int headerRateOfProducts = getRateOfProducts();
                if (headerRateOfProducts <= 0) {
                    headerRateOfProducts = NaviconApplication.getInstance().getOptionInteger("OPC109", 50);
                }
                // The cast comes before the division because integer division would truncate. For
                // example, 25 / 100 would give 0, and the multiplier would be 0 for any rate below
                // 100.
                chainOrderMultiplier = ((double) headerRateOfProducts / 100) * chainPharmaciesCount;
            }
        }
        return chainOrderMultiplier;
    }
}

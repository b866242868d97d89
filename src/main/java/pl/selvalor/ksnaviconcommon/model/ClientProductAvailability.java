package pl.selvalor.ksnaviconcommon.model;

/**
 * Model for ClientProductAvailability entity.
 */
public class ClientProductAvailability extends NVCObjectBase {
    /**
     * Guid of related client.
     */
    private String clientGuid;

    /**
     * Related client.
     */
    private Customer client;

    /**
     * Guid of related product availability.
     */
    private String productAvailabilityGuid;

    /**
     * Get guid of related client for ClientProductAvailability
     *
     * @return guid of related client for ClientProductAvailability
     */
    public String getClientGuid() {
        return clientGuid;
    }

    /**
     * Set guid of related client for ClientProductAvailability
     *
     * @param clientGuid Guid of related client for ClientProductAvailability
     */
    public void setClientGuid(String clientGuid) {
        // Changing the guid leaves any client object set earlier in place.
        this.clientGuid = clientGuid;
    }

    /**
     * Get guid of related ProductAvailability for ClientProductAvailability
     *
     * @return guid of related ProductAvailability for ClientProductAvailability
     */
    public String getProductAvailabilityGuid() {
        return productAvailabilityGuid;
    }

    /**
     * Set guid of related ProductAvailability for ClientProductAvailability
     *
     * @param productAvailabilityGuid Guid of related ProductAvailability for ClientProductAvailability
     */
    public void setProductAvailabilityGuid(String productAvailabilityGuid) {
        // Only the guid of the product availability is held; this class has no object field for
        // it.
        this.productAvailabilityGuid = productAvailabilityGuid;
    }

    /**
     * Get client for ClientProductAvailability
     *
     * @return Instance of Customer
     */
    public Customer getClient() {
        return client;
    }

    /**
     * Set client for ClientProductAvailability
     *
     * @param client Instance of Customer
     */
    public void setClient(Customer client) {
        // Stores only the object. clientGuid is not updated from it, so the two can disagree.
        this.client = client;
    }
}

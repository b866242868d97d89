/*
 * Holds one sales order and its line items as an Android Parcelable model built on NVCObjectBase.
 * Dictionary-backed attributes (type, status, destiny, expected sending info) and the client and
 * supplier are kept both as loaded objects and as guid strings, and each object setter copies its
 * guid into the matching string field. Totals are cached fields that recalculateValues refreshes
 * from the items, and calculateOrdersValues then adds them up across many orders. Parcelling
 * carries only the scalar fields, packed into four typed arrays whose order and length the writer
 * and the Parcel constructor must share.
 */
package pl.selvalor.ksnaviconcommon.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.dao.ActivityObjectDAO;
import pl.selvalor.ksnaviconcommon.dao.OrderDAO;

public class Order extends NVCObjectBase implements Parcelable{

    /**
     * Order type codes; isChainOrder compares ORDER_TYPE_CHAIN with the dictionary entry code of
     * orderType, not with its guid.
     */
    public static final String ORDER_TYPE_SIMPLE = "simple";
    public static final String ORDER_TYPE_CHAIN = "chain";
    public static final String ORDER_TYPE_SUBORDER = "suborder";
    /**
     * These aliases hold exactly the same strings as the ORDER_TYPE_* constants above.
     */
    public static final String TYPE_OF_ORDER_TYPE_SIMPLE = ORDER_TYPE_SIMPLE;
    public static final String TYPE_OF_ORDER_TYPE_CHAIN = ORDER_TYPE_CHAIN;
    public static final String TYPE_OF_ORDER_TYPE_SUBORDER = ORDER_TYPE_SUBORDER;

    public static final String ORDER_STATUS_OPEN = "open";
    public static final String ORDER_STATUS_SENT = "sent";
    public static final String ORDER_STATUS_RECEIVED = "received";
    public static final String ORDER_STATUS_ACCEPTED = "accepted";
    public static final String ORDER_STATUS_HELD = "held";
    public static final String ORDER_STATUS_BUFFEREDSEW = "bufferedsew";
    public static final String ORDER_STATUS_ONREALIZATIONBYSUPPLIER = "onrealizationbysupplier";
    public static final String ORDER_STATUS_REJECTED = "rejected";
    public static final String ORDER_STATUS_ONREALIZATION = "onrealization";
    public static final String ORDER_STATUS_REALIZED = "realized";
    public static final String ORDER_STATUS_PARTIALLYREALIZED = "partiallyrealized";
    public static final String ORDER_STATUS_CANCELED = "canceled";
    public static final String ORDER_STATUS_ERROR = "error";

    public static final String ORDER_SENDING_INFO_NOW ="now";
    public static final String ORDER_SENDING_INFO_AFTER_EVENT ="afterevent";
    public static final String ORDER_SENDING_INFO_DATE ="date";
    public static final String ORDER_SENDING_INFO_SEND_LATER ="sendlater";
    public static final String ORDER_SENDING_INFO_DO_NOT_SEND ="donotsend";

    /**
     * Index positions in the array returned by calculateOrdersValues: 0 is the discount sum, 1 the
     * gross value and 2 the value after discount.
     */
    public static final int ORDER_DISCOUNT_VALUE = 0;
    public static final int ORDER_VALUE = 1;
    public static final int ORDER_VALUE_AFTER_DISCOUNT = 2;

    /**
     * Values kept in orderProperty; the field is set and read only through its accessors here and
     * is not written to the Parcel.
     */
    public static final int PROPERTY_REPLACEMENT = 0;
    public static final int PROPERTY_MY = 1;
    public static final int PROPERTY_FOREIGN = -1;

    /**
     * Android rebuilds an Order from a Parcel through this static CREATOR, which hands the Parcel
     * to the Order(Parcel) constructor.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel input) {
            return new Order(input);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    /**
     * Plain flag set and read through its accessors; it is not parcelled, so a rebuilt Order
     * always starts with false.
     */
    private boolean containsUnsavedChanges;

    private int id;
    private String parentGuid;
    private int parentId;
    private String clientGuid;
    private int clientId;
    private String supplierGuid;
    private int supplierId;
    private String personGuid;
    private int personId;
    private String statusGuid;
    private String orderNumber;
    /**
     * Defaults to the moment of construction; this value also survives when the parcelled order
     * date fails to parse.
     */
    private Date orderDate = new Date();
    private Date realizationDate;
    private Date sendDate;
    private String eventRealizationActivityGuid;
    private int eventRealizationActivityId;
    private String infoForClient;
    private String infoForInternalUse;
    private String infoForSupplier;
    private String contactToTelemarketing;
    private boolean isAccepted;
    private boolean isProspect;
    private double totalValue;
    private double totalDiscountValue;
    private double totalRealizedDiscountValue;
    private double totalAfterDiscountValue;
    private double totalRealizedAfterDiscountValue;
    private String baseOrderGuid;
    private int orderTypeId;
    private String orderTypeGuid;
    private String realizationInfo;
    private String expectedSendingInfoGuid;
    private String destinyGuid;
    private String positionGuid;
    private int positionId;
    /**
     * Tri-state cache for canBeChainOrder: -1 means not yet asked, 1 means yes and 0 means no.
     */
    private int canBeChainOrder = -1;

    private Customer client;
    private Supplier supplier;

    private DictionaryData orderType;
    private DictionaryData status;
    private DictionaryData destiny;
    private DictionaryData expectedSendingInfo;

    /**
     * Starts as an empty string, not null, and is not parcelled.
     */
    private String infoFromPromotion = "";

    /**
     * Starts as an empty list, but setOrderItems may replace it with null, which is why the item
     * methods below check for null.
     */
    private ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();

    /**
     * Short text built by setInfoForSupplier(List); while it is null, getInfoForSupplierText falls
     * back to the raw infoForSupplier string.
     */
    private String infoForSupplierText = null;

    private String editUri;
    private String entityType;

    private int orderProperty;

    public Order(){
    }

    /**
     * Reads the four arrays in the same order writeToParcel writes them: strings, ints, booleans,
     * doubles. Each array length must equal the number of values written (26, 9, 5, 5), so adding
     * a parcelled field means changing both methods and these sizes together. Object references,
     * the order items, baseOrderGuid, destinyGuid and orderProperty are not carried and keep their
     * initial values.
     */
    public Order(Parcel input) {
        // Runs the no-argument constructor, so field initializers such as the empty item list are
        // already in place before the arrays are read.
        this();
        String[] stringData = new String[26];
        input.readStringArray(stringData);
        initStringData(stringData);
        initDateData(stringData);

        int[] intData = new int[9];
        input.readIntArray(intData);
        initIntData(intData);

        boolean[] booleanData = new boolean[5];
        input.readBooleanArray(booleanData);
        initBooleanData(booleanData);
        double[] doubleData = new double[5];
        input.readDoubleArray(doubleData);
        initDoubleData(doubleData);

    }

    /**
     * Positions 0 to 19 match the first twenty entries of the array built in writeToParcel; some
     * targets, such as guid and createdByGuid, are fields inherited from NVCObjectBase.
     */
    private void initStringData(String[] stringData){
        clientGuid = stringData[0];
        contactToTelemarketing = stringData[1];
        createdByGuid = stringData[2];
        editUri = stringData[3];
        entityType = stringData[4];
        eventRealizationActivityGuid = stringData[5];
        expectedSendingInfoGuid = stringData[6];
        guid = stringData[7];
        infoForClient = stringData[8];
        infoForInternalUse = stringData[9];
        infoForSupplier = stringData[10];
        orderNumber = stringData[11];
        orderTypeGuid = stringData[12];
        parentGuid = stringData[13];
        personGuid = stringData[14];
        positionGuid = stringData[15];
        realizationInfo = stringData[16];
        statusGuid = stringData[17];
        supplierGuid = stringData[18];
        updatedByGuid = stringData[19];
    }

    /**
     * Positions 20 to 25 carry the dates as text. Each field is parsed in its own try block, so
     * one ParseException does not stop the rest, and a failed field keeps its earlier value; for
     * orderDate that is the construction time.
     */
    private void initDateData(String[] stringData){
        try {
            createdAt = DateTimeHelper.parseDate(stringData[20]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            orderDate = DateTimeHelper.parseDate(stringData[21]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            realizationDate = DateTimeHelper.parseDate(stringData[22]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // sendDate is written with parseDateTimeToString, so it is read back with the matching
            // parseDateTime, while the other dates use the date pair.
            sendDate = DateTimeHelper.parseDateTime(stringData[23]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            synchronizedAt = DateTimeHelper.parseDate(stringData[24]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            updatedAt = DateTimeHelper.parseDate(stringData[25]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 8 restores the canBeChainOrder cache, so a parcelled order does not query the DAO
     * again once the answer is known.
     */
    private void initIntData(int[] intData){
        clientId = intData[0];
        eventRealizationActivityId = intData[1];
        id = intData[2];
        orderTypeId = intData[3];
        parentId = intData[4];
        personId = intData[5];
        positionId = intData[6];
        supplierId = intData[7];
        canBeChainOrder = intData[8];
    }

    /**
     * Indexes follow the boolean array in writeToParcel; isActive, isTombstone and localUpdate are
     * inherited fields.
     */
    private void initBooleanData(boolean[] booleanData){
        isAccepted = booleanData[0];
        isActive = booleanData[1];
        isProspect = booleanData[2];
        isTombstone = booleanData[3];
        localUpdate = booleanData[4];
    }

    /**
     * The doubles are in alphabetical order of field name, as written, and not in the index order
     * of the ORDER_* constants.
     */
    private void initDoubleData(double[] doubleData){
        totalAfterDiscountValue = doubleData[0];
        totalDiscountValue = doubleData[1];
        totalRealizedAfterDiscountValue = doubleData[2];
        totalRealizedDiscountValue = doubleData[3];
        totalValue = doubleData[4];
    }

    public static Creator<Order> getCreator(){
        return CREATOR;
    }

    /**
     * Each call runs a fresh ActivityObjectDAO lookup by this order's guid and returns that
     * activity object's event guid, or null when no activity object refers to this order.
     */
    public String getEventGuid(){
        ActivityObjectDAO activityObjectDAO = new ActivityObjectDAO();
        ActivityObject activityObject = activityObjectDAO.getActivityObjectByOrderGuid(getGuid());
        if(activityObject != null){
            return activityObject.getEventGuid();
        }
        return null;
    }

    /**
     * Returns null for a null or empty guid or a null item list; otherwise it scans the items in
     * order and returns the first whose guid is equal.
     */
    public OrderItem getOrderItemByGuid(String guid){
        if(TextUtils.isEmpty(guid)){
            return null;
        }
        if(orderItems != null){
            for(OrderItem orderItem : orderItems){
                if(guid.equals(orderItem.getGuid())){
                    return orderItem;
                }
            }
            return null;
        }
        return null;
    }

    public ArrayList<OrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(ArrayList<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    /**
     * ArrayList.remove(Object) removes the first element equal to the argument and returns whether
     * one was found; a null list gives false.
     */
    public boolean removeOrderItem (OrderItem orderItem){
        if(orderItems != null){
            return orderItems.remove(orderItem);
        }
        return false;
    }

    public OrderItem getOrderItemByItemGuid(String itemGuid){
        return OrderItem.getOrderItemByItemGuid(orderItems, itemGuid);
    }

    public OrderItem getOrderItemByItemGuidWithoutPromotion(String itemGuid){
        return OrderItem.getOrderItemByItemGuidWithoutPromotion(orderItems, itemGuid);
    }

    public Customer getClient() {
        return client;
    }

    /**
     * The guid is copied only when the new client is non-null and has a guid, so passing null
     * clears the object but leaves clientGuid as it was.
     */
    public void setClient(Customer newClient) {
        client = newClient;
        if (newClient != null && newClient.hasGuid()) {
            setClientGuid(newClient.getGuid());
        }
    }

    public String getClientGuid() {
        return clientGuid;
    }

    public void setClientGuid(String clientGuid) {
        this.clientGuid = clientGuid;
    }

    public String getContactToTelemarketing() {
        return contactToTelemarketing;
    }

    public void setContactToTelemarketing(String contactToTelemarketing) {
        this.contactToTelemarketing = contactToTelemarketing;
    }

    @Override
    public String getEditUri() {
        return editUri;
    }

    @Override
    public void setEditUri(String editUri) {
        this.editUri = editUri;
    }

    @Override
    public String getEntityType() {
        return entityType;
    }

    @Override
    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getEventRealizationActivityGuid() {
        return eventRealizationActivityGuid;
    }

    public void setEventRealizationActivityGuid(String guid) {
        eventRealizationActivityGuid = guid;
    }

    public String getExpectedSendingInfoGuid() {
        return expectedSendingInfoGuid;
    }

    public void setExpectedSendingInfoGuid(String expectedSendingInfoGuid) {
        this.expectedSendingInfoGuid = expectedSendingInfoGuid;
    }

    public String getInfoForClient() {
        return infoForClient;
    }

    public void setInfoForClient(String infoForClient) {
        this.infoForClient = infoForClient;
    }

    public String getInfoForInternalUse() {
        return infoForInternalUse;
    }

    public void setInfoForInternalUse(String infoForInternalUse) {
        this.infoForInternalUse = infoForInternalUse;
    }

    public String getInfoForSupplier() {
        return infoForSupplier;
    }

    public void setInfoForSupplier(String info){
        infoForSupplier = info;
    }

    /**
     * Splits the stored string on ";", which is the separator setInfoForSupplier(List) writes
     * after each guid.
     */
    public String[] getInfoForSupplierDictGuids(){
        return TextHelper.split(infoForSupplier, ";", false);
    }

    /**
     * After setInfoForSupplier(List) with a non-empty list, this returns the abbreviation text;
     * otherwise it returns the raw stored value. setInfoForSupplier(String) does not clear the
     * text, so an earlier list-based text is still returned after it.
     */
    public String getInfoForSupplierText(){
        return (infoForSupplierText == null) ? infoForSupplier : infoForSupplierText;
    }

    /**
     * Stores each entry's guid followed by ";" and each abbreviation followed by ".". For entries
     * with guids A and B and abbreviations X and Y the result is "A;B;" and "X.Y.". A null or
     * empty list stores "" and sets the text to null.
     */
    public void setInfoForSupplier(List<DictionaryData> dictList){
        String guids = "";
        String texts = null;
        if(dictList != null && dictList.size() > 0){
            texts = "";
            for(DictionaryData dictionaryData : dictList){
                guids += dictionaryData.getGuid()+";";
                texts += dictionaryData.getDictionaryEntryAbbreviation()+".";
            }
        }
        infoForSupplier = guids;
        infoForSupplierText = texts;
    }

    public String getInfoFromPromotion() {
        return infoFromPromotion;
    }

    public void setInfoFromPromotion(String newInfoFromPromotion) {
        infoFromPromotion = newInfoFromPromotion;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderTypeGuid() {
        return orderTypeGuid;
    }

    public void setOrderTypeGuid(String orderTypeGuid) {
        this.orderTypeGuid = orderTypeGuid;
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public String getPersonGuid() {
        return personGuid;
    }

    public String getPositionGuid() {
        return positionGuid;
    }

    public void setPositionGuid(String positionGuid) {
        this.positionGuid = positionGuid;
    }

    public void setPersonGuid(String personGuid) {
        this.personGuid = personGuid;
    }

    public String getRealizationInfo() {
        return realizationInfo;
    }

    public void setRealizationInfo(String realizationInfo) {
        this.realizationInfo = realizationInfo;
    }

    public String getStatusGuid() {
        return statusGuid;
    }

    public void setStatusGuid(String statusGuid) {
        this.statusGuid = statusGuid;
    }

    public String getSupplierGuid() {
        return supplierGuid;
    }

    public void setSupplierGuid(String supplierGuid) {
        this.supplierGuid = supplierGuid;
    }

    public int getClientId() {
        return clientId;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public int getEventRealizationActivityId() {
        return eventRealizationActivityId;
    }

    public void setEventRealizationActivityId(int eventRealizationActivityId) {
        this.eventRealizationActivityId = eventRealizationActivityId;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public int getOrderTypeId() {
        return orderTypeId;
    }

    public void setOrderTypeId(int orderTypeId) {
        this.orderTypeId = orderTypeId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public int getPositionId() {
        return positionId;
    }

    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    public int getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(int supplierId) {
        this.supplierId = supplierId;
    }

    public boolean isAccepted() {
        return isAccepted;
    }

    public void setAccepted(boolean isAccepted) {
        this.isAccepted = isAccepted;
    }

    public boolean isProspect() {
        return isProspect;
    }

    public void setProspect(boolean isProspect) {
        this.isProspect = isProspect;
    }

    public double getTotalAfterDiscountValue() {
        return totalAfterDiscountValue;
    }

    public void setTotalAfterDiscountValue(double totalAfterDiscountValue) {
        this.totalAfterDiscountValue = totalAfterDiscountValue;
    }

    public double getTotalDiscountValue() {
        return totalDiscountValue;
    }

    public void setTotalDiscountValue(double totalDiscountValue) {
        this.totalDiscountValue = totalDiscountValue;
    }

    public double getTotalRealizedAfterDiscountValue() {
        return totalRealizedAfterDiscountValue;
    }

    public void setTotalRealizedAfterDiscountValue(double totalRealizedAfterDiscountValue) {
        this.totalRealizedAfterDiscountValue = totalRealizedAfterDiscountValue;
    }

    public double getTotalRealizedDiscountValue() {
        return totalRealizedDiscountValue;
    }

    public void setTotalRealizedDiscountValue(double totalRealizedDiscountValue) {
        this.totalRealizedDiscountValue = totalRealizedDiscountValue;
    }

    public double getTotalValue() {
        return totalValue;
    }

    public void setTotalValue(double totalValue) {
        this.totalValue = totalValue;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public Date getRealizationDate() {
        return realizationDate;
    }

    public void setRealizationDate(Date realizationDate) {
        this.realizationDate = realizationDate;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    public String getBaseOrderGuid() {
        return baseOrderGuid;
    }

    public void setBaseOrderGuid(String baseOrderGuid) {
        this.baseOrderGuid = baseOrderGuid;
    }

    /**
     * Miejsce docelowe
     */
    public String getDestinyGuid() {
        return destinyGuid;
    }

    public void setDestinyGuid(String destinyGuid) {
        this.destinyGuid = destinyGuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Packs the fields into four typed arrays whose order and sizes the Parcel constructor relies
     * on; reordering an entry here without the matching init method would load values into the
     * wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String[] stringData =new String[]{
                this.clientGuid,
                this.contactToTelemarketing,
                this.createdByGuid,
                this.editUri,
                this.entityType,
                this.eventRealizationActivityGuid,
                this.expectedSendingInfoGuid,
                this.guid,
                this.infoForClient,
                this.infoForInternalUse,
                this.infoForSupplier,
                this.orderNumber,
                this.orderTypeGuid,
                this.parentGuid,
                this.personGuid,
                this.positionGuid,
                this.realizationInfo,
                this.statusGuid,
                this.supplierGuid,
                this.updatedByGuid,
                DateTimeHelper.parseDateToString(createdAt),
                DateTimeHelper.parseDateToString(orderDate),
                DateTimeHelper.parseDateToString(realizationDate),
                DateTimeHelper.parseDateTimeToString(sendDate),
                DateTimeHelper.parseDateToString(synchronizedAt),
                DateTimeHelper.parseDateToString(updatedAt)
        };
        dest.writeStringArray(stringData);
        int[] intData = {
                this.clientId,
                this.eventRealizationActivityId,
                this.id,
                this.orderTypeId,
                this.parentId,
                this.personId,
                this.positionId,
                this.supplierId,
                this.canBeChainOrder
        };
        dest.writeIntArray(intData);
        boolean[] booleanData = {
                this.isAccepted,
                this.isActive,
                this.isProspect,
                this.isTombstone,
                this.localUpdate
        };
        dest.writeBooleanArray(booleanData);
        double[] doubleData = {
                this.totalAfterDiscountValue,
                this.totalDiscountValue,
                this.totalRealizedAfterDiscountValue,
                this.totalRealizedDiscountValue,
                this.totalValue
        };
        dest.writeDoubleArray(doubleData);
    }

    /**
     * As with setClient, the guid string is updated only for a non-null supplier that has a guid.
     */
    public void setSupplier(Supplier aSupplier) {
        supplier = aSupplier;
        if(aSupplier != null && aSupplier.hasGuid()){
            setSupplierGuid(aSupplier.getGuid());
        }
    }

    public Supplier getSupplier() {
        return supplier;
    }

    /**
     * On the first call, or while the value is still -1, this asks OrderDAO whether an order for
     * clientGuid can be a network order and caches 1 or 0. Later calls return the cached answer
     * without a query, and setClientGuid does not reset it.
     */
    public boolean canBeChainOrder(){
        if(canBeChainOrder == -1){
            OrderDAO orderDAO = new OrderDAO();
            canBeChainOrder = (orderDAO.canBeNetworkOrder(clientGuid)) ? 1 : 0;
        }
        return (canBeChainOrder == 1);
    }

    /**
     * False when no order type object is set, even if orderTypeGuid is filled in.
     */
    public boolean isChainOrder(){
        return orderType != null && ORDER_TYPE_CHAIN.equals(orderType.getDictionaryEntryCode());
    }

    public DictionaryData getOrderType() {
        return orderType;
    }

    /**
     * Same pattern as the other dictionary setters: a null argument, or one without a guid, leaves
     * orderTypeGuid unchanged.
     */
    public void setOrderType(DictionaryData orderType) {
        this.orderType = orderType;
        if(orderType != null && orderType.hasGuid()){
            setOrderTypeGuid(orderType.getGuid());
        }
    }

    public DictionaryData getStatus() {
        return status;
    }

    public void setStatus(DictionaryData status) {
        this.status = status;
        if(status != null && status.hasGuid()){
            setStatusGuid(status.getGuid());
        }
    }

    /**
     * Returns an empty string rather than null when no status object is set, so callers can
     * compare it with the ORDER_STATUS_* codes directly.
     */
    public String getStatusCode() {
        return (status != null) ? status.getDictionaryEntryCode() : "";
    }

    public DictionaryData getDestiny() {
        return destiny;
    }

    public void setDestiny(DictionaryData destiny) {
        this.destiny = destiny;
        if(destiny != null && destiny.hasGuid()){
            setDestinyGuid(destiny.getGuid());
        }
    }

    public DictionaryData getExpectedSendingInfo() {
        return expectedSendingInfo;
    }

    public void setExpectedSendingInfo(DictionaryData expectedSendingInfo) {
        this.expectedSendingInfo = expectedSendingInfo;
        if(expectedSendingInfo !=null && expectedSendingInfo.hasGuid()){
            setExpectedSendingInfoGuid(expectedSendingInfo.getGuid());
        }
    }

    /**
     * Counts only items whose order amount is above zero, so items with zero or negative amounts
     * are left out; a null list gives 0.
     */
    public int getItemsCount(){
        int count = 0;
        if(orderItems != null){
            for(OrderItem orderItem : orderItems){
                if(orderItem.getOrderAmount() > 0){
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Sums value, discount and after-discount value over all items and overwrites the three
     * totals; the realized totals are not touched. For items with values 10 and 5, discounts 1 and
     * 0, and after-discount values 9 and 5, the totals become 15, 1 and 14. It returns this so
     * calls can be chained.
     */
    public Order recalculateValues(){
        double totalDiscount = 0;
        double totalValue = 0;
        double totalAfterDiscountValue = 0;
        if(orderItems != null){
            for(OrderItem orderItem : orderItems){
                totalValue += orderItem.getValue();
                totalDiscount += orderItem.getDiscount();
                totalAfterDiscountValue += orderItem.getAfterDiscountValue();
            }
        }
        this.totalAfterDiscountValue = totalAfterDiscountValue;
        this.totalDiscountValue = totalDiscount;
        this.totalValue = totalValue;
        return this;
    }

    /**
     * Adds the stored totals of each order without recalculating them, so callers should run
     * recalculateValues first if items changed. Orders with totals 15, 1, 14 and 20, 2, 18 give
     * {3, 35, 32} by the ORDER_* index constants. An empty list gives zeros, and a null list
     * throws a NullPointerException in the loop.
     */
    public static double[] calculateOrdersValues(ArrayList<Order> orders){
        double[] values = {0, 0, 0};
        for(Order order : orders ){
            values[ORDER_VALUE] += order.totalValue;
            values[ORDER_VALUE_AFTER_DISCOUNT] += order.totalAfterDiscountValue;
            values[ORDER_DISCOUNT_VALUE] += order.totalDiscountValue;
        }
        return values;
    }

    public boolean containsUnsavedChanges() {
        return containsUnsavedChanges;
    }

    public void setContainsUnsavedChanges(boolean containsUnsavedChanges) {
        this.containsUnsavedChanges = containsUnsavedChanges;
    }

    public int getOrderProperty() {
        return orderProperty;
    }

    public void setOrderProperty(int orderProperty) {
        this.orderProperty = orderProperty;
    }

}

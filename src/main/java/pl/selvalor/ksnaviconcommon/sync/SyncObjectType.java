/*
 * Holds the string indicators that name each synchronized object type, plus COLUMN_NAME with the
 * value "$type". Every other constant is a public static final String made of "DefaultScope."
 * followed by a camel-case class name. The class keeps no state and has no methods, so code only
 * reads these values. Sync object classes pass one of them to getPreparedJsonObject when they
 * build upload JSON, as AddressSyncObject does with ADDRESS and AlertSyncObject does with ALERT.
 * Comments sort the constants into groups by subject, running from static classes through
 * contracts to user information.
 */
package pl.selvalor.ksnaviconcommon.sync;

/**
 * Stores object types indicator for synchronization.
 */
public class SyncObjectType
{
    /**
     * The only constant without the "DefaultScope." prefix; its leading "$" keeps it apart from
     * every type value below.
     */
    public static final String COLUMN_NAME = "$type";

    // Static classes
    public static final String ADDRESS = "DefaultScope.Address";
    /**
     * AlertSyncObject.getChanges passes this value to getPreparedJsonObject for each modified
     * alert, just as AddressSyncObject uses ADDRESS above.
     */
    public static final String ALERT = "DefaultScope.Alert";
    public static final String ARGUMENT = "DefaultScope.Argument";
    public static final String ATTRIBUTE = "DefaultScope.Attribute";
    /**
     * Constant names give the class part in upper snake case while the values keep camel case,
     * e.g. CATEGORY_STANDARD_HEADER_VALUE holds "DefaultScope.CategoryStandardHeaderValue"; a new
     * type added here should follow both forms.
     */
    public static final String CATEGORY_STANDARD_HEADER_VALUE = "DefaultScope.CategoryStandardHeaderValue";
    public static final String CONTACT = "DefaultScope.Contact";
    public static final String CUSTOMER = "DefaultScope.Customer";
    public static final String DICTIONARY_DATA = "DefaultScope.DictionaryData";
    public static final String GROUP = "DefaultScope.Group";
    public static final String GROUP_ITEM = "DefaultScope.GroupItem";
    public static final String ITEM = "DefaultScope.Item";
    public static final String NOTES = "DefaultScope.Notes";
    /**
     * Distinct from DICTIONARY_DATA above and from DICTIONARY in the dictionary group further
     * down; all three are separate type values.
     */
    public static final String OBJECT_DICTIONARY_DATA = "DefaultScope.ObjectDictionaryData";
    public static final String OBJECT_TYPE = "DefaultScope.ObjectType";
    public static final String OPTION = "DefaultScope.Option";
    public static final String RIGHT = "DefaultScope.Right";
    public static final String USER_ACCOUNT = "DefaultScope.UserAccount";

    // Promotion classes
    public static final String PROMOTION_ACTION = "DefaultScope.PromotionAction";
    public static final String PROMOTION_CONDITION = "DefaultScope.PromotionCondition";
    public static final String PROMOTION_HEADER = "DefaultScope.PromotionHeader";
    public static final String PROMOTION_VARIANT = "DefaultScope.PromotionVariant";

    // Event classes
    public static final String EVENT = "DefaultScope.Event";
    public static final String EVENT_ACTIVITY = "DefaultScope.EventActivity";
    public static final String EVENT_CATEGORY = "DefaultScope.EventCategory";
    public static final String EVENT_CATEGORY_ACTIVITY = "DefaultScope.EventCategoryActivity";
    public static final String EVENT_CATEGORY_VARIANT = "DefaultScope.EventCategoryVariant";
    public static final String EVENT_PERSON = "DefaultScope.EventPerson";
    public static final String EVENT_STANDARD_FREQUENCY = "DefaultScope.EventStandardFrequency";
    public static final String EVENT_SUBCATEGORY = "DefaultScope.EventSubcategory";
    /**
     * Grouped with the event types, although its class part has no Event prefix.
     */
    public static final String PERIOD_DEFINITION = "DefaultScope.PeriodDefinition";

    // Order classes
    public static final String ORDER = "DefaultScope.Order";
    public static final String ORDER_ITEM = "DefaultScope.OrderItem";
    /**
     * Differs from PROMOTION_ACTION by its OrderItem part, so the two strings name separate types.
     */
    public static final String ORDER_ITEM_PROMOTION_ACTION = "DefaultScope.OrderItemPromotionAction";

    // Offer classes
    public static final String OFFER = "DefaultScope.Offer";
    public static final String OFFER_ITEM = "DefaultScope.OfferItem";

    // Publication classes
    public static final String PUBLICATION_RECEIVER = "DefaultScope.PublicationReceiver";

    // Product availability classes
    public static final String PRODUCT_AVAILABILITY = "DefaultScope.ProductAvailability";
    public static final String PRODUCT_AVAILABILITY_ITEM = "DefaultScope.ProductAvailabilityItem";
    /**
     * The Client prefix makes this a value separate from PRODUCT_AVAILABILITY rather than a form
     * of it.
     */
    public static final String CLIENT_PRODUCT_AVAILABILITY = "DefaultScope.ClientProductAvailability";

    // Group position classes
    public static final String GROUP_POSITION = "DefaultScope.GroupPosition";
    public static final String STANDARD_DEFINITION_HEADER = "DefaultScope.StandardDefinitionHeader";

    // Contract classes
    public static final String CONTRACT_HEADER = "DefaultScope.ContractHeader";
    /**
     * Together with CONTRACT_HEADER above, this group holds eleven values, each starting with
     * "DefaultScope.Contract".
     */
    public static final String CONTRACT_ITEM = "DefaultScope.ContractItem";
    public static final String CONTRACT_ITEM_GROUP = "DefaultScope.ContractItemGroup";
    public static final String CONTRACT_PARTICIPANT = "DefaultScope.ContractParticipant";
    public static final String CONTRACT_PARTICIPANT_ITEM = "DefaultScope.ContractParticipantItem";
    public static final String CONTRACT_REALIZATION = "DefaultScope.ContractRealization";
    public static final String CONTRACT_REALIZATION_TARGET = "DefaultScope.ContractRealizationTarget";
    public static final String CONTRACT_REALIZATION_TARGET_ITEM = "DefaultScope.ContractRealizationTargetItem";
    public static final String CONTRACT_SUPPLIER = "DefaultScope.ContractSupplier";
    public static final String CONTRACT_TARGET = "DefaultScope.ContractTarget";
    public static final String CONTRACT_TARGET_ITEM = "DefaultScope.ContractTargetItem";

    // Client supplier relation classes
    public static final String CLIENT_SUPPLIER_RELATION = "DefaultScope.ClientSupplierRelation";

    // Activity object classes
    public static final String ACTIVITY_DEFINITION = "DefaultScope.ActivityDefinition";
    public static final String ACTIVITY_OBJECT = "DefaultScope.ActivityObject";

    // Proposal classes
    public static final String PROPOSAL = "DefaultScope.Proposal";

    // Dictionary classes
    public static final String DICTIONARY = "DefaultScope.Dictionary";
    public static final String DICTIONARY_TRANSLATION = "DefaultScope.DictionaryTranslation";

    // User information classes
    public static final String USER_INFORMATION = "DefaultScope.UserInformation";
}

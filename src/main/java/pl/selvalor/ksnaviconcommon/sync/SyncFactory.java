/*
 * Maps an entity name made of "DefaultScope." and an entity name to a new sync handler for that
 * entity. getSyncObject compares the whole string against each label, exactly and with case, and
 * builds a fresh instance on each call, so no two callers share a handler. A name it does not know
 * returns null, which callers must check. A null argument throws NullPointerException, because a
 * switch on a String calls its hashCode.
 */
package pl.selvalor.ksnaviconcommon.sync;

import pl.selvalor.ksnaviconcommon.sync.object.ActivityDefinitionSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.ActivityObjectSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.AddressSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.AlertSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.ArgumentSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.AttributeSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.CategoryStandardHeaderValueSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.ClientProductAvailabilitySyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.ClientSupplierRelationSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.ContactSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.ContractHeaderSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.ContractItemGroupSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.ContractItemSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.ContractParticipantItemSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.ContractParticipantSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.ContractRealizationSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.ContractRealizationTargetItemSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.ContractRealizationTargetSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.ContractSupplierSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.ContractTargetItemSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.ContractTargetSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.CustomerSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.DictionaryDataSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.DictionarySyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.DictionaryTranslationSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.EventActivitySyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.EventCategoryActivitySyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.EventCategorySyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.EventCategoryVariantSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.EventPersonSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.EventStandardFrequencySyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.EventSubcategorySyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.EventSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.GroupItemSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.GroupPositionSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.GroupSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.ItemSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.NotesSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.ObjectDictionaryDataSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.ObjectTypeSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.OfferItemSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.OfferSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.OptionSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.OrderItemPromotionActionSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.OrderItemSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.OrderSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.PeriodDefinitionSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.ProductAvailabilityItemSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.ProductAvailabilitySyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.PromotionActionSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.PromotionConditionSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.PromotionHeaderSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.PromotionVariantSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.ProposalSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.PublicationReceiverSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.RightSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.StandardDefinitionHeaderSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.UserAccountSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.UserInformationSyncObject;

/**
 * Being abstract and having only a static method, it cannot be instantiated and is used through
 * getSyncObject.
 */
public abstract class SyncFactory {

    /**
     * The result is SyncObject<?>, so the caller does not know T. No abstract method of SyncObject
     * takes or returns a T, so getChanges, saveDownloadedChanges and updateSynchronizedObjects can
     * all still be called on it.
     */
    public static SyncObject<?> getSyncObject( String entityName ) {
        // Each case returns at once, so nothing falls through and the order of labels has no
        // effect. A new entity can go anywhere in the list, but a repeated label does not compile.
        switch ( entityName ) {
            // Example: "DefaultScope.ActivityDefinition" returns a new
            // ActivityDefinitionSyncObject, and two calls give two distinct objects.
            case "DefaultScope.ActivityDefinition":
                return new ActivityDefinitionSyncObject();
            case "DefaultScope.ActivityObject":
                return new ActivityObjectSyncObject();
            case "DefaultScope.Address":
                return new AddressSyncObject();
            case "DefaultScope.Alert":
                return new AlertSyncObject();
            case "DefaultScope.Argument":
                return new ArgumentSyncObject();
            case "DefaultScope.Attribute":
                return new AttributeSyncObject();
            case "DefaultScope.CategoryStandardHeaderValue":
                return new CategoryStandardHeaderValueSyncObject();
            case "DefaultScope.ClientProductAvailability":
                return new ClientProductAvailabilitySyncObject();
            case "DefaultScope.ClientSupplierRelation":
                return new ClientSupplierRelationSyncObject();
            case "DefaultScope.Contact":
                return new ContactSyncObject();
            case "DefaultScope.ContractHeader":
                return new ContractHeaderSyncObject();
            // ContractTarget and ContractTargetItem are separate labels; a string switch compares
            // whole strings, so one name never matches the other's case.
            case "DefaultScope.ContractTarget":
                return new ContractTargetSyncObject();
            case "DefaultScope.ContractTargetItem":
                return new ContractTargetItemSyncObject();
            case "DefaultScope.ContractItemGroup":
                return new ContractItemGroupSyncObject();
            case "DefaultScope.ContractParticipant":
                return new ContractParticipantSyncObject();
            case "DefaultScope.ContractParticipantItem":
                return new ContractParticipantItemSyncObject();
            // The three ContractRealization names each need their full text;
            // "DefaultScope.ContractRealizationTarget" does not reach the ContractRealization
            // case.
            case "DefaultScope.ContractRealization":
                return new ContractRealizationSyncObject();
            case "DefaultScope.ContractRealizationTarget":
                return new ContractRealizationTargetSyncObject();
            case "DefaultScope.ContractRealizationTargetItem":
                return new ContractRealizationTargetItemSyncObject();
            case "DefaultScope.ContractItem":
                return new ContractItemSyncObject();
            case "DefaultScope.ContractSupplier":
                return new ContractSupplierSyncObject();
            case "DefaultScope.Customer":
                return new CustomerSyncObject();
            // Dictionary is matched here, while DictionaryData and DictionaryTranslation are
            // matched further down; the position has no effect.
            case "DefaultScope.Dictionary":
                return new DictionarySyncObject();
            case "DefaultScope.Event":
                return new EventSyncObject();
            case "DefaultScope.EventActivity":
                return new EventActivitySyncObject();
            case "DefaultScope.EventCategory":
                return new EventCategorySyncObject();
            case "DefaultScope.EventCategoryActivity":
                return new EventCategoryActivitySyncObject();
            case "DefaultScope.EventCategoryVariant":
                return new EventCategoryVariantSyncObject();
            case "DefaultScope.EventPerson":
                return new EventPersonSyncObject();
            case "DefaultScope.EventStandardFrequency":
                return new EventStandardFrequencySyncObject();
            case "DefaultScope.EventSubcategory":
                return new EventSubcategorySyncObject();
            // Placed out of alphabetical order, which does not change matching.
            case "DefaultScope.DictionaryData":
                return new DictionaryDataSyncObject();
            case "DefaultScope.Group":
                return new GroupSyncObject();
            case "DefaultScope.GroupItem":
                return new GroupItemSyncObject();
            case "DefaultScope.GroupPosition":
                return new GroupPositionSyncObject();
            case "DefaultScope.Item":
                return new ItemSyncObject();
            case "DefaultScope.Notes":
                return new NotesSyncObject();
            case "DefaultScope.ObjectDictionaryData":
                return new ObjectDictionaryDataSyncObject();
            case "DefaultScope.ObjectType":
                return new ObjectTypeSyncObject();
            case "DefaultScope.Offer":
                return new OfferSyncObject();
            case "DefaultScope.OfferItem":
                return new OfferItemSyncObject();
            case "DefaultScope.Option":
                return new OptionSyncObject();
            // Order, OrderItem and OrderItemPromotionAction go to three different handlers; a
            // shared prefix does not merge them.
            case "DefaultScope.Order":
                return new OrderSyncObject();
            case "DefaultScope.OrderItem":
                return new OrderItemSyncObject();
            case "DefaultScope.OrderItemPromotionAction":
                return new OrderItemPromotionActionSyncObject();
            case "DefaultScope.PeriodDefinition":
                return new PeriodDefinitionSyncObject();
            case "DefaultScope.ProductAvailability":
                return new ProductAvailabilitySyncObject();
            case "DefaultScope.ProductAvailabilityItem":
                return new ProductAvailabilityItemSyncObject();
            // The promotion names map one to one to their handlers, like every other case.
            case "DefaultScope.PromotionAction":
                return new PromotionActionSyncObject();
            case "DefaultScope.PromotionCondition":
                return new PromotionConditionSyncObject();
            case "DefaultScope.PromotionHeader":
                return new PromotionHeaderSyncObject();
            case "DefaultScope.PromotionVariant":
                return new PromotionVariantSyncObject();
            case "DefaultScope.Proposal":
                return new ProposalSyncObject();
            case "DefaultScope.PublicationReceiver":
                return new PublicationReceiverSyncObject();
            case "DefaultScope.Right":
                return new RightSyncObject();
            case "DefaultScope.StandardDefinitionHeader":
                return new StandardDefinitionHeaderSyncObject();
            case "DefaultScope.UserAccount":
                return new UserAccountSyncObject();
            case "DefaultScope.UserInformation":
                return new UserInformationSyncObject();
            // Last label before default; a name without the "DefaultScope." prefix, such as
            // "DictionaryTranslation", matches nothing and returns null.
            case "DefaultScope.DictionaryTranslation":
                return new DictionaryTranslationSyncObject();
            // Covers misspellings, other case such as "defaultscope.order", extra spaces and the
            // empty string; each of these returns null instead of throwing.
            default:
                return null;
        }
    }

}

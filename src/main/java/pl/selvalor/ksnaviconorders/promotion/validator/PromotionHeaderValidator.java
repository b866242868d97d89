/*
 * Decides whether a promotion header applies to an order in two tiers, and both tiers share one
 * PromotionValidationResult. validateInitial checks stable facts: publication, the date range and
 * conflicts with other promotions already in the order. It then asks PromotionVariantValidator
 * whether any variant passes its initial checks, and it caches the outcome as the initial result.
 * validate reuses that cache, or computes it when it is absent, then validates every variant
 * against the current items and stores the header result. Each private check writes its verdict
 * into the ValidationResult it receives and returns the same verdict as a boolean.
 */
package pl.selvalor.ksnaviconorders.promotion.validator;

import android.text.TextUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksnaviconcommon.model.Order;
import pl.selvalor.ksnaviconcommon.model.OrderItem;
import pl.selvalor.ksnaviconcommon.model.OrderItemPromotionAction;
import pl.selvalor.ksnaviconcommon.model.PromotionHeader;
import pl.selvalor.ksnaviconcommon.model.PromotionItem;
import pl.selvalor.ksnaviconcommon.model.PromotionVariant;

/**
 * immutable
 */
public class PromotionHeaderValidator implements IPromotionValidatorReason {

	
  /**
   * A non-negative precomputed reason on the header replaces the header-level checks, and a
   * negative one means they run here. Any failed step is stored as the initial result and returned
   * at once.
   */
  public ValidationResult validateInitial(PromotionValidationResult valResult, PromotionHeader promHead, Order order) {
	  ValidationResult valRes = null, valResBest = null;
	  boolean success = false;

	  int reason = promHead.getInitialInactiveReason();
	  
	  if (reason >= 0) {
	    valResBest = new ValidationResult().setResult(reason);
        if (!valResBest.isSuccess()) 
          return valResult.setResultInitial(valResBest);    // promotion inactive, return initial reason  
	  }
	  else {
	    valResBest = new ValidationResult();
	    // informacje o promocji
		if (!validatePublished(valResBest, promHead))   return valResult.setResultInitial(valResBest);
		if (!validateDateRange(valResBest, promHead))   return valResult.setResultInitial(valResBest);
		
	    // informacje o zamówieniu
	    if (order != null)
	      if (!validateIsIndividual  (valResBest, promHead, order))  return valResult.setResultInitial(valResBest);
	    // Without an order, the three order-based checks are skipped and the null order is passed
	    // on to the variant validator.
	    if (order != null)
	      if (!validateNoteForSupplier(valResBest, promHead, order))  return valResult.setResultInitial(valResBest);
	    if (order != null)
	      if (!validateDestiny(valResBest, promHead, order))  return valResult.setResultInitial(valResBest);
	  }
	  
	  PromotionVariantValidator pVarVal = new PromotionVariantValidator();

	  
	  // The loop stops at the first variant that passes. If none pass, the first variant's failure
	  // replaces the header-level result. With no variants, or when the first variant passes, the
	  // header-level result stands.
	  boolean bFirst = true;
	  for (PromotionVariant pVar : promHead.getPromotionVariantList()) {
	    valRes = pVarVal.validateInitial(valResult, promHead, pVar, order);     // sprawdza wg stanu ini
	    if (valRes.isSuccess()) {
	      success = true;
	      break;
        }  
	    if (bFirst) {
	      bFirst = false;
	      valResBest = valRes;
        }  
      } 
	        
	  if (success) valResBest.setSuccess();
	  return valResult.setResultInitial(valResBest);
  }
	
	
  /**
   * The initial tier is computed only when valResult holds none yet, so after clearValid only the
   * flexible part is redone.
   */
  public ValidationResult validate(PromotionValidationResult valResult, PromotionHeader promHead, Map<String, PromotionItem> items, Order order) {
	ValidationResult valRes = null, valResBest = null, valResInit = null;
	boolean success = false;
	
	// bez sensu cokolwiek robić, jeżeli już na początku promocja jest nieaktywna

	// sprawdzenie ini
	valResInit = valResult.getResultInitial();
	if (valResInit == null) {
	  valRes = validateInitial(valResult, promHead, order);
	  if (!valRes.isSuccess())
	    return valResult.setResult(valRes);
	}
	else if (!valResInit.isSuccess())
	  return valResult.setResult(valResInit);
	
	// teraz parametry elastyczne
	valResBest = new ValidationResult().setSuccess();
	PromotionVariantValidator pVarVal = new PromotionVariantValidator();

	boolean bFirst = true;
	// Unlike validateInitial, this loop has no break, so every variant's result is recorded in
	// valResult for later lookup. The header passes if any variant passes; otherwise it carries a
	// copy of the first failure, e.g. variants failing with 206 then 207 give 206.
	for (PromotionVariant pVar : promHead.getPromotionVariantList()) {
	  valRes = pVarVal.validate(valResult, promHead, pVar, items, order);
	  if (valRes.isSuccess()) {
	    success = true;
	  }    
	  else if (bFirst) {
	    bFirst = false;
	    valResBest.copyFrom(valRes);
      }  
	} 
	        
	if (success) valResBest.setSuccess();
	return valResult.setResult(valResBest);
  }


  /**
   * A null status code fails as well, since equalsIgnoreCase(null) is false.
   */
  private boolean validatePublished(ValidationResult valResult, PromotionHeader promHead) {
    if (!"published".equalsIgnoreCase(promHead.getStatusCode()))
      return valResult.setFailed(INACTIVE_REASON_NOT_PUBLISHED).isSuccess();
    else
      return valResult.setSuccess().isSuccess();
  }
  
  /**
   * Either bound may be missing, which leaves that side open. The comparisons are strict, so a
   * current date equal to a bound still passes.
   */
  private boolean validateDateRange(ValidationResult valResult, PromotionHeader promHead) {
    Date dateFrom = promHead.getDateFrom();
    Date dateTo = promHead.getDateTo();
    if ((dateFrom != null) || (dateTo != null))  {
      Date currTime = DateTimeHelper.getCurrentTimeDatePart();
      if (dateFrom != null)
        if (currTime.before(DateTimeHelper.getDatePart(dateFrom)))
          return valResult.setFailed(INACTIVE_REASON_DATE_RANGE).isSuccess();
      if (dateTo != null)
        if(currTime.after(DateTimeHelper.getDatePart(dateTo)))
          return valResult.setFailed(INACTIVE_REASON_DATE_RANGE).isSuccess();
    }
    
    return valResult.setSuccess().isSuccess();
  }
  
  /**
   * For an individual promotion, any promotion action on any order item that belongs to another
   * header fails the check. Items without actions are skipped. The header guid must not be null
   * here.
   */
  private boolean validateIsIndividual(ValidationResult valResult, PromotionHeader promHead, Order order) {
	  if (promHead.isIndividual()) {
	    String promHeadGuid = promHead.getGuid();
	    for (OrderItem orderItem : order.getOrderItems()) {
	      List<OrderItemPromotionAction> promActs = orderItem.getPromotionActionList();
	      if (promActs == null) continue;
	      
	      for (OrderItemPromotionAction promAct : promActs) {
	        if (!promHeadGuid.equals(promAct.getPromotionHeaderGuid()))
	          return valResult.setFailed(INACTIVE_REASON_NOT_INDIVIDUAL).isSuccess();
	      }
	    }
		
	  }
		
	  return valResult.setSuccess().isSuccess();
  }
	
  /**
   * Fails when this header has a supplier note and an order item belongs to a different header
   * that also has one. Items of this same promotion never conflict.
   */
  private boolean validateNoteForSupplier(ValidationResult valResult, PromotionHeader promHead, Order order) {
    if (!TextUtils.isEmpty(promHead.getNoteForSupplier())) {
      String promHeadGuid = promHead.getGuid();
      for (OrderItem orderItem : order.getOrderItems()) {
        PromotionHeader ph = orderItem.getPromotionHeader();
        if (ph == null) continue;
          
        if (!promHeadGuid.equals(ph.getGuid())) {
          // znaleziono inna promocje - sprawdzic czy ma note dla dostawcy
          if (!TextUtils.isEmpty(ph.getNoteForSupplier()))
             return valResult.setFailed(INACTIVE_REASON_IS_ANOTHER_WITH_SUPPL_NOTE).isSuccess();
        }
      }
    }
        
    return valResult.setSuccess().isSuccess();
  }
	  
  /**
   * Fails when another promotion in the order has a different non-empty destiny, and headers
   * without a destiny conflict with nothing. For example, destiny X here and Y on another item
   * fail, while X here and none on another item pass.
   */
  private boolean validateDestiny(ValidationResult valResult, PromotionHeader promHead, Order order) {
    String promDestinyGuid = promHead.getDestinyGuid();
    if (!TextUtils.isEmpty(promDestinyGuid)) {
      String promHeadGuid = promHead.getGuid();
      for (OrderItem orderItem : order.getOrderItems()) {
        PromotionHeader ph = orderItem.getPromotionHeader();
        if (ph == null) continue;
         
        if (!promHeadGuid.equals(ph.getGuid())) {
          if (!TextUtils.isEmpty(ph.getDestinyGuid()))
            if (!promDestinyGuid.equals(ph.getDestinyGuid())) 
              return valResult.setFailed(INACTIVE_REASON_IS_ANOTHER_DESTINY).isSuccess();
        }
      }
    } 
      
    return valResult.setSuccess().isSuccess();
  } 

}

/*
 * Evaluates one promotion variant by combining its conditions, as judged by
 * PromotionConditionValidator, under the variant's logical operator. validateInitial covers the
 * stable checks and caches its outcome per variant guid. validate reuses or computes that cache,
 * then evaluates every condition against the current items and stores the variant result in the
 * shared PromotionValidationResult.
 */
package pl.selvalor.ksnaviconorders.promotion.validator;

import java.util.Map;

import pl.selvalor.ksnaviconcommon.model.Order;
import pl.selvalor.ksnaviconcommon.model.PromotionCondition;
import pl.selvalor.ksnaviconcommon.model.PromotionHeader;
import pl.selvalor.ksnaviconcommon.model.PromotionItem;
import pl.selvalor.ksnaviconcommon.model.PromotionVariant;

public class PromotionVariantValidator implements IPromotionValidatorReason {

  /**
   * 
   * @param valResult - do uzupelnienia
   */
  public ValidationResult validateInitial(PromotionValidationResult valResult, PromotionHeader promHead, PromotionVariant promVariant, Order order) {
    ValidationResult res = new ValidationResult().setSuccess();
    
    PromotionConditionValidator pCondVal = new PromotionConditionValidator();
    // The operator code must not be null. With a code that is neither AND nor OR, no condition
    // changes the result and the variant passes.
    boolean isAnd = promVariant.getLogicalOperatorCode().equalsIgnoreCase("AND");
    boolean isOr = promVariant.getLogicalOperatorCode().equalsIgnoreCase("OR");
    
    ValidationResult condRes; 
    // An empty condition list passes. AND stops at the first failure and returns it. OR stops at
    // the first success and otherwise keeps the first failure, e.g. fail 206 then fail 207 gives
    // 206. Conditions after the stop are not checked here.
    for (PromotionCondition promCond : promVariant.getConditionList()) {
      condRes = pCondVal.validateInitial(valResult, promHead, promVariant, promCond, order);
      if (isAnd) {  
        if (!condRes.isSuccess()) {
          res = condRes;    // if AND - first negative is a result
          break;
        }
      }
      if (isOr) {            
        if (condRes.isSuccess() || res.isSuccess())  // if OR - positive, or first negative is result
          res = condRes;
        if (condRes.isSuccess()) break;
      }
    }
    
    return valResult.setVariantResultInitial(promVariant.getGuid(), res);
  }
  
  
  public ValidationResult validate(PromotionValidationResult valResult, PromotionHeader promHead, PromotionVariant promVariant, 
		                           Map<String, PromotionItem> items, Order order) {
    ValidationResult res = null;
    boolean isResultPositive = false;
    
    // initial validation
    ValidationResult valResIni = valResult.getVariantResultInitial(promVariant.getGuid());
    // A missing initial result is computed now, so callers may skip validateInitial.
    if (valResIni == null) {
      res = validateInitial(valResult, promHead, promVariant, order);
      if (!res.isSuccess())
        return valResult.setVariantResult(promVariant.getGuid(), res);
    }
    else if (!valResIni.isSuccess())
      return valResult.setVariantResult(promVariant.getGuid(), valResIni);
    
    // elastic conditions check
    PromotionConditionValidator pCondVal = new PromotionConditionValidator();
    boolean isAnd = promVariant.getLogicalOperatorCode().equalsIgnoreCase("AND");
    
    ValidationResult condRes, condResBest = null; 
    // Every condition is evaluated with no early exit, so each condition's result is stored for
    // later lookups. Any code other than AND follows the OR rule here.
    isResultPositive = isAnd;           // default result for AND - positive, for OR - negative
    for (PromotionCondition promCond : promVariant.getConditionList()) {
      condRes = pCondVal.validate(valResult, promHead, promVariant, promCond, items, order);
      
      // The first failure is cloned, so the stored condition result is not shared with the variant
      // result.
      if (!condRes.isSuccess() && condResBest == null)
        condResBest = condRes.clone();      // first negative result, if we don't have positive
      
      if (isAnd) {
        if (!isResultPositive || !condRes.isSuccess()) 
          isResultPositive = false;
      }
      else {
        if (isResultPositive || condRes.isSuccess()) 
          isResultPositive = true;
      }
    }
  
    // A pass gets a fresh result, while a failure reports the first failing condition, e.g. AND
    // over pass, 206, 207 gives 206.
    if (isResultPositive) {
      res = new ValidationResult().setSuccess();
    }
    else
      res = condResBest;        // first negative result
      
    
    return valResult.setVariantResult(promVariant.getGuid(), res); 
  }
}

/*
 * Caches the validation outcomes of one promotion in two tiers: an initial tier for checks that
 * stay stable as the order is edited, and a flexible tier that is recomputed. Header, variant and
 * condition validators write into it, and they read back the initial tier to skip repeated work.
 * Variant and condition results are keyed by guid.
 */
package pl.selvalor.ksnaviconorders.promotion.validator;

import java.util.HashMap;

/**
 * PromotionValidationResult contains validation result (stored in memory)
 * 
 */
public class PromotionValidationResult implements IPromotionValidatorReason {
  protected ValidationResult resultInitial = null;
  protected ValidationResult result = null;
  
  protected HashMap<String, ValidationResult> variantResults = new HashMap<String, ValidationResult>();
  protected HashMap<String, ValidationResult> conditionResults = new HashMap<String, ValidationResult>(); 
  protected HashMap<String, ValidationResult> variantResultsInitial = new HashMap<String, ValidationResult>();
  protected HashMap<String, ValidationResult> conditionResultsInitial = new HashMap<String, ValidationResult>(); 
  
  
  /**
   * Returns false until a flexible result has been stored.
   */
  public boolean isSuccess() {
    return (result != null && result.isSuccess());
  }
  
  /**
   * Clearing the initial tier also clears the flexible tier, since flexible results are derived
   * only after the initial ones pass.
   */
  public void clearValidInitial() {
    resultInitial = null;
    variantResultsInitial.clear();
    conditionResultsInitial.clear();
    clearValid();
  }
    
  /**
   * Keeps the initial tier, so the next validate reuses it.
   */
  public void clearValid() {
    result = null;
    variantResults.clear();
    conditionResults.clear();
  }
  
  
  public ValidationResult getResultInitial() {
    return resultInitial;
  }
  
  /**
   * Returns the stored value, so validators can store and return in one statement; the other
   * setters follow the same pattern.
   */
  public ValidationResult setResultInitial(ValidationResult resultInitial) {
    this.resultInitial = resultInitial;
    return this.resultInitial;
  }
  
  public ValidationResult getResult() {
    return result;
  }
  
  public ValidationResult setResult(ValidationResult result) {
    this.result = result;
    return this.result;
  }
  
  
  public ValidationResult getVariantResult(String guid) {
    return variantResults.get(guid);
  }
  
  
  public ValidationResult getVariantResultInitial(String guid) {
    return variantResultsInitial.get(guid);
  }
  
  
  public ValidationResult getConditionResult(String guid) {
    return conditionResults.get(guid);
  }
  
  public ValidationResult getConditionResultInitial(String guid) {
    return conditionResultsInitial.get(guid);
  }
  
  
  /**
   * A second result for the same guid replaces the first.
   */
  public ValidationResult setVariantResult(String guid, ValidationResult result) {
    variantResults.put(guid, result);
    return result;
  }
  
  public ValidationResult setVariantResultInitial(String guid, ValidationResult result) {
    variantResultsInitial.put(guid, result);
    return result;
  }
  
  public ValidationResult setConditionResult(String guid, ValidationResult result) {
    conditionResults.put(guid, result);
    return result;
  }
  
  public ValidationResult setConditionResultInitial(String guid, ValidationResult result) {
    conditionResultsInitial.put(guid, result);
    return result;
  }
}

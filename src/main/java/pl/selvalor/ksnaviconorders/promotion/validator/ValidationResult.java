/*
 * Holds the outcome of one validation step: success, or a failure code from
 * IPromotionValidatorReason with optional text. It builds on the shared Result type, with setters
 * narrowed to this class so calls chain.
 */
package pl.selvalor.ksnaviconorders.promotion.validator;

import pl.selvalor.ksandroidcommon.Result;
import pl.selvalor.ksandroidcommon.helper.TextHelper;

/**
 * ValidationResult, reason of non-calculating promotion operation.
 * 
 * 
 */
public class ValidationResult extends Result {

  public ValidationResult() { }
  
  public ValidationResult(ValidationResult src) {
    super.copyFrom(src);
  }
  
  
  /**
   * Gives an independent copy, so a stored result can be kept apart from later changes to the
   * original.
   */
  @Override
  protected ValidationResult clone() {
    return new ValidationResult(this);
  }
  
  @Override
  public ValidationResult setSuccess() {
    return (ValidationResult) super.setSuccess();
  }
  
  
  public ValidationResult setFailed(int code) {
    return setFailed(code, null);
  }
  
  /**
   * Failing and setting a result both go through setError, so setFailed(code) and setResult(code)
   * behave alike.
   */
  public ValidationResult setFailed(int code, String text) {
    return setResult(code, text);
  }
  
  
  public ValidationResult setResult(int code) {
    return setResult(code, null);
  }
  
  public ValidationResult setResult(int code, String text) {
    return (ValidationResult)super.setError(code, text);
  }
  
  
  @Override
  public String toString() {
    return String.format("%s (%d: %s)", 
        (isSuccess()?"Success":"Failed"),
        errCode,
        TextHelper.notNull(errString));
  }
}

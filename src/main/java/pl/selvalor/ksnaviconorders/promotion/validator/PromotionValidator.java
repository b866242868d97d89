package pl.selvalor.ksnaviconorders.promotion.validator;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import pl.selvalor.ksnaviconcommon.model.Order;
import pl.selvalor.ksnaviconcommon.model.Promotion;
import pl.selvalor.ksnaviconcommon.model.PromotionAction;
import pl.selvalor.ksnaviconcommon.model.PromotionCondition;
import pl.selvalor.ksnaviconcommon.model.PromotionHeader;
import pl.selvalor.ksnaviconcommon.model.PromotionItem;
import pl.selvalor.ksnaviconcommon.model.PromotionVariant;
import pl.selvalor.ksnaviconcommon.object.ItemHolder;

/**
 * Validates promotions and selects variants and actions based on validation results.
 */
public class PromotionValidator implements IPromotionValidatorReason {

  
  /**
   * Validates initial parts of promotions, that shouldn't change in time.
   * 
   * @param promotion - promotion for which credentials will be validated
   * 
   * @return calculated result
   */
  public PromotionValidationResult validateInitial(Promotion promotion) {
    PromotionHeader promHead = promotion.getPromotionHeader();
    Order order = promotion.getOrder();
    
    // Always builds a fresh result object, so nothing cached earlier is reused.
    PromotionHeaderValidator pHeadVal = new PromotionHeaderValidator();
    PromotionValidationResult valResult = new PromotionValidationResult();
    pHeadVal.validateInitial(valResult, promHead, order);
    return valResult;
  }


  /**
   * Validates promotion and fill validations result.
   *  
   * @param promotion - promotion for which credentials will be validated
   *  
   * @return calculated result
   */
  public ValidationResult validate(Promotion promotion) {
    // A fresh result object means the initial part is recomputed as well.
    return validate(new PromotionValidationResult(), promotion);
  }

  /**
   * Validates promotion and fill validations result.
   * 
   * @param previousValidationResult - result from previous calculated if initial was same
   * @param promotion - promotion for which credentials will be validated
   *  
   * @return calculated result
   */
  public ValidationResult validate(PromotionValidationResult previousValidationResult, Promotion promotion) {
    PromotionHeader promHead = promotion.getPromotionHeader();
    Order order = promotion.getOrder();
    Map<String, PromotionItem> items = promotion.getItemsMap();
    
    PromotionValidationResult valResult = previousValidationResult;
    if (valResult == null)
      valResult = new PromotionValidationResult();
    // Keeps the initial results, so only the elastic checks run again. Pass a previous result only
    // while the data behind those initial checks is unchanged.
    valResult.clearValid();
    
    PromotionHeaderValidator pHeadVal = new PromotionHeaderValidator();
    return pHeadVal.validate(valResult, promHead, items, order);
  }
  
  
  /***
   * Zwraca listę spełnionych wariantów promocji, posortowaną wg pozycji
   */
  public ArrayList<PromotionVariant> getValidVariants(PromotionValidationResult valResult, Promotion promotion) {
    ArrayList<PromotionVariant> validVariants = new ArrayList<PromotionVariant>();
    
    // zbierz spełnione warianty
    ValidationResult valRes = null;
    // Requires that validate has already run successfully for this promotion. If the header failed
    // its initial check, no variant has an entry and the lookup returns null.
    for (PromotionVariant variant : promotion.getPromotionVariants()) {
      valRes = valResult.getVariantResult(variant.getGuid());
      if (valRes != null && valRes.isSuccess()) {
        validVariants.add(variant);
      }
    }

    // posortuj rosnąco wg pozycji
    Collections.sort(validVariants, new Comparator<PromotionVariant> () {
      @Override
      public int compare(PromotionVariant arg0, PromotionVariant arg1) {
        return compareInt(arg0.getPosition(), arg1.getPosition());
      }
    });
    
    return validVariants;
  }
  
  
  /***
   * Zwraca warianty promocji, które powinny być wykonane
   */
  public ArrayList<PromotionVariant> getVariantsToApply(PromotionValidationResult valResult, Promotion promotion) {
    return getVariantsToApply(valResult, getValidVariants(valResult, promotion), promotion);
  }
  
  
  /**
   * Zwraca ostatni z podanych wariantów, a dla promocji typu eye również pierwszy
   */
  public ArrayList<PromotionVariant> getVariantsToApply(PromotionValidationResult valResult, List<PromotionVariant> validVariants, Promotion promotion) {
    ArrayList<PromotionVariant> variants_to_use = new ArrayList<PromotionVariant>();
    
    // An empty or null list gives an empty list. For positions 1, 3 and 5 the result is [5]. For
    // an eye-type promotion it is [5, 1]. A single variant is added only once.
    if (validVariants != null && validVariants.size() > 0) { 
      
      // wariant z największą pozycją będzie używany
      variants_to_use.add(validVariants.get(validVariants.size() - 1));
      
      if (promotion.isEyeTypePromotion()) {
        if (validVariants.size() > 1) {
          // wariant z najmniejszą pozycją
          variants_to_use.add(validVariants.get(0));
        }
      }    
    }
    
    return variants_to_use;    
  }
  
  
  /**
   * Zwraca najmniejszą dodatnią akceptowaną ilość produktu w spełnionych warunkach, lub -1
   */
  public int getAcceptedAmountForItem(PromotionValidationResult valResult, List<PromotionVariant> variants_to_use, String item_guid) {
    // Keeps the smallest positive accepted amount over all passed conditions of the given
    // variants. Amounts 0, 12 and 6 give 6. Only zeros, or no matching item, give -1.
    int minAcceptedAmount = -1;
    
    if (variants_to_use != null) {
      if (variants_to_use.size() == 0) {
      }
      else {
        PromotionCondition condition; 
        ValidationResult valRes = null;
        
        for (PromotionVariant variant : variants_to_use) {
          for (int c_idx = 0; c_idx < variant.getConditionList().size(); c_idx++) {
            condition = variant.getConditionList().get(c_idx);
            valRes = valResult.getConditionResult(condition.getGuid());
            // Conditions that did not pass are skipped, so their items put no limit on the amount.
            if (valRes.isSuccess())  {
              ArrayList<ItemHolder> itemHolders = condition.getItemList(); 
              for (ItemHolder item : itemHolders) {
                if (TextUtils.isEmpty(item.getItemGuid())) continue;    // nie powinno mieć miejsca
                if (item.getItemGuid().equals(item_guid)) {
                  int amount = item.getAcceptedAmount();
                  if (amount > 0) {
                    if (minAcceptedAmount < 0 || amount < minAcceptedAmount) 
                      minAcceptedAmount = amount;
                  }
                }
              }
            }
          }
        }
      }  
    }
    
    return minAcceptedAmount;
  }
  
  
  /**
   * Zwraca akcje podanych wariantów, które dotyczą danego produktu,
   * posortowane wg typu akcji i zakresu
   */
  public ArrayList<PromotionAction> getActionsForItem(PromotionValidationResult valResult, List<PromotionVariant> lastValidVariants,
      String item_guid) {
    if (lastValidVariants == null || lastValidVariants.size() == 0)
      return new ArrayList<PromotionAction>();
    
    ArrayList<PromotionAction> promotionList = new ArrayList<PromotionAction>();
    for (PromotionVariant lastValidVariant : lastValidVariants) {
      for (PromotionAction action : lastValidVariant.getActionList()) {
        // akcja w warunku
        if ("actioncondition".equals(action.getActionTypeCode()) 
           && !TextUtils.isEmpty(action.getPromotionConditionGuid())) {
          
          // jeżeli jest akcja w warunku a ten warunek jest spełniony - doliczamy tę akcję promocji 
            if (!valResult.getConditionResult(action.getPromotionConditionGuid()).isSuccess()) 
               continue;
        }
            
        boolean useItem = false;

        // bez własnej listy produktów - produkty z warunku akcji
        ArrayList<ItemHolder> itemHolders = action.getItemList();
        // An action without its own item list uses the items of its condition within the same
        // variant.
        if (itemHolders == null || itemHolders.size() == 0) {
          PromotionCondition condition = lastValidVariant.getConditionByGuid(action.getPromotionConditionGuid());
          itemHolders = condition.getItemList();
        }
        
        for (ItemHolder item : itemHolders) {
          if (item.getItemGuid().equals(item_guid))  {
            useItem = true;
            break;
          }
        }
        
        if (useItem) {
          promotionList.add(action);
        }
      }
    }  
    
    Collections.sort(promotionList, getPromActionComparator());
    return promotionList;
    
  }
  
  
  /**
   * Zwraca akcje rabatu dodatkowego stosowane do wszystkich pozycji, które dotyczą danego produktu
   */
  public ArrayList<PromotionAction> getActionsApplyForAllItems(PromotionValidationResult valResult, List<PromotionVariant> lastValidVariants,
      String item_guid) {
    if (lastValidVariants == null || lastValidVariants.size() == 0)
      return new ArrayList<PromotionAction>();
    
    ArrayList<PromotionAction> promotionList = new ArrayList<PromotionAction>();
    for (PromotionVariant lastValidVariant : lastValidVariants) {
      for (PromotionAction action : lastValidVariant.getActionList()) {
        if ("actioncondition".equals(action.getActionTypeCode()) 
           && !TextUtils.isEmpty(action.getPromotionConditionGuid())) {
          
          // jeżeli jest akcja w warunku a ten warunek jest spełniony - doliczamy tę akcję promocji 
            if (!valResult.getConditionResult(action.getPromotionConditionGuid()).isSuccess()) 
               continue;
        }
            
        boolean useItem = false;

        
        // Unlike getActionsForItem, there is no fallback to condition items here. Only the
        // action's own list is checked.
        ArrayList<ItemHolder> itemHolders = action.getItemList();
        if (itemHolders == null) continue;
        for (ItemHolder item : itemHolders) {
          if (item.getItemGuid().equals(item_guid))  {
            // Both the additional-discount flag and the apply-for-all flag must be set.
            if (action.isAdditionalDiscount() && action.isApplyForAllItems()) {
              useItem = true;
              break;
            }
          }
        }
        
        if (useItem) {
          promotionList.add(action);
        }
      }
    }  
    
    Collections.sort(promotionList, getPromActionComparator());
    return promotionList;
    
  }
  
  
  /***
   * Sorts actions by action type, then by scope (item, group, other)
   */
  private Comparator<PromotionAction> getPromActionComparator() {
    return new Comparator<PromotionAction>() {
      @Override
      public int compare(PromotionAction arg0, PromotionAction arg1) {
        int result = compareInt(getPromActionTypeCodeKey(arg0), getPromActionTypeCodeKey(arg1));
        if (result != 0) return result;
        
        result = compareInt(getPromotionCompValue(arg0), getPromotionCompValue(arg1));
        
        return result;
      }
    };
  }
  
  
  /**
   * Ranks percentdiscount 1, actioncondition 2 and additionalpercentdiscount 3. Any other type
   * gets Integer.MAX_VALUE and sorts last.
   */
  private int getPromActionTypeCodeKey(PromotionAction action) {
    String typeCode = action.getActionTypeCode();
    
    int result = -1;
    switch (typeCode) {
      case "percentdiscount": result = 0; break;
      case "actioncondition": result = 1; break;
      case "additionalpercentdiscount": result = 2; break;
    }

    switch (result) {
      case 0: return 1;    // standard
      case 1: return 2; 
      case 2: return 3; 
      default: return Integer.MAX_VALUE;
    }
  }
  
  
  /**
   * Adding 100 for actions that are not apply-for-all puts all apply-for-all actions first. Within
   * each half the order is item, then group, then other. An apply-for-all group action scores 2,
   * and an item action that is not apply-for-all scores 101.
   */
  private int getPromotionCompValue(PromotionAction action) {
    
    int result = 0;
    if (!action.isApplyForAllItems()) result += 100;
    
    if (!TextUtils.isEmpty(action.getItemGuid()))
      return result + 1;   // bezpośrednio na pozycję - idzie pierwsza
    else if (!TextUtils.isEmpty(action.getGroupGuid()))
      return result + 2;
    else return result + 3;  
  }
  
  
  /**
   * Compares explicitly instead of subtracting, so Integer.MAX_VALUE keys cannot overflow the
   * comparison.
   */
  private int compareInt(int i1, int i2) {
    return i1 < i2 ? -1 : i1 == i2 ? 0 : 1;
  }
}

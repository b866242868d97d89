package pl.selvalor.ksnaviconorders.promotion.validator;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import pl.selvalor.ksnaviconcommon.dao.CategoryDAO;
import pl.selvalor.ksnaviconcommon.dao.GroupDAO;
import pl.selvalor.ksnaviconcommon.dao.OrderDAO;
import pl.selvalor.ksnaviconcommon.dao.UserInformationDAO;
import pl.selvalor.ksnaviconcommon.model.Order;
import pl.selvalor.ksnaviconcommon.model.PromotionCondition;
import pl.selvalor.ksnaviconcommon.model.PromotionHeader;
import pl.selvalor.ksnaviconcommon.model.PromotionItem;
import pl.selvalor.ksnaviconcommon.model.PromotionVariant;
import pl.selvalor.ksnaviconcommon.object.ItemHolder;

/**
 * This validates one promotion condition at a time and writes each outcome into the
 * PromotionValidationResult passed in, keyed by condition guid. The instance keeps
 * chainOrderMultiplier between calls.
 */
public class PromotionConditionValidator implements IPromotionValidatorReason {
	/**
	 * chainOrderMultiplier - jest wykorzystywany dla zamówień sieciowych aby przemnoożyć wartosc promocji przez mnożnik
	 * zamówienia. Jest ustawiony na 0 dopóki nie zostanie uaktualniony
	 */
	private double chainOrderMultiplier = 0.0;

	/**
	 * Dokonanie pierwszej walidacji promocji. Ta walidacja nie uwzględnia w sobie pozycji zamówienia, ale informację o
	 * tym czy zamówienie może się kwalifikowac pod dane kryteria promocji.
	 *
	 * @param result
	 *            - wynik walidacji promocji do uaktualnienia z wynikiem walidacji warunków promocji.
	 * @param promotion
	 *            - promocja
	 * @param variant
	 *            - wersja promocji
	 * @param condition
	 *            - warunek promocji
	 * @param order
	 *            - zamówienie
	 */
	public ValidationResult validateInitial(PromotionValidationResult result, PromotionHeader promotion,
			PromotionVariant variant, PromotionCondition condition, Order order) {
		// Types not listed here leave condResult as created. The outcome is stored so validate can
		// skip running this again for the same condition.
		ValidationResult condResult = new ValidationResult();
		String type = condition.getPromotionConditionTypeCode();
		// The type code must not be null, because equals is called on it.
		if (type.equals("customer")) {
			validateCustomer(condResult, condition, order.getClientGuid());
		} else if (type.equals("supplier")) {
			validateSupplier(condResult, condition, order.getSupplierGuid());
		} else if (type.equals("selecteddays")) {
			validateSelectedDays(condResult, condition);
		} else if (type.equals("chainpos")) {
			validateChainPos(condResult, condition, order.getClientGuid());
		} else if (type.equals("customergroup")) {
			validateCustomerGroup(condResult, condition, order.getClientGuid());
		} else if (type.equals("suppliergroup")) {
			validateSupplierGroup(condResult, condition, order.getSupplierGuid());
		} else if (type.equals("customercategory")) {
			validateCustomerCategory(condResult, condition, order.getClientGuid());
		} else if (type.equals("standard")) {
			validateStandard(condResult, condition);
		} else if (type.equals("variant")) {
			// This type gets the whole validation result so nested variant checks can record their
			// own outcomes.
			validateVariantInitial(result, condResult, condition, promotion, order);
		} else if (type.equals("position")) {
			validatePosition(condResult, condition);
		}
		return result.setConditionResultInitial(condition.getGuid(), condResult);
	}

	/**
	 * Metoda weryfikująca zgodność pojedynczego warunku promocji z zamówieniem.
	 *
	 * @param result
	 *            - wynik walidacji promocji do uaktualnienia z wynikiem walidacji warunków promocji.
	 * @param promotion
	 *            - promocja
	 * @param variant
	 *            - wersja promocji
	 * @param condition
	 *            - warunek promocji
	 * @param items
	 *            - pozycje zamówienia
	 */
	public ValidationResult validate(PromotionValidationResult result, PromotionHeader promotion,
			PromotionVariant variant, PromotionCondition condition, Map<String, PromotionItem> items, Order order) {
		// w pierwszej kolejnosci sprawdzana jest czy dla warunku była już wykonana walidacja wstępna. Jeśli nie,
		// uruchamiana jest metoda validateInitial.
		ValidationResult condResultInitial = result.getConditionResultInitial(condition.getGuid());
		// The order-level check runs once per condition guid. If it fails, the item-level check is
		// skipped and the stored failure is reused.
		if (condResultInitial == null) {
			// jeśli nie było jeszcze wykonywanych walidacji dla promocji, to warunki tej walidacji są sprawdzane
			ValidationResult condResultI = validateInitial(result, promotion, variant, condition, order);
			// zwracany jest wynik walidacji tylko jeśli zwrócona wartość jest ujemna
			if (!condResultI.isSuccess()) {
				// The initial failure is also recorded as the item-level result for this
				// condition.
				return result.setConditionResult(condition.getGuid(), condResultI);
			}
		} else if (!condResultInitial.isSuccess()) {
			// jeśli wcześniejsza walidacja dla promocji zwróciła ujemny wynik, nie ma co wykonywać walidacji dla
			// kolejnej pozycji zamówienia
			return result.setConditionResult(condition.getGuid(), condResultInitial);
		}

		// The multiplier is fetched only while it is 0 or less. Once a positive value is stored,
		// this instance reuses it for every later condition and order. A value of 0 from the
		// promotion makes the next call fetch it again.
		if (chainOrderMultiplier <= 0.0) {
			chainOrderMultiplier = promotion.getChainOrderMultiplier(order);
		}

		// "variant" appears in both dispatches, so it is checked both without and with order
		// items.
		ValidationResult condResult = new ValidationResult();
		// uruchamiana jest odpowiednia metoda sprawdzająca dla poszczególnych warunków promocji
		String type = condition.getPromotionConditionTypeCode();
		// These literals must match the stored type codes exactly. Any other spelling falls
		// through to the fulfilled default.
		if (type.equals("itemgroupqantity")) {
			validateItemGroupQuantity(condResult, promotion, variant, condition, items, order);
		} else if (type.equals("groupitemvalue")) {
			validateItemGroupValue(condResult, promotion, variant, condition, items, order);
		} else if (type.equals("packageqantity")) {
			validatePackageQuantity(condResult, promotion, variant, condition, items, order);
		} else if (type.equals("packagevalue")) {
			validatePackageValue(condResult, promotion, variant, condition, items, order);
		} else if (type.equals("percentvalue")) {
			validatePercentValue(condResult, promotion, variant, condition, items, order);
		} else if (type.equals("variant")) {
			validateVariant(result, condResult, condition, promotion, items, order);
		} else if (type.equals("itemquantity")) {
			validateItemQuantity(condResult, promotion, variant, condition, items, order);
		} else if (type.equals("itemvalue")) {
			validateItemValue(condResult, promotion, variant, condition, items, order);
		} else if (type.equals("promdriver")) {
			validateDriver(condResult, promotion, variant, condition, items, order);
		} else if (type.equals("prommaindriver")) {
			validatePromMainDriver(condResult, promotion, variant, condition, items, order);
		} else if (type.equals("drivergroupquantity")) {
			validateDriverGroupQuantity(condResult, promotion, variant, condition, items, order);
		} else if (type.equals("drivergroupvalue")) {
			validateDriverGroupValue(condResult, promotion, variant, condition, items, order);
		} else if (type.equals("driveritemquantity")) {
			validateDriverItemQuantity(condResult, promotion, variant, condition, items, order);
		} else if (type.equals("driveritemvalue")) {
			validateDriverItemValue(condResult, promotion, variant, condition, items, order);
		} else if (type.equals("directprom")) {
			validateDirectProm(condResult, promotion, variant, condition, items, order);
		} else if (type.equals("promdriveramount")) {
			validatePromDriverAmount(condResult, promotion, variant, condition, items, order);
		} else {
			// nieobsługiwany typ warunku jest traktowany jako spełniony
			condResult.setSuccess();
		}

		return result.setConditionResult(condition.getGuid(), condResult);
	}

	/********* warunki przy wejściu promocji **********/

	/**
	 * Sprawdzenie czy promocja jest dostępna w tym dniu.
	 *
	 * @param result
	 * @param condition
	 */
	private boolean validateSelectedDays(ValidationResult result, PromotionCondition condition) {
		// The day is taken from the device clock and default time zone when validation runs.
		Calendar c = Calendar.getInstance();
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		boolean condFulfilled = false;
		switch (dayOfWeek) {
			case Calendar.MONDAY:
				condFulfilled = condition.isMonday();
				break;
			case Calendar.TUESDAY:
				condFulfilled = condition.isTuesday();
				break;
			case Calendar.WEDNESDAY:
				condFulfilled = condition.isWednesday();
				break;
			case Calendar.THURSDAY:
				condFulfilled = condition.isThursday();
				break;
			case Calendar.FRIDAY:
				condFulfilled = condition.isFriday();
				break;
			case Calendar.SATURDAY:
				condFulfilled = condition.isSaturday();
				break;
			case Calendar.SUNDAY:
				condFulfilled = condition.isSunday();
				break;
		}
		return getValidationResult(result, condition, condFulfilled, INACTIVE_REASON_SELECTEDDAYS);
	}

	/**
	 * Sprawdzenie czy promocja jest dla tego rodzaju zamówienia, tj. promocja dla zamówienia sieciowego lub indywidualnego
	 *
	 * @param result
	 * @param condition
	 * @param customerGuid
	 */
	private boolean validateChainPos(ValidationResult result, PromotionCondition condition, String customerGuid) {
		boolean condFulfilled = new OrderDAO().canBeNetworkOrder(customerGuid);
		return getValidationResult(result, condition, condFulfilled, INACTIVE_REASON_CHAINPOS);
	}

	/**
	 * Sprawdzenie czy klient jest równy wartości warunku
	 *
	 * @param result
	 * @param condition
	 * @param customerGuid
	 */
	private boolean validateCustomer(ValidationResult result, PromotionCondition condition, String customerGuid) {
		// A null or empty customer guid is never fulfilled before negation, so a negated condition
		// passes for it.
		boolean condFulfilled = !TextUtils.isEmpty(customerGuid) && customerGuid.equals(condition.getCustomerGuid());
		return getValidationResult(result, condition, condFulfilled, INACTIVE_REASON_CUSTOMER);
	}

	/**
	 * Sprawdzenie czy klient należy do wskazanej grupy klientów.
	 *
	 * @param result
	 * @param condition
	 * @param customerGuid
	 */
	private boolean validateCustomerGroup(ValidationResult result, PromotionCondition condition, String customerGuid) {
		String groupGuid = condition.getGroupGuid();
		boolean customerInGroup = new GroupDAO().isCustomerInGroup(customerGuid, groupGuid);
		return getValidationResult(result, condition, customerInGroup, INACTIVE_REASON_CUSTOMERGROUP);
	}

	/**
	 * Sprawdzenie czy klient należy do wskazanej kategorii handlowej
	 *
	 * @param result
	 * @param condition
	 * @param customerGuid
	 */
	private boolean validateCustomerCategory(ValidationResult result, PromotionCondition condition, String customerGuid) {
		String categoryGuid = condition.getCustomerCategoryGuid();
		boolean customerHasCategory = new CategoryDAO().customerHasCategory(customerGuid, categoryGuid);
		return getValidationResult(result, condition, customerHasCategory, INACTIVE_REASON_CUSTOMERCATEGORY);
	}

	/**
	 * Sprawdzenie czy dostawca jest równy wartości warunku
	 *
	 * @param result
	 * @param condition
	 * @param supplierGuid
	 */
	private boolean validateSupplier(ValidationResult result, PromotionCondition condition, String supplierGuid) {
		// A null or empty supplier guid is never fulfilled before negation.
		boolean condFulfilled = !TextUtils.isEmpty(supplierGuid) && supplierGuid.equals(condition.getCustomerGuid());
		return getValidationResult(result, condition, condFulfilled, INACTIVE_REASON_SUPPLIER);
	}

	/**
	 * Sprawdzenie czy dostawca należy do wskazanej grupy klientów
	 *
	 * @param result
	 * @param condition
	 * @param supplierGuid
	 */
	private boolean validateSupplierGroup(ValidationResult result, PromotionCondition condition, String supplierGuid) {
		String groupGuid = condition.getGroupGuid();
		boolean supplierInGroup = new GroupDAO().isCustomerInGroup(supplierGuid, groupGuid);
		return getValidationResult(result, condition, supplierInGroup, INACTIVE_REASON_SUPPLIERGROUP);
	}

	/**
	 * Warunek promocji standardowej - zawsze jest ustawiany jako niespełniony.
	 *
	 * @param result
	 * @param condition
	 */
	private boolean validateStandard(ValidationResult result, PromotionCondition condition) {
		// Standard always fails with 101, even when the negation flag is set, because this
		// overload skips negation.
		return getValidationResult(result, false, INACTIVE_REASON_STANDARD);
	}

	/**
	 * Sprawdzenie czy warunek promocji podrzędnej jest spełniony. Najpierw należy zwalidować, czy warunki promocji podrzędnej są spełnione, a potem
	 * zwrócić wynik walidacji warunku promocji nadrzędnej.
	 * <p/>
	 * Ta wersja walidacji nie uwzględnia pozycji w zamówieniu.
	 *
	 * @param validationResult
	 * @param result
	 * @param condition
	 * @param promotion
	 * @param order
	 */
	private boolean validateVariantInitial(PromotionValidationResult validationResult, ValidationResult result, PromotionCondition condition,
			PromotionHeader promotion, Order order) {
		PromotionVariantValidator validator = new PromotionVariantValidator();
		String variantGuid = condition.getRealizedVariantGuid();
		// wyszukanie wskazanej wersji promocji
		for (PromotionVariant variant : promotion.getPromotionVariantList()) {
			if (variantGuid.equals(variant.getGuid())) {
				// dokonanie walidacji wersji promocji podrzędnej
				ValidationResult variantResult = validator.validateInitial(validationResult, promotion, variant, order);
				// Without negation, the sub-variant's result and its failure reason are copied.
				// With negation, only reason 102 is recorded. A guid matching no variant counts as
				// fulfilled, and a null guid throws.
				if (!condition.isNegation()) {
					return result.copyFrom(variantResult).isSuccess();
				}
				return getValidationResult(result, !variantResult.isSuccess(), INACTIVE_REASON_VARIANT);
			}
		}
		// brak wskazanej wersji promocji - warunek uznawany jest za spełniony
		return result.setSuccess().isSuccess();
	}

	private boolean validatePosition(ValidationResult result, PromotionCondition condition) {
		UserInformationDAO userInformationDAO = new UserInformationDAO();
		String userPositionGuid = userInformationDAO.getPositionGuidForCurrentUser();
		String conditionPositionGuid = condition.getPositionGuid();
		// The condition's position guid must not be null. A null user position is not fulfilled.
		boolean condFulfilled = conditionPositionGuid.equals(userPositionGuid);
		return getValidationResult(result, condition, condFulfilled, INACTIVE_REASON_POSITION);
	}

	/********* warunki dla pojedynczych pozycji zamówienia **********/

	/**
	 * Metoda, która ustawia wynik walidacji na podstawie stanu flagi negacji.
	 *
	 * @param result
	 * @param condition
	 * @param conditionFulfilled
	 */
	private boolean getValidationResult(ValidationResult result, PromotionCondition condition, boolean conditionFulfilled,
			int reason) {
		// Negation flips the outcome before it is stored. For example, fulfilled with negation set
		// fails with the reason code. The reason is used only on failure.
		boolean isNegation = condition.isNegation();
		return getValidationResult(result, conditionFulfilled, isNegation, reason);
	}

	/**
	 * This overload ignores the condition's negation. It is used where negation must not apply or
	 * has already been applied by an inner call.
	 */
	private boolean getValidationResult(ValidationResult result, boolean conditionFulfilled, int notFulfilledReason) {
		return getValidationResult(result, conditionFulfilled, false, notFulfilledReason);
	}

	private boolean getValidationResult(ValidationResult result, boolean conditionFulfilled, boolean isNegation,
			int notFulfilledReason) {
		boolean fulfilled = isNegation ? !conditionFulfilled : conditionFulfilled;
		return fulfilled ? result.setSuccess().isSuccess() : result.setFailed(notFulfilledReason).isSuccess();
	}

	/***
	 * Sprawdzenie, czy w zamówieniu spełnione jest kryterium ilości pozycji w promocji. Uwzględnia ono też mnożnik zamówienia dla zamówień sieciowych
	 *
	 * @param quantity
	 *            - ilość kwalifikująca się do promocji
	 * @param condition
	 *            - warunek
	 */
	private boolean checkQuantityRange(int quantity, PromotionCondition condition) {
		// The lower bound is first rounded up to the multiplicity, then both bounds are scaled by
		// chainOrderMultiplier. For example, from 5, multiplicity 4 and multiplier 1 give a lower
		// bound of 8. If to is 0 or less it becomes Integer.MAX_VALUE, so there is no practical
		// upper limit.
		boolean isMultiplicity = condition.isMultiplicity();
		double multiplicity = condition.isMultiplicity() ? condition.getMultiplicity() : 0.0f;
		double from = getMultiplicityQuantity(condition.getDecimalValueFrom(), isMultiplicity, multiplicity);
		double to = condition.getDecimalValueTo();
		to = to <= 0 ? Integer.MAX_VALUE : to;
		boolean success = checkQuantityInRange(quantity, from * chainOrderMultiplier, to * chainOrderMultiplier);

		// jeśli warunek zakresu jest spełniony
		if (success && multiplicity > 0) {
			// jeśli bierzemy ilość od... lub do... i zachodzi konieczność przypasowania ilości do wielokrotności
			// to ilość ta musi być wielokrotnością wielokrotności promocji
			double mq = getMultiplicityQuantity(quantity, isMultiplicity, multiplicity);
			// When a multiplicity is set, the quantity must also be an exact multiple. With
			// multiplicity 4, a quantity of 12 passes, while 10 rounds up to 12 and fails.
			if (mq != quantity) {
				success = false;
			}
		}
		return success;
	}

	/**
	 * Metoda zaokrągla wartość w górę do wielokrotności promocji.
	 *
	 * @param value
	 * @param isMultiplicity
	 * @param multiplicity
	 */
	private double getMultiplicityQuantity(double value,
			boolean isMultiplicity, double multiplicity) {
		// This rounds up to the next multiple and leaves exact multiples unchanged. For example,
		// 10 with multiplicity 4 gives floor(2.5)*4 = 8, and the loop lifts it to 12. A
		// multiplicity of 0 or less returns the value as it is.
		double result = value;
		if (isMultiplicity && multiplicity > 0) {
			double mult = Math.floor(value / multiplicity) * multiplicity;
			while (mult < result) {
				mult += multiplicity;
			}
			result = mult;
		}
		return result;
	}

	/**
	 * Sprawdzenie warunku dla promocji ilościowej.
	 *
	 * @param result
	 * @param promotion
	 * @param variant
	 * @param condition
	 * @param items
	 * @param order
	 */
	private boolean validateItemGroupQuantity(ValidationResult result, PromotionHeader promotion, PromotionVariant variant,
			PromotionCondition condition, Map<String, PromotionItem> items, Order order) {
		boolean condFulfilled = false;
		// na końcu trzeba sprawdzić czy warunek nie znalazł zastosowania dla wszystkich pozycji
		boolean validateAll = true;
		int quantity = 0;
		int count = 0;
		for (ItemHolder itemHolder : condition.getItemList()) {
			PromotionItem item = items.get(itemHolder.getItemGuid());
			// Missing items count as 0, and an item listed twice is counted twice. validateAll
			// drops when any listed item is unordered. count is the number of listed items that
			// were ordered.
			int q = item != null ? item.getQuantity() : 0;
			quantity += q;

			if (q == 0) {
				validateAll = false;
			} else {
				count++;
			}
		}
		condFulfilled = checkQuantityRange(quantity, condition);

		if (condFulfilled) {
			// Required conditions need every listed item ordered. Otherwise the ordered-item count
			// is checked only if skuFrom is above 0, with the upper bound exclusive.
			if (condition.isRequired()) {
				condFulfilled = validateAll;
			} else {
				// sprawdzenie, czy nie ma jakiegoś warunku dla liczby zamówionych pozycji
				int skuFrom = condition.getSkuQuantityFrom();
				if (skuFrom > 0) {
					int skuTo = condition.getSkuQuantityTo();
					skuTo = skuTo <= 0 ? Integer.MAX_VALUE : skuTo;
					condFulfilled = checkQuantityInRange(count, skuFrom, skuTo);
				}
			}
		}
		return getValidationResult(result, condition, condFulfilled, INACTIVE_REASON_ITEM_GROUP_QUANTITY);
	}

	/**
	 * Sprawdzenie, czy ilość mieści się w przedziale od (włącznie) do (wyłącznie).
	 *
	 * @param quantity
	 * @param from
	 * @param to
	 */
	private boolean checkQuantityInRange(int quantity, double from, double to) {
		// A lower bound of exactly 0 never passes, so a zero from-value fails, including one
		// scaled by a multiplier of 0. An upper bound of 0 or less means no upper limit. The range
		// is [from, to), e.g. from 2 and to 4 accept only 2 and 3.
		if (from == 0.0f) {
			return false;
		}
		if (quantity < from) {
			return false;
		}
		if (to > 0.0f) {
			if (quantity >= to) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sprawdzenie, czy wartość mieści się w przedziale od - do (obustronnie włącznie).
	 *
	 * @param value
	 * @param from
	 * @param to
	 */
	private boolean checkValueRange(double value, double from, double to) {
		// Unlike checkQuantityInRange, both ends are inclusive and a lower bound of 0 is accepted.
		// An upper bound of 0 or less means no upper limit.
		if (value < from) {
			return false;
		}
		if (to > 0.0f) {
			if (value > to) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sprawdzenie warunku dla promocji w wartościach.
	 *
	 * @param result
	 * @param promotion
	 * @param variant
	 * @param condition
	 * @param items
	 */
	private boolean validateItemGroupValue(ValidationResult result, PromotionHeader promotion, PromotionVariant variant,
			PromotionCondition condition, Map<String, PromotionItem> items, Order order) {
		boolean condFulfilled = false;
		double value = 0;
		// na końcu trzeba sprawdzić czy warunek nie znalazł zastosowania dla wszystkich pozycji
		boolean validateAll = true;
		int count = 0;
		for (ItemHolder itemHolder : condition.getItemList()) {
			PromotionItem item = items.get(itemHolder.getItemGuid());
			// The value includes present items even when their quantity is 0 or less. Such items
			// still clear validateAll.
			value += item != null ? item.getValue() : 0;
			// jeśli ilość zamówiona nie jest większa od zera, to ustawiam na fałsz informację czy
			// pozycja kwalifikuje się do promocji
			if (item == null || item.getQuantity() <= 0) {
				validateAll = false;
			} else {
				count++;
			}
		}

		double from = condition.getMoneyValueFrom();
		double to = condition.getMoneyValueTo();
		condFulfilled = checkValueRange(value, from * chainOrderMultiplier, to * chainOrderMultiplier);
		if (condFulfilled) {
			if (condition.isRequired()) {
				condFulfilled = validateAll;
			} else {
				int skuFrom = condition.getSkuQuantityFrom();
				if (skuFrom > 0) {
					int skuTo = condition.getSkuQuantityTo();
					skuTo = skuTo <= 0 ? Integer.MAX_VALUE : skuTo;
					condFulfilled = checkQuantityInRange(count, skuFrom, skuTo);
				}
			}
		}

		if (condFulfilled) {
			// Every listed item must be ordered in at least one full multiple with no remainder.
			// The loop stops at the first failing item, and earlier items keep the accepted
			// amounts already set. A multiplicity of 0 makes the remainder NaN, so the check
			// fails.
			if (condition.isMultiplicity()) {
				double mult = condition.getMultiplicity();
				for (ItemHolder itemHolder : condition.getItemList()) {
					PromotionItem item = items.get(itemHolder.getItemGuid());
					int itemQuantity = item != null ? item.getQuantity() : 0;
					double quantity = itemQuantity;
					condFulfilled = quantity >= mult && quantity % mult == 0;
					if (condFulfilled) {
						// The check above demanded a zero remainder, so this stores the item's
						// full quantity.
						itemHolder.setAcceptedAmount(itemQuantity - (int) (quantity % mult));
					} else {
						break;
					}
				}
			}
		}

		return getValidationResult(result, condition, condFulfilled, INACTIVE_REASON_ITEM_GROUP_VALUE);
	}

	/**
	 * Sprawdzenie warunku dla promocji pakietowej (ilościowej).
	 *
	 * @param result
	 * @param promotion
	 * @param variant
	 * @param condition
	 * @param items
	 */
	private boolean validatePackageQuantity(ValidationResult result, PromotionHeader promotion, PromotionVariant variant,
			PromotionCondition condition, Map<String, PromotionItem> items, Order order) {
		boolean condFulfilled = false;
		boolean validatePackage = true;
		int minQuantity = Integer.MAX_VALUE;
		for (ItemHolder itemHolder : condition.getItemList()) {
			PromotionItem item = items.get(itemHolder.getItemGuid());
			int orderedQuantity = item != null ? item.getOrderAmount() : 0;
			// The division runs before the ordered-quantity check, so a holder amount of 0 throws
			// ArithmeticException even for an item that was not ordered. Package count is the
			// minimum of full packages over all items. Amounts 2 and 3 with 7 and 9 ordered give 3
			// and 3, so 3 packages.
			int num = orderedQuantity / itemHolder.getAmount();
			if (orderedQuantity <= 0) {
				validatePackage = false;
				break;
			}
			if (num < minQuantity) {
				minQuantity = num;
			}
		}

		// minQuantity > 0 rejects orders that do not make one full package. With an empty item
		// list, minQuantity stays Integer.MAX_VALUE.
		condFulfilled = validatePackage && minQuantity > 0 && checkQuantityRange(minQuantity, condition);
		if (condFulfilled) {
			if (condition.isMultiplicity()) {
				double mult = condition.getMultiplicity();
				// przy zdefiniowanej wielokrotności uwzględniana jest liczba pełnych wielokrotności
				condFulfilled = minQuantity >= mult;
				if (condFulfilled) {
					// checkQuantityRange has already required minQuantity to be a multiple here,
					// so the floor is exact. The accepted amount counts the packages in the full
					// multiples: 6 packages with multiplicity 3 accept 6 × amount.
					int quantity = (int) (Math.floor(0.0f + minQuantity / mult) * mult);
					for (ItemHolder itemHolder : condition.getItemList()) {
						itemHolder.setAcceptedAmount(quantity * itemHolder.getAmount());
					}
				}
			} else {
				for (ItemHolder itemHolder : condition.getItemList()) {
					itemHolder.setAcceptedAmount(minQuantity * itemHolder.getAmount());
				}
			}
		}
		return getValidationResult(result, condition, condFulfilled, INACTIVE_REASON_PACKAGE_QUANTITY);
	}

	/**
	 * Sprawdzenie warunku dla promocji pakietowej (wartościowej).
	 *
	 * @param result
	 * @param promotion
	 * @param variant
	 * @param condition
	 * @param items
	 */
	private boolean validatePackageValue(ValidationResult result, PromotionHeader promotion, PromotionVariant variant,
			PromotionCondition condition, Map<String, PromotionItem> items, Order order) {
		double packageValue = 0;
		int minQuantity = Integer.MAX_VALUE;
		boolean validatePackage = true;
		for (ItemHolder itemHolder : condition.getItemList()) {
			PromotionItem item = items.get(itemHolder.getItemGuid());
			if (item != null) {
				packageValue += item.getPrice() * itemHolder.getAmount();
				int packageNum = item.getOrderAmount() / itemHolder.getAmount();

				if (packageNum < minQuantity) {
					minQuantity = packageNum;
				}
				validatePackage = validatePackage && packageNum != 0;
			} else {
				validatePackage = false;
			}
		}

		// obliczamy minimalną ilość pakietów
		int requiredQuantity = (int) Math.ceil(condition.getMoneyValueFrom() / packageValue);

		boolean condFufilled = validatePackage && minQuantity >= requiredQuantity;
		if (condFufilled) {
			if (condition.isMultiplicity()) {
				double mult = condition.getMultiplicity();
				// Here the package count must be an exact multiple, so quantity always equals
				// minQuantity.
				condFufilled = minQuantity >= mult && minQuantity % mult == 0;
				if (condFufilled) {
					int quantity = minQuantity - (int) (minQuantity % mult);
					for (ItemHolder itemHolder : condition.getItemList()) {
						itemHolder.setAcceptedAmount(quantity * itemHolder.getAmount());
					}
				}
			} else {
				for (ItemHolder itemHolder : condition.getItemList()) {
					itemHolder.setAcceptedAmount(minQuantity * itemHolder.getAmount());
				}
			}
		}

		return getValidationResult(result, condition, condFufilled, INACTIVE_REASON_PACKAGE_VALUE);
	}

	/**
	 * Sprawdzenie warunku dla promocji procentowej.
	 *
	 * @param result
	 * @param promotion
	 * @param variant
	 * @param condition
	 * @param items
	 */
	private boolean validatePercentValue(ValidationResult result, PromotionHeader promotion, PromotionVariant variant,
			PromotionCondition condition, Map<String, PromotionItem> items, Order order) {
		boolean condFulfilled = false;
		double promotionValue = 0;
		double orderValue = 0;
		ItemHolder lastHolder = null;
		int quantity = 0;
		for (ItemHolder itemHolder : condition.getItemList()) {
			PromotionItem item = items.get(itemHolder.getItemGuid());
			if (item != null) {
				// wartość promocji
				promotionValue += item.getPrice() * item.getQuantity();
				quantity = item.getQuantity();
				lastHolder = itemHolder;
			}
		}
		for (PromotionItem item : items.values()) {
			// wartość zamówienia
			orderValue += item.getValue();
		}

		// value is the listed items' share of the whole order in percent. For example, 250 out of
		// 1000 gives 25. An order value of 0 yields Infinity or NaN. The chain multiplier is not
		// applied.
		double value = promotionValue * 100 / orderValue;
		double from = condition.getDecimalValueFrom();
		double to = condition.getDecimalValueTo();

		// A negative bound disables that side. A bound of 0 is a real limit.
		condFulfilled = (from < 0.0f || value >= from) && (to < 0.0f || value <= to);
		if (condFulfilled) {
			// Only the last listed item found in the order gets an accepted amount, and only if it
			// has none of 1 or more yet.
			if (lastHolder != null && lastHolder.getAcceptedAmount() < 1) {
				lastHolder.setAcceptedAmount(quantity);
			}
		}
		return getValidationResult(result, condition, condFulfilled, INACTIVE_REASON_REALIZATION_PERCENT);
	}

	/**
	 * Weryfikacja czy warunek promocji podrzędnej jest spełniony. Najpierw należy zwalidować, czy warunki promocji podrzędnej są spełnione, a potem
	 * zwrócić wynik walidacji warunku promocji nadrzędnej.
	 *
	 * @param validatorResult
	 * @param result
	 * @param condition
	 * @param promotion
	 * @param items
	 * @param order
	 */
	private boolean validateVariant(PromotionValidationResult validatorResult, ValidationResult result, PromotionCondition condition,
			PromotionHeader promotion, Map<String, PromotionItem> items, Order order) {
		PromotionVariantValidator validator = new PromotionVariantValidator();
		String variantGuid = condition.getRealizedVariantGuid();
		boolean condFulfilled = false;
		// A variant result already stored in validatorResult is reused instead of validating
		// again. If the guid matches no variant, the condition counts as not fulfilled before
		// negation.
		ValidationResult variantResult = validatorResult.getVariantResult(variantGuid);
		if (variantResult != null) {
			// wynik dla wersji promocji był już wyznaczony
			condFulfilled = variantResult.isSuccess();
		} else {
			for (PromotionVariant variant : promotion.getPromotionVariantList()) {
				if (variantGuid.equals(variant.getGuid())) {
					// dokonanie walidacji wersji promocji podrzędnej
					variantResult = validator.validate(validatorResult, promotion, variant, items, order);
					condFulfilled = variantResult.isSuccess();
				}
			}
		}
		return getValidationResult(result, condition, condFulfilled, INACTIVE_REASON_VARIANT);
	}

	/**
	 * Weryfikacja zamówionej ilości elementu/grupy elementów; wykorzystuje tę samą walidację, która jest dla elementów promocji.
	 *
	 * @param result
	 * @param promotion
	 * @param variant
	 * @param condition
	 * @param items
	 * @param order
	 */
	private boolean validateItemQuantity(ValidationResult result, PromotionHeader promotion, PromotionVariant variant,
			PromotionCondition condition, Map<String, PromotionItem> items, Order order) {
		// The inner call records its own outcome, with negation and reason 201. Result is then set
		// again without negation, so negation is applied once and a failure ends as 206.
		boolean itemSuccess = validateItemGroupQuantity(result, promotion, variant, condition, items, order);
		return getValidationResult(result, itemSuccess, INACTIVE_REASON_ITEM_QUANTITY);
	}

	/**
	 * Weryfikacja zamówionej wartości elementu/grupy elementów; wykorzystuje tę samą walidację, która jest dla elementów promocji.
	 *
	 * @param result
	 * @param promotion
	 * @param variant
	 * @param condition
	 * @param items
	 * @param order
	 */
	private boolean validateItemValue(ValidationResult result, PromotionHeader promotion, PromotionVariant variant, PromotionCondition condition,
			Map<String, PromotionItem> items, Order order) {
		// As in validateItemQuantity, negation is applied once, inside the inner call, and a
		// failure is set again as 207.
		boolean itemSuccess = validateItemGroupValue(result, promotion, variant, condition, items, order);
		return getValidationResult(result, itemSuccess, INACTIVE_REASON_ITEM_VALUE);
	}

	/**
	 * Weryfikacja czy warunek sterownika promocji został spełniony.
	 *
	 * @param result
	 * @param promotion
	 * @param variant
	 * @param condition
	 * @param items
	 * @param order
	 */
	private boolean validateDriver(ValidationResult result, PromotionHeader promotion, PromotionVariant variant, PromotionCondition condition,
			Map<String, PromotionItem> items, Order order) {
		boolean condFulfilled = true;
		// sprawdzenie czy guid towaru lub grupy sterownika nie jest pusty
		if (TextUtils.isEmpty(condition.getItemGuid()) && TextUtils.isEmpty(condition.getGroupGuid())) {
			// When both guids are empty, this fails with 208 and the negation flag is ignored.
			return result.setFailed(INACTIVE_REASON_DRIVER).isSuccess();
		}
		// buduję hasha z pozycji towarów, które są sterownikami, żeby szybciej dostep miec
		HashMap<String, ItemHolder> driverMap = new HashMap<>();
		// Holders are keyed by item guid, so a duplicate guid keeps only the last holder. Driver
		// items are excluded from the base sum below.
		for (ItemHolder holder : condition.getDriverItemList()) {
			String itemGuid = holder.getItemGuid();
			driverMap.put(itemGuid, holder);
		}

		// ustawiam znacznik czy liczę wartość zamówioną, czy wartosc jaka jest w promocji
		boolean onOrder = condition.getPromotionConditionTypeCode().equals("prommaindriver");

		double factor = condition.getValueDriverCorrectionFactor();
		double from = condition.getMoneyValueFrom();
		double to = condition.getMoneyValueTo();

		// This range is half-open, unlike checkValueRange, and it is not scaled by the chain
		// multiplier.
		to = to <= 0 ? Double.MAX_VALUE : to;
		// A factor of -1 means no correction: the plain sum of all listed items must lie in [from,
		// to). Otherwise the non-driver base must lie in that range, and the driver sum may not
		// exceed base × factor. For example, base 1000 and factor 0.2 allow drivers up to 200.
		if (factor == -1.0f) {
			// sprawdzenie czy nie ma zdefiniowanej korekty dla indykatora sterownika. Jeśli korekta == -1, to wtedy wartość sterownika ustawiana jest
			// jako bezpośrednia wartość sterownika
			double value = 0.0;
			for (ItemHolder itemHolder : condition.getItemList()) {
				PromotionItem item = items.get(itemHolder.getItemGuid());
				if (item != null) {
					value += item.getValue();
					if (onOrder) {
						value += item.getValueOnOrder();
					}
				}
			}
			condFulfilled = value >= from && value < to;

		} else {
			// pobranie wartości podstawowej (bez pozycji sterownika)
			double baseValue = 0;
			for (ItemHolder itemHolder : condition.getItemList()) {
				String itemGuid = itemHolder.getItemGuid();
				if (!driverMap.containsKey(itemGuid)) {
					PromotionItem item = items.get(itemHolder.getItemGuid());
					if (item != null) {
						baseValue += item.getValue();
						if (onOrder) {
							baseValue += item.getValueOnOrder();
						}
					}
				}
			}
			condFulfilled = baseValue >= from && baseValue < to;
			if (condFulfilled) {
				// iteracja po sterownikach
				double limitValue = baseValue * factor;
				// suma wartości sterownika
				double driverValue = 0;
				for (ItemHolder holder : condition.getDriverItemList()) {
					PromotionItem item = items.get(holder.getItemGuid());
					if (item != null) {
						// The driver sum always uses getValue only, even when onOrder adds
						// order-side value to the base.
						driverValue += item.getValue();
					}
				}

				condFulfilled = driverValue <= limitValue;
			}
		}
		return getValidationResult(result, condition, condFulfilled, INACTIVE_REASON_DRIVER);
	}

	/**
	 * Weryfikacja czy warunek sterownika głównego promocji został spełniony.
	 *
	 * @param result
	 * @param promotion
	 * @param variant
	 * @param condition
	 * @param items
	 * @param order
	 */
	private boolean validatePromMainDriver(ValidationResult result, PromotionHeader promotion, PromotionVariant variant, PromotionCondition condition,
			Map<String, PromotionItem> items, Order order) {
		ValidationResult driverResult = new ValidationResult();
		// A separate result keeps reason 208 out of result. The condition's negation is applied
		// once, inside validateDriver, and a failure is recorded only as 209.
		boolean driverSuccess = validateDriver(driverResult, promotion, variant, condition, items, order);
		return getValidationResult(result, driverSuccess, INACTIVE_REASON_DRIVER_MAIN);
	}

	/**
	 * Metoda sprawdza czy zamówiona ilość jest zgodna z:
	 * - przedziałem promocji,
	 * - precyzją promocji
	 *
	 * @param result
	 * @param promotion
	 * @param variant
	 * @param condition
	 * @param items
	 * @param order
	 */
	private boolean validateDriverGroupQuantity(ValidationResult result, PromotionHeader promotion, PromotionVariant variant,
			PromotionCondition condition, Map<String, PromotionItem> items, Order order) {
		int quantity = 0;
		boolean ok = true;
		for (ItemHolder itemHolder : condition.getItemList()) {
			PromotionItem item = items.get(itemHolder.getItemGuid());
			int q = item != null ? item.getQuantity() : 0;
			quantity += q;
			// ok fails as soon as any listed item is not ordered.
			ok = ok && q > 0;
			// Each holder gets its own quantity. Quantities 2 and 3 give accepted amounts 2 and 3.
			itemHolder.setAcceptedAmount(q);
		}
		boolean condFulfilled = checkQuantityRange(quantity, condition);
		if (condFulfilled && condition.isRequired()) {
			condFulfilled = ok;
		}

		return getValidationResult(result, condition, condFulfilled, INACTIVE_REASON_DRIVER_GROUP_QUANTITY);
	}

	/**
	 * Metoda sprawdza czy zamówiona wartość mieści się w przedziale promocji.
	 *
	 * @param result
	 * @param promotion
	 * @param variant
	 * @param condition
	 * @param items
	 * @param order
	 */
	private boolean validateDriverGroupValue(ValidationResult result, PromotionHeader promotion, PromotionVariant variant,
			PromotionCondition condition, Map<String, PromotionItem> items, Order order) {
		double value = 0;
		boolean ok = true;
		for (ItemHolder itemHolder : condition.getItemList()) {
			PromotionItem item = items.get(itemHolder.getItemGuid());
			value += item != null ? item.getValue() : 0;
			// For the required variant, every listed item must be present with a quantity above 0.
			ok = ok && item != null && item.getQuantity() > 0;
		}
		double from = condition.getMoneyValueFrom();
		double to = condition.getMoneyValueTo();
		// Scaling an upper bound of 0 keeps it 0, which checkValueRange reads as no upper limit.
		from = from * chainOrderMultiplier;
		to = to * chainOrderMultiplier;
		boolean condFulfilled = checkValueRange(value, from, to);
		if (condFulfilled && condition.isRequired()) {
			condFulfilled = ok;
		}
		return getValidationResult(result, condition, condFulfilled, INACTIVE_REASON_DRIVER_GROUP_VALUE);
	}

	/**
	 * Sprawdzenie warunku dla pozycji sterownika
	 *
	 * @param result
	 * @param promotion
	 * @param variant
	 * @param condition
	 * @param items
	 */
	private boolean validateDriverItemQuantity(ValidationResult result, PromotionHeader promotion, PromotionVariant variant,
			PromotionCondition condition, Map<String, PromotionItem> items, Order order) {
		// Negation is applied inside the group check.
		boolean driverSuccess = validateDriverGroupQuantity(result, promotion, variant, condition, items, order);
		return getValidationResult(result, driverSuccess, INACTIVE_REASON_DRIVER_ITEM_QUANTITY);
	}

	/**
	 * Sprawdzenie warunku dla pozycji sterownika
	 *
	 * @param result
	 * @param promotion
	 * @param variant
	 * @param condition
	 * @param items
	 */
	private boolean validateDriverItemValue(ValidationResult result, PromotionHeader promotion, PromotionVariant variant,
			PromotionCondition condition, Map<String, PromotionItem> items, Order order) {
		boolean driverSuccess = validateDriverGroupValue(result, promotion, variant, condition, items, order);
		return getValidationResult(result, driverSuccess, INACTIVE_REASON_DRIVER_ITEM_VALUE);
	}

	/**
	 * Sprawdzenie warunku dla już istniejącej pozycji innej promocji.
	 *
	 * @param result
	 * @param promotion
	 * @param variant
	 * @param condition
	 * @param items
	 * @param order
	 */
	private boolean validateDirectProm(ValidationResult result, PromotionHeader promotion, PromotionVariant variant, PromotionCondition condition,
			Map<String, PromotionItem> items, Order order) {
		condition.isMultiplicity();
		// warunek jest zawsze uznawany za spełniony
		return result.setSuccess().isSuccess();
	}

	/**
	 * Weryfiakcja czy zamówiona ilość zgadza sie ze współczynnikiem korekty sterownika.
	 *
	 * @param result
	 * @param condition
	 * @param items
	 */
	private boolean validatePromDriverAmount(ValidationResult result, PromotionHeader promotion, PromotionVariant variant,
			PromotionCondition condition, Map<String, PromotionItem> items, Order order) {
		boolean condFulfilled = true;
		// sprawdzenie czy guid towaru lub grupy sterownika nie jest pusty
		if (TextUtils.isEmpty(condition.getItemGuid()) && TextUtils.isEmpty(condition.getGroupGuid())) {
			// When both guids are empty, this fails with 215 and the negation flag is ignored.
			return result.setFailed(INACTIVE_REASON_DRIVER_AMOUNT).isSuccess();
		}
		// buduję hasha z pozycji towarów, które są sterownikami, żeby szybciej dostep miec
		HashMap<String, ItemHolder> driverMap = new HashMap<>();
		for (ItemHolder holder : condition.getDriverItemList()) {
			String itemGuid = holder.getItemGuid();
			driverMap.put(itemGuid, holder);
		}

		double factor = condition.getValueDriverCorrectionFactor();
		double from = condition.getDecimalValueFrom();
		double to = condition.getDecimalValueTo();

		to = to <= 0 ? Double.MAX_VALUE : to;
		// This is the same scheme as validateDriver, but it is counted in order amounts and uses
		// the decimal bounds. For example, base 40 and factor 0.5 allow up to 20 driver units.
		if (factor == -1.0f) {
			// sprawdzenie czy nie ma zdefiniowanej korekty dla indykatora sterownika. Jeśli korekta == -1, to wtedy wartość sterownika ustawiana jest
			// jako bezpośrednia wartość sterownika
			double value = 0.0;
			for (ItemHolder itemHolder : condition.getItemList()) {
				PromotionItem item = items.get(itemHolder.getItemGuid());
				if (item != null) {
					value += item.getOrderAmount();
				}
			}
			condFulfilled = value >= from && value < to;
		} else {
			// pobranie wartości podstawowej (bez pozycji sterownika)
			double baseValue = 0;
			for (ItemHolder itemHolder : condition.getItemList()) {
				String itemGuid = itemHolder.getItemGuid();
				if (!driverMap.containsKey(itemGuid)) {
					PromotionItem item = items.get(itemHolder.getItemGuid());
					if (item != null) {
						baseValue += item.getOrderAmount();
					}
				}
			}
			condFulfilled = baseValue >= from && baseValue < to;
			if (condFulfilled) {
				// iteracja po sterownikach
				double limitValue = baseValue * factor;
				// suma ilości sterownika
				double driverValue = 0;
				for (ItemHolder holder : condition.getDriverItemList()) {
					PromotionItem item = items.get(holder.getItemGuid());
					if (item != null) {
						driverValue += item.getOrderAmount();
					}
				}

				condFulfilled = driverValue <= limitValue;
			}
		}
		return getValidationResult(result, condition, condFulfilled, INACTIVE_REASON_DRIVER_AMOUNT);
	}
}

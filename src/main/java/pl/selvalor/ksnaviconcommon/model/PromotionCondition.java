/*
 * Holds one promotion condition record and turns it into a readable Polish description. Most
 * members are plain properties. Only some of them matter for a given condition, and
 * promotionConditionTypeCode decides which, by matching one of the CONDITION_TYPE_ constants.
 * toString branches on that code and looks up the referenced groups, items, customers, dictionary
 * entries, user information, variants and actions through newly created DAO objects. It then
 * formats quantities, money and percentages into the text. So every GUID field a branch reads must
 * be set before toString is called, and each call repeats its lookups.
 */
package pl.selvalor.ksnaviconcommon.model;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

import pl.selvalor.ksnaviconcommon.dao.CustomerDAO;
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO;
import pl.selvalor.ksnaviconcommon.dao.GroupDAO;
import pl.selvalor.ksnaviconcommon.dao.ItemDAO;
import pl.selvalor.ksnaviconcommon.dao.PromotionActionDAO;
import pl.selvalor.ksnaviconcommon.dao.PromotionVariantDAO;
import pl.selvalor.ksnaviconcommon.dao.UserInformationDAO;
import pl.selvalor.ksnaviconcommon.object.ItemHolder;

/**
 * getGuid comes from NVCObjectBase; toString uses that GUID as the key for finding the promotion
 * action tied to this condition.
 */
public class PromotionCondition extends NVCObjectBase {
	
	/**
	 * The type codes that toString compares with promotionConditionTypeCode. Matching goes through
	 * String.equals, so it is exact and case-sensitive, and these values must stay spelled as they
	 * are.
	 */
	public static final String CONDITION_TYPE_STANDARD = "standard";
	public static final String CONDITION_TYPE_PERCENTVALUE = "percentvalue";
	public static final String CONDITION_TYPE_CUSTOMER = "customer";
	public static final String CONDITION_TYPE_CUSTOMERGROUP = "customergroup";
	public static final String CONDITION_TYPE_CUSTOMERCATEGORY = "customercategory";
	public static final String CONDITION_TYPE_SUPPLIER = "supplier";
	public static final String CONDITION_TYPE_SUPPLIERGROUP = "suppliergroup";
	public static final String CONDITION_TYPE_VARIANT = "variant";
	public static final String CONDITION_TYPE_CHAINPOS = "chainpos";
	public static final String CONDITION_TYPE_ITEMGROUPQANTITY = "itemgroupqantity";
	public static final String CONDITION_TYPE_GROUPITEMVALUE = "groupitemvalue";
	public static final String CONDITION_TYPE_ITEMQUANTITY = "itemquantity";
	public static final String CONDITION_TYPE_ITEMVALUE = "itemvalue";
	public static final String CONDITION_TYPE_PACKAGEQANTITY = "packageqantity";
	public static final String CONDITION_TYPE_PACKAGEVALUE = "packagevalue";
	public static final String CONDITION_TYPE_PROMDRIVER = "promdriver";
	public static final String CONDITION_TYPE_PROMDRIVERAMOUNT = "promdriveramount";
	public static final String CONDITION_TYPE_PROMMAINDRIVER = "prommaindriver";
	public static final String CONDITION_TYPE_DRIVERGROUPVALUE = "drivergroupvalue";
	public static final String CONDITION_TYPE_DRIVERGROUPQUANTITY = "drivergroupquantity";
	public static final String CONDITION_TYPE_DRIVERITEMVALUE = "driveritemvalue";
	public static final String CONDITION_TYPE_DRIVERITEMQUANTITY = "driveritemquantity";
	public static final String CONDITION_TYPE_DIRECTPROM = "directprom";
	public static final String CONDITION_TYPE_SELECTEDDAYS = "selecteddays";
	public static final String CONDITION_TYPE_POSITION = "position";
	
	/**
	 * Most of these fields are read only by the toString branches that need them; a field left
	 * unset in a branch that reads it gives null or zero.
	 */
	private String actionTypeGuid;
	private String positionGuid;
	private String promotionConditionTypeGuid;
	private String promotionVariantGuid;
	private String promotionConditionTypeCode;
	private String realizedVariantGuid;
	private Date dateFrom;
	private Date dateTo;
	/**
	 * Lower and upper bounds for quantity and percent conditions; toString treats a value of zero
	 * or below as no bound and leaves it out.
	 */
	private double decimalValueFrom;
	private double decimalValueTo;
	/**
	 * Money bounds for the value conditions, printed with the default-locale currency format, and
	 * left out when zero or below.
	 */
	private double moneyValueFrom;
	private double moneyValueTo;
	private double multiplicity;
	private int skuQuantityFrom;
	private int skuQuantityTo;
	/**
	 * Weekday flags read only by the selecteddays branch, which lists the set days in
	 * Monday-to-Sunday order.
	 */
	private boolean isFriday;
	private boolean isIndividualDiscount;
	private boolean isMonday;
	private boolean isMultiplicity;
	private boolean isNegation;
	private boolean isRequired;
	private boolean isSaturday;
	private boolean isSunday;
	private boolean isThursday;
	private boolean isTuesday;
	private boolean isWednesday;
	/**
	 * Target references. Group and item GUIDs are also checked for null in the driver and percent
	 * branches, to choose what gets named.
	 */
	private String customerCategoryGuid;
	private String customerGuid;
	private String groupGuid;
	private String itemGuid;
	private String groupPositionGuid;
	/**
	 * Driver basket references. When both are set, the group is named and the item is ignored.
	 */
	private String driverItemGuid;
	private String driverGroupGuid;
	/**
	 * Printed in the driver branches with up to two fraction digits.
	 */
	private double valueDriverCorrectionFactor;
	private String categoryStandardHeaderValue;

	/**
	 * Both lists start empty, so their getters return a non-null list unless a setter has put null
	 * in.
	 */
	private ArrayList<ItemHolder> itemList = new ArrayList<>();
	private ArrayList<ItemHolder> driverItemList = new ArrayList<>();
	
	public String getActionTypeGuid() {
		return actionTypeGuid;
	}

	public void setActionTypeGuid(String actionTypeGuid) {
		this.actionTypeGuid = actionTypeGuid;
	}

	public String getCustomerCategoryGuid() {
		return customerCategoryGuid;
	}

	public void setCustomerCategoryGuid(String customerCategoryGuid) {
		this.customerCategoryGuid = customerCategoryGuid;
	}

	public String getCustomerGuid() {
		return customerGuid;
	}

	public void setCustomerGuid(String customerGuid) {
		this.customerGuid = customerGuid;
	}


	public String getDriverGroupGuid() {
		return driverGroupGuid;
	}



	public void setDriverGroupGuid(String driverGroupGuid) {
		this.driverGroupGuid = driverGroupGuid;
	}



	public String getDriverItemGuid() {
		return driverItemGuid;
	}



	public void setDriverItemGuid(String driverItemGuid) {
		this.driverItemGuid = driverItemGuid;
	}



	public String getGroupGuid() {
		return groupGuid;
	}

	public void setGroupGuid(String groupGuid) {
		this.groupGuid = groupGuid;
	}

	public String getGroupPositionGuid() {
		return groupPositionGuid;
	}

	public void setGroupPositionGuid(String groupPositionGuid) {
		this.groupPositionGuid = groupPositionGuid;
	}

	public String getItemGuid() {
		return itemGuid;
	}

	public void setItemGuid(String itemGuid) {
		this.itemGuid = itemGuid;
	}

	public String getPositionGuid() {
		return positionGuid;
	}

	public void setPositionGuid(String positionGuid) {
		this.positionGuid = positionGuid;
	}

	public String getPromotionConditionTypeGuid() {
		return promotionConditionTypeGuid;
	}

	public void setPromotionConditionTypeGuid(String promotionConditionTypeGuid) {
		this.promotionConditionTypeGuid = promotionConditionTypeGuid;
	}
	
	public String getPromotionConditionTypeCode() {
		return promotionConditionTypeCode;
	}

	public void setPromotionConditionTypeCode(String promotionConditionTypeCode) {
		this.promotionConditionTypeCode = promotionConditionTypeCode;
	}

	public String getPromotionVariantGuid() {
		return promotionVariantGuid;
	}

	public void setPromotionVariantGuid(String promotionVariantGuid) {
		this.promotionVariantGuid = promotionVariantGuid;
	}
	
	public String getRealizedVariantGuid() {
		return realizedVariantGuid;
	}

	public void setRealizedVariantGuid(String realizedVariantGuid) {
		this.realizedVariantGuid = realizedVariantGuid;
	}

	public Date getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}

	public Date getDateTo() {
		return dateTo;
	}

	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}

	public double getDecimalValueFrom() {
		return decimalValueFrom;
	}

	public void setDecimalValueFrom(double decimalValueFrom) {
		this.decimalValueFrom = decimalValueFrom;
	}
	
	public double getDecimalValueTo() {
		return decimalValueTo;
	}

	public void setDecimalValueTo(double decimalValueTo) {
		this.decimalValueTo = decimalValueTo;
	}

	public double getMoneyValueFrom() {
		return moneyValueFrom;
	}
	
	public void setMoneyValueFrom(double moneyValueFrom) {
		this.moneyValueFrom = moneyValueFrom;
	}
	
	public double getMoneyValueTo() {
		return moneyValueTo;
	}
	
	public void setMoneyValueTo(double moneyValueTo) {
		this.moneyValueTo = moneyValueTo;
	}
	
	public double getMultiplicity() {
		return multiplicity;
	}
	
	public void setMultiplicity(double multiplicity) {
		this.multiplicity = multiplicity;
	}
	
	public double getValueDriverCorrectionFactor() {
		return valueDriverCorrectionFactor;
	}

	public void setValueDriverCorrectionFactor(double valueDriverCorrectionFactor) {
		this.valueDriverCorrectionFactor = valueDriverCorrectionFactor;
	}
	
	public int getSkuQuantityFrom() {
		return skuQuantityFrom;
	}
	
	public void setSkuQuantityFrom(int skuQuantityFrom) {
		this.skuQuantityFrom = skuQuantityFrom;
	}
	
	public int getSkuQuantityTo() {
		return skuQuantityTo;
	}
	
	public void setSkuQuantityTo(int skuQuantityTo) {
		this.skuQuantityTo = skuQuantityTo;
	}
	
	public boolean isFriday() {
		return isFriday;
	}
	
	public void setFriday(boolean isFriday) {
		this.isFriday = isFriday;
	}
	
	public boolean isIndividualDiscount() {
		return isIndividualDiscount;
	}
	
	public void setIndividualDiscount(boolean isIndividualDiscount) {
		this.isIndividualDiscount = isIndividualDiscount;
	}
	
	public boolean isMonday() {
		return isMonday;
	}
	
	public void setMonday(boolean isMonday) {
		this.isMonday = isMonday;
	}
	
	/**
	 * The boolean getter is named isMultiplicity, while the numeric value is read through
	 * getMultiplicity.
	 */
	public boolean isMultiplicity() {
		return isMultiplicity;
	}
	
	/**
	 * Overloads setMultiplicity(double) only by parameter type, so setMultiplicity(2.0) writes the
	 * number and setMultiplicity(true) writes the flag.
	 */
	public void setMultiplicity(boolean isMultiplicity) {
		this.isMultiplicity = isMultiplicity;
	}
	
	public boolean isNegation() {
		return isNegation;
	}
	
	public void setNegation(boolean isNegation) {
		this.isNegation = isNegation;
	}
	
	public boolean isRequired() {
		return isRequired;
	}
	
	public void setRequired(boolean isRequired) {
		this.isRequired = isRequired;
	}
	
	public boolean isSaturday() {
		return isSaturday;
	}
	
	public void setSaturday(boolean isSaturday) {
		this.isSaturday = isSaturday;
	}
	
	public boolean isSunday() {
		return isSunday;
	}
	
	public void setSunday(boolean isSunday) {
		this.isSunday = isSunday;
	}
	
	public boolean isThursday() {
		return isThursday;
	}
	
	public void setThursday(boolean isThursday) {
		this.isThursday = isThursday;
	}
	
	public boolean isTuesday() {
		return isTuesday;
	}
	
	public void setTuesday(boolean isTuesday) {
		this.isTuesday = isTuesday;
	}
	
	public boolean isWednesday() {
		return isWednesday;
	}
	
	public void setWednesday(boolean isWednesday) {
		this.isWednesday = isWednesday;
	}

	public String getCategoryStandardHeaderValue() {
		return categoryStandardHeaderValue;
	}

	public void setCategoryStandardHeaderValue(String categoryStandardHeaderValue) {
		this.categoryStandardHeaderValue = categoryStandardHeaderValue;
	}

	/**
	 * Returns the held list itself rather than a copy, so a caller that changes it changes this
	 * condition.
	 */
	public ArrayList<ItemHolder> getItemList() {
		return itemList;
	}

	public void setItemList(ArrayList<ItemHolder> itemList) {
		this.itemList = itemList;
	}

	public ArrayList<ItemHolder> getDriverItemList() {
		return driverItemList;
	}

	/**
	 * Replaces the held reference; the list passed in is shared from then on, not copied.
	 */
	public void setDriverItemList(ArrayList<ItemHolder> driverItemList) {
		this.driverItemList = driverItemList;
	}
	
	/**
	 * Builds the description by choosing exactly one branch on the type code. The type code must
	 * not be null, because equals is called on it. Several branches also use DAO results without a
	 * null check, so the referenced records must exist there.
	 */
	@Override
	public String toString() {
		String retVal = "";
		
		
		// The pattern "#" prints no fraction digits, and DecimalFormat rounds half-even, so 2.5
		// gives "2" and 3.5 gives "4".
		DecimalFormat wholeNumberFormat = new DecimalFormat("#"); 
		// Prints up to two fraction digits and drops trailing zeros: 1.0 gives "1", 1.5 gives
		// "1.5".
		DecimalFormat twoDecimalsFormat = new DecimalFormat("#.##"); 
		// The currency symbol and separators follow the JVM default locale, so the same amount can
		// read differently on different machines.
		NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
		
		if(promotionConditionTypeCode.equals(CONDITION_TYPE_PACKAGEQANTITY)) {
			// The group result is used without a null check, so this branch needs the referenced
			// group to exist; later branches print "brak" instead.
			retVal = "Zakup towarów z pakietu "+ new GroupDAO().getGroupByGuid(groupGuid).getName();
			retVal += " w ilości";
			// A bound is added only when it is positive. With from 5 and to 0 the text ends " w
			// ilości od 5"; with both at zero it ends at " w ilości".
			if(decimalValueFrom > 0) {
				retVal += " od "+ wholeNumberFormat.format(decimalValueFrom);
			}
			if(decimalValueTo > 0) {
				retVal += " do "+ wholeNumberFormat.format(decimalValueTo);
			}
		} else if(promotionConditionTypeCode.equals(CONDITION_TYPE_PACKAGEVALUE)) {
			// Same layout as the package quantity branch, but it uses the money bounds and the
			// currency format.
			retVal = "Zakup towarów z pakietu "+ new GroupDAO().getGroupByGuid(groupGuid).getName();
			retVal += " za wartość";
			if(moneyValueFrom > 0) {
				retVal += " od "+ currencyFormat.format(moneyValueFrom);
			}
			if(moneyValueTo > 0) {
				retVal += " do "+ currencyFormat.format(moneyValueTo);
			}
		} else if(promotionConditionTypeCode.equals(CONDITION_TYPE_ITEMGROUPQANTITY)) {
			// Item-group variant of the two package branches; the output differs only in the
			// wording before the group name.
			retVal = "Zakup towarów z grupy "+ new GroupDAO().getGroupByGuid(groupGuid).getName();
			retVal += " w ilości";
			if(decimalValueFrom > 0) {
				retVal += " od "+ wholeNumberFormat.format(decimalValueFrom);
			}
			if(decimalValueTo > 0) {
				retVal += " do "+ wholeNumberFormat.format(decimalValueTo);
			}
		} else if(promotionConditionTypeCode.equals(CONDITION_TYPE_GROUPITEMVALUE)) {
			retVal = "Zakup towarów z grupy "+ new GroupDAO().getGroupByGuid(groupGuid).getName();
			retVal += " za wartość";
			if(moneyValueFrom > 0) {
				retVal += " od "+ currencyFormat.format(moneyValueFrom);
			}
			if(moneyValueTo > 0) {
				retVal += " do "+ currencyFormat.format(moneyValueTo);
			}
		} else if(promotionConditionTypeCode.equals(CONDITION_TYPE_ITEMQUANTITY)) {
			// The item must exist and have a non-null second name. The second name goes after a
			// comma only when it is not empty, so names "A" and "" give "Zakup towaru A".
			Item item = new ItemDAO().getItemByGuid(getItemGuid());
			retVal = "Zakup towaru "+ item.productFirstName();
			if(item.productSecondName().length() > 0) {
				retVal += ", "+ item.productSecondName();
			}
			retVal += " w ilości";
			if(decimalValueFrom > 0) {
				retVal += " od "+ wholeNumberFormat.format(decimalValueFrom);
			}
			if(decimalValueTo > 0) {
				retVal += " do "+ wholeNumberFormat.format(decimalValueTo);
			}
		} else if(promotionConditionTypeCode.equals(CONDITION_TYPE_ITEMVALUE)) {
			Item item = new ItemDAO().getItemByGuid(getItemGuid());
			retVal = "Zakup towaru "+ item.productFirstName();
			if(item.productSecondName().length() > 0) {
				retVal += ", "+ item.productSecondName();
			}
			retVal += " za wartość";
			if(moneyValueFrom > 0) {
				retVal += " od "+ currencyFormat.format(moneyValueFrom);
			}
			if(moneyValueTo > 0) {
				retVal += " do "+ currencyFormat.format(moneyValueTo);
			}
		} else if(promotionConditionTypeCode.equals(CONDITION_TYPE_SELECTEDDAYS)) {
			
			// The abbreviation of the condition's dictionary entry, followed by a colon, starts
			// the text; that entry must exist.
			DictionaryData dictionaryData = new DictionaryDataDAO().getDictionaryDataByGuid(this.getPromotionConditionTypeGuid());
			retVal = dictionaryData.getDictionaryEntryAbbreviation()+":";
			
			// separators depend only on the days listed so far, not on the prefix
			String weekDays = "";
			// Monday comes first in the order, so it never needs a comma. Each later day checks
			// whether any day came before it. With Monday and Wednesday set, the text is the
			// abbreviation followed by ": pon., śr."; with no day set, only the abbreviation and
			// colon remain.
			if(isMonday) {
				String weekDay = " pon.";
				weekDays += weekDay;
			}
			if(isTuesday()) {
				String weekDay = (weekDays.length() > 0) ? ", wt." : " wt.";
				weekDays += weekDay;
			}
			if(isWednesday()) {
				String weekDay = (weekDays.length() > 0) ? ", śr." : " śr.";
				weekDays += weekDay;
			}
			if(isThursday()) {
				String weekDay = (weekDays.length() > 0) ? ", czw." : " czw.";
				weekDays += weekDay;
			}
			if(isFriday()) {
				String weekDay = (weekDays.length() > 0) ? ", pt." : " pt.";
				weekDays += weekDay;
			}
			if(isSaturday()) {
				String weekDay = (weekDays.length() > 0) ? ", sob." : " sob.";
				weekDays += weekDay;
			}
			if(isSunday()) {
				String weekDay = (weekDays.length() > 0) ? ", niedz." : " niedz.";
				weekDays += weekDay;
			}
			retVal += weekDays;
			
		}  else if(promotionConditionTypeCode.equals(CONDITION_TYPE_CUSTOMERCATEGORY)) {
			// Null-guarded: a missing category prints "brak" instead of failing.
			DictionaryData dictionaryData = new DictionaryDataDAO().getDictionaryDataByGuid(this.getCustomerCategoryGuid());
			retVal = "Obowiązuje dla kontrahenta z kategorią: "+ ((dictionaryData != null) ? dictionaryData.getDictionaryEntryAbbreviation() : "brak");
		
		} else if(promotionConditionTypeCode.equals(CONDITION_TYPE_CUSTOMER) || promotionConditionTypeCode.equals(CONDITION_TYPE_SUPPLIER)) {
			// Customer and supplier conditions share the customer GUID and the same lookup; only
			// the dictionary abbreviation at the front tells them apart.
			DictionaryData dictionaryData = new DictionaryDataDAO().getDictionaryDataByGuid(this.getPromotionConditionTypeGuid());
			Customer customer = new CustomerDAO().getCustomerByGuid(this.getCustomerGuid());
			retVal = dictionaryData.getDictionaryEntryAbbreviation()+": ";
			retVal += (customer != null) ? customer.getFullName() : "brak";
			// The central id is added in parentheses only when the customer was found and the id
			// is not empty. For example, name N with id 7 gives "N (7)".
			retVal += (customer != null && customer.getCentralId().length() > 0) ? " ("+ customer.getCentralId() +")" : "";
		
		} else if(promotionConditionTypeCode.equals(CONDITION_TYPE_CUSTOMERGROUP) || promotionConditionTypeCode.equals(CONDITION_TYPE_SUPPLIERGROUP)) {
			DictionaryData dictionaryData = new DictionaryDataDAO().getDictionaryDataByGuid(this.getPromotionConditionTypeGuid());
			// Group-based customer and supplier conditions read groupGuid; a missing group prints
			// "brak".
			Group group = new GroupDAO().getGroupByGuid(this.getGroupGuid());
			retVal = dictionaryData.getDictionaryEntryAbbreviation()+": ";
			retVal += (group != null) ? group.getName() : "brak";
		
		} else if(promotionConditionTypeCode.equals(CONDITION_TYPE_POSITION)) {
			// The position is looked up through UserInformation using positionGuid; a missing
			// record prints "brak".
			UserInformation ui = new UserInformationDAO().getUserInformationByGuid(this.getPositionGuid());
			retVal = "Promocja przeznaczona dla użytkownika o stanowisku: "+ ((ui != null) ? ui.getPositionName() : "brak");
		
		} else if(promotionConditionTypeCode.equals(CONDITION_TYPE_VARIANT)) {
			DictionaryData dictionaryData = new DictionaryDataDAO().getDictionaryDataByGuid(this.getPromotionConditionTypeGuid());
			// The variant is named from realizedVariantGuid, not from promotionVariantGuid.
			PromotionVariant promotionVariant = new PromotionVariantDAO().getPromotionVariantByGuid(this.getRealizedVariantGuid());
			retVal = dictionaryData.getDictionaryEntryAbbreviation()+": ";
			retVal += (promotionVariant != null) ? promotionVariant.getName() : "brak";
		
		} else if(promotionConditionTypeCode.equals(CONDITION_TYPE_PROMDRIVER)) {
			DictionaryData dictionaryData = new DictionaryDataDAO().getDictionaryDataByGuid(this.getPromotionConditionTypeGuid());
			
			// The text is built in this order: prefix, driver basket part, correction factor,
			// purchase part, then money bounds. Each part is appended directly after the one
			// before it.
			retVal = "Driver z ograniczeniem wartościowym, ";
			
			// driverGroupGuid is checked before driverItemGuid. When both are null, no basket part
			// is written.
			if(getDriverGroupGuid() != null) {
				Group g = new GroupDAO().getGroupByGuid(this.driverGroupGuid);
				retVal += "grupa "+ (g != null ? g.getName() : "brak") +" wchodzi w skład kosza drivera";
			} else if(getDriverItemGuid() != null) {
				// Driver items come from getFullItemByGuid, and both names are joined with no
				// separator; a missing item prints "brak".
				Item driverItem = new ItemDAO().getFullItemByGuid(this.getDriverItemGuid());
				retVal += "towar  "+ (driverItem != null ? driverItem.productFirstName()+driverItem.productSecondName() : "brak") +" buduje wartość kosza drivera";
			}
			
			// The factor uses the two-decimal format, so 0.5 prints "0.5" and 2.0 prints "2".
			retVal += " współczynnik zakupu drivera "+ twoDecimalsFormat.format(getValueDriverCorrectionFactor());
			
			// The purchase part follows the same order of checks: groupGuid wins over itemGuid,
			// and neither being set adds nothing.
			if(getGroupGuid() != null) {
				Group g = new GroupDAO().getGroupByGuid(this.getGroupGuid());
				retVal += "grupa "+ (g != null ? g.getName() : "brak") +" buduje wartość zakupu drivera";
			} else if(getItemGuid() != null) {
				Item item = new ItemDAO().getFullItemByGuid(this.getItemGuid());
				retVal += "towar  "+ (item != null ? item.productFirstName()+item.productSecondName() : "brak") +" buduje wartość zakupu drivera";
			}
			
			// The label is added whenever either bound is zero or more. With both bounds at zero,
			// the text ends ", wartość" with no numbers; with from 100 and to 0, only " od " and
			// the formatted 100 follow.
			if(getMoneyValueFrom() >= 0 || getMoneyValueTo() >= 0) {
				retVal += ", wartość";
			}
			
			if(getMoneyValueFrom() > 0) {
				retVal += " od "+ currencyFormat.format(getMoneyValueFrom());
			}
			if(getMoneyValueTo() > 0) {
				retVal += " do "+currencyFormat.format(getMoneyValueTo());
			}

			
		} else if(promotionConditionTypeCode.equals(CONDITION_TYPE_PROMDRIVERAMOUNT)) {
			DictionaryData dictionaryData = new DictionaryDataDAO().getDictionaryDataByGuid(this.getPromotionConditionTypeGuid());
			
			// Same layout as the value-limited driver, but it ends with the quantity bounds
			// printed as whole numbers.
			retVal = "Driver z ograniczeniem ilościowym, ";
			
			if(getDriverGroupGuid() != null) {
				Group g = new GroupDAO().getGroupByGuid(this.driverGroupGuid);
				retVal += "grupa "+ (g != null ? g.getName() : "brak") +" wchodzi w skład kosza drivera";
			} else if(getDriverItemGuid() != null) {
				Item driverItem = new ItemDAO().getFullItemByGuid(this.getDriverItemGuid());
				retVal += "towar  "+ (driverItem != null ? driverItem.productFirstName()+driverItem.productSecondName() : "brak") +" buduje wartość kosza drivera";
			}
			
			retVal += " współczynnik zakupu drivera "+ twoDecimalsFormat.format(getValueDriverCorrectionFactor());
			
			if(getGroupGuid() != null) {
				Group g = new GroupDAO().getGroupByGuid(this.getGroupGuid());
				retVal += "grupa "+ (g != null ? g.getName() : "brak") +" buduje wartość zakupu drivera";
			} else if(getItemGuid() != null) {
				Item item = new ItemDAO().getFullItemByGuid(this.getItemGuid());
				retVal += "towar  "+ (item != null ? item.productFirstName()+item.productSecondName() : "brak") +" buduje wartość zakupu drivera";
			}
			
			// Same test as the money label: both bounds at zero still add ", ilość"; with from 3
			// the text reads ", ilość od 3".
			if(getDecimalValueFrom() >= 0 || getDecimalValueTo() >= 0) {
				retVal += ", ilość";
			}
			
			if(getDecimalValueFrom() > 0) {
				retVal += " od "+ wholeNumberFormat.format(getDecimalValueFrom());
			}
			if(getDecimalValueTo() > 0) {
				retVal += " do "+ wholeNumberFormat.format(getDecimalValueTo());
			}

			
		} else if(promotionConditionTypeCode.equals(CONDITION_TYPE_PROMMAINDRIVER)) {
			DictionaryData dictionaryData = new DictionaryDataDAO().getDictionaryDataByGuid(this.getPromotionConditionTypeGuid());
			
			// The main driver repeats the value-limited layout and money bounds; only the prefix
			// text is different.
			retVal = "Driver główny, ";
			
			if(getDriverGroupGuid() != null) {
				Group g = new GroupDAO().getGroupByGuid(this.driverGroupGuid);
				retVal += "grupa "+ (g != null ? g.getName() : "brak") +" wchodzi w skład kosza drivera";
			} else if(getDriverItemGuid() != null) {
				Item driverItem = new ItemDAO().getFullItemByGuid(this.getDriverItemGuid());
				retVal += "towar  "+ (driverItem != null ? driverItem.productFirstName()+driverItem.productSecondName() : "brak") +" buduje wartość kosza drivera";
			}
			
			retVal += " współczynnik zakupu drivera "+ twoDecimalsFormat.format(getValueDriverCorrectionFactor());
			
			if(getGroupGuid() != null) {
				Group g = new GroupDAO().getGroupByGuid(this.getGroupGuid());
				retVal += "grupa "+ (g != null ? g.getName() : "brak") +" buduje wartość zakupu drivera";
			} else if(getItemGuid() != null) {
				Item item = new ItemDAO().getFullItemByGuid(this.getItemGuid());
				retVal += "towar  "+ (item != null ? item.productFirstName()+item.productSecondName() : "brak") +" buduje wartość zakupu drivera";
			}
			
			if(getMoneyValueFrom() >= 0 || getMoneyValueTo() >= 0) {
				retVal += ", wartość";
			}
			
			if(getMoneyValueFrom() > 0) {
				retVal += " od "+ currencyFormat.format(getMoneyValueFrom());
			}
			if(getMoneyValueTo() > 0) {
				retVal += " do "+currencyFormat.format(getMoneyValueTo());
			}

			
		} else if(promotionConditionTypeCode.equals(CONDITION_TYPE_DRIVERGROUPQUANTITY)) {
			// Unlike the package and item-group branches, a missing group here prints "brak"
			// instead of failing.
			Group g = new GroupDAO().getGroupByGuid(this.groupGuid);
			retVal = (g != null) ? "Zakup towarów z grupy "+ g.getName() : "Zakup towarów z grupy "+ "brak";
			retVal += " w ilości";
			
			if(decimalValueFrom > 0) {
				retVal += " od "+ wholeNumberFormat.format(decimalValueFrom);
			}
			if(decimalValueTo > 0) {
				retVal += " do "+ wholeNumberFormat.format(decimalValueTo);
			}
			
			// The action is found by this condition's own GUID. Its default value is printed as a
			// whole-number percent, so 12.5 becomes "12%" under half-even rounding; with no
			// action, no discount text is added.
			PromotionAction pa = new PromotionActionDAO().getPromotionActionByConditionGuid(this.getGuid());
			if(pa != null) {
				retVal += ", rabat "+ wholeNumberFormat.format(pa.getDefaultDecimalValue()) +"%";
			}
			
		} else if(promotionConditionTypeCode.equals(CONDITION_TYPE_DRIVERGROUPVALUE)) {
			// Value counterpart of the driver group quantity branch: it uses the money bounds,
			// then adds the same discount lookup.
			Group g = new GroupDAO().getGroupByGuid(this.groupGuid);
			retVal = (g != null) ? "Zakup towarów z grupy "+ g.getName() : "Zakup towarów z grupy "+ "brak";
			retVal += " za wartość";
			
			if(moneyValueFrom > 0) {
				retVal += " od "+ currencyFormat.format(moneyValueFrom);
			}
			if(moneyValueTo > 0) {
				retVal += " do "+ currencyFormat.format(moneyValueTo);
			}
			
			PromotionAction pa = new PromotionActionDAO().getPromotionActionByConditionGuid(this.getGuid());
			if(pa != null) {
				retVal += ", rabat "+ wholeNumberFormat.format(pa.getDefaultDecimalValue()) +"%";
			}

		} else if(promotionConditionTypeCode.equals(CONDITION_TYPE_DRIVERITEMQUANTITY)) {
			Item item = new ItemDAO().getItemByGuid(this.itemGuid);
			// Unlike the itemquantity branch, the comma and second name are always added, so an
			// empty second name leaves the text ending in ", ".
			retVal = (item != null) ? "Zakup towaru "+ item.productFirstName()+", "+item.productSecondName() : "Zakup towaru "+ "brak";
			retVal += " w ilości";
			
			if(decimalValueFrom > 0) {
				retVal += " od "+ wholeNumberFormat.format(decimalValueFrom);
			}
			if(decimalValueTo > 0) {
				retVal += " do "+ wholeNumberFormat.format(decimalValueTo);
			}
			
			PromotionAction pa = new PromotionActionDAO().getPromotionActionByConditionGuid(this.getGuid());
			if(pa != null) {
				retVal += ", rabat "+ wholeNumberFormat.format(pa.getDefaultDecimalValue()) +"%";
			}

		} else if(promotionConditionTypeCode.equals(CONDITION_TYPE_DRIVERITEMVALUE)) {
			Item item = new ItemDAO().getItemByGuid(this.itemGuid);
			// Value counterpart of the driver item quantity branch, with the same name handling
			// and the same discount suffix.
			retVal = (item != null) ? "Zakup towaru "+ item.productFirstName()+", "+item.productSecondName() : "Zakup towaru "+ "brak";
			retVal += " za wartość";
			
			if(moneyValueFrom > 0) {
				retVal += " od "+ currencyFormat.format(moneyValueFrom);
			}
			if(moneyValueTo > 0) {
				retVal += " do "+ currencyFormat.format(moneyValueTo);
			}
			
			PromotionAction pa = new PromotionActionDAO().getPromotionActionByConditionGuid(this.getGuid());
			if(pa != null) {
				retVal += ", rabat "+ wholeNumberFormat.format(pa.getDefaultDecimalValue()) +"%";
			}

		} else if(promotionConditionTypeCode.equals(CONDITION_TYPE_STANDARD)) {
			// A standard condition is described only by its dictionary abbreviation; the entry
			// must exist.
			DictionaryData dictionaryData = new DictionaryDataDAO().getDictionaryDataByGuid(this.getPromotionConditionTypeGuid());
			retVal = dictionaryData.getDictionaryEntryAbbreviation();
			
		} else if(promotionConditionTypeCode.equals(CONDITION_TYPE_PERCENTVALUE)) {
			DictionaryData dictionaryData = new DictionaryDataDAO().getDictionaryDataByGuid(this.getPromotionConditionTypeGuid());
			retVal = dictionaryData.getDictionaryEntryAbbreviation();
			
			// groupGuid is checked before itemGuid; with neither set, only the abbreviation and
			// the percent part remain.
			if(getGroupGuid() != null) {
				retVal += " na grupę ";
				Group group = new GroupDAO().getGroupByGuid(this.groupGuid);
				retVal += (group != null) ? group.getName() : "brak";
			} else if(getItemGuid() != null) {
				retVal += " na towar ";
				Item item = new ItemDAO().getItemByGuid(this.itemGuid);
				retVal += (item != null) ? item.productFirstName()+", "+item.productSecondName() : "brak";
			}
			
			// The label appears when either bound is zero or more. Each positive bound gets a
			// percent sign, so from 10 and to 25 give ", procent od 10% do 25%".
			if(getDecimalValueFrom() >= 0 || getDecimalValueTo() >= 0) {
				retVal += ", procent";
			}
			
			if(getDecimalValueFrom() > 0) {
				retVal += " od "+ wholeNumberFormat.format(getDecimalValueFrom()) +"%";
			}
			if(getDecimalValueTo() > 0) {
				retVal += " do " + wholeNumberFormat.format(getDecimalValueTo()) +"%";
			}

			
		} else if(promotionConditionTypeCode.equals(CONDITION_TYPE_PERCENTVALUE)) {
			DictionaryData dictionaryData = new DictionaryDataDAO().getDictionaryDataByGuid(this.getPromotionConditionTypeGuid());
			retVal = dictionaryData.getDictionaryEntryAbbreviation();
			retVal += ", warunek wymaga wcześniejszego skorzystanie z promocji";
			
		} else {
			retVal = "";
		}
		

		return retVal;
	}
}

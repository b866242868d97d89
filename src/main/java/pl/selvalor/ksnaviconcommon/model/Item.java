/*
 * Catalogue product record holding codes, names, producer data, VAT and type references, a
 * suggested price and an availability code, plus inherited identity and audit fields. Most members
 * simply store and return values. The only derived outputs are getNameEx, which appends the
 * package text to the name through TextHelper, and productFirstName and productSecondName, which
 * split the product into a name line and a second line built from form, dose and package. VAT is
 * held three ways, and none of them is kept in step with the others.
 */
package pl.selvalor.ksnaviconcommon.model;

import pl.selvalor.ksandroidcommon.helper.TextHelper;

/**
 * Klasa dla obiektu Item.
 */
public class Item extends NVCObjectBase {
	/**
	 * Availability codes for itemAvailability; the values are not ordered by meaning (unknown is
	 * 2, unavailable 3), so compare against these constants rather than by size.
	 */
	public static final int ITEM_AVAILABLE = 1;
	public static final int ITEM_UNAVAILABLE = 3;
	public static final int ITEM_UNKNOWN = 2;
	private String bloz;
	private String companyGuid;
	private String dose;
	private String eanCode;
	private String externalItemCode;
	private String form;
	private String internalItemCode;
	private String internationalName;
	private boolean isRefunded;
	/**
	 * New instances start as ITEM_UNKNOWN, and setItemAvailability accepts any int, not only the
	 * three codes.
	 */
	private int itemAvailability = ITEM_UNKNOWN;
	private String itemTypeGuid;
	private String measureUnitGuid;
	private String name;
	/**
	 * Primitive field, so 0 until set, which cannot be told apart from an explicit zero.
	 */
	private int numberOfItemsInMainPackage;
	private String packageItem;
	private String pkwiuCode;
	private String producerCountry;
	private String producerGuid;
	private String producerName;
	private DictionaryData productTypeDictionaryData;
	private String shortName;
	/**
	 * Stored as a double, so 0.0 means either unset or zero; no currency or rounding is applied
	 * here.
	 */
	private double suggestedPrice;
	private String tradeName;
	private DictionaryData vatDictionaryData;
	/**
	 * vatGuid, vatRate and vatDictionaryData are set independently; no setter updates the others,
	 * so callers must keep them consistent.
	 */
	private String vatGuid;
	private String vatRate;

	public String getBloz() {
		return bloz;
	}

	public void setBloz(String bloz) {
		this.bloz = bloz;
	}

	public String getCompanyGuid() {
		return companyGuid;
	}

	public void setCompanyGuid(String companyGuid) {
		this.companyGuid = companyGuid;
	}

	public String getDose() {
		return dose;
	}

	public void setDose(String dose) {
		this.dose = dose;
	}

	public String getEanCode() {
		return eanCode;
	}

	public void setEanCode(String eanCode) {
		this.eanCode = eanCode;
	}

	public String getExternalItemCode() {
		return externalItemCode;
	}

	public void setExternalItemCode(String externalItemCode) {
		this.externalItemCode = externalItemCode;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getInternalItemCode() {
		return internalItemCode;
	}

	public void setInternalItemCode(String internalItemCode) {
		this.internalItemCode = internalItemCode;
	}

	public String getInternationalName() {
		return internationalName;
	}

	public void setInternationalName(String internationalName) {
		this.internationalName = internationalName;
	}

	public boolean isRefunded() {
		return isRefunded;
	}

	public void setRefunded(boolean isRefunded) {
		this.isRefunded = isRefunded;
	}

	public String getItemTypeGuid() {
		return itemTypeGuid;
	}

	public void setItemTypeGuid(String itemTypeGuid) {
		this.itemTypeGuid = itemTypeGuid;
	}

	public String getMeasureUnitGuid() {
		return measureUnitGuid;
	}

	public void setMeasureUnitGuid(String measureUnitGuid) {
		this.measureUnitGuid = measureUnitGuid;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * How an empty or null packageItem is rendered is decided by TextHelper.notNullStringFormat;
	 * the name part is concatenated unchanged, with no trimming.
	 */
	public String getNameEx()
	{
		//Nazwa uzupelniona o opakowanie, o ile jest podane
		return name + TextHelper.notNullStringFormat(" %s", packageItem);
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNumberOfItemsInMainPackage() {
		return numberOfItemsInMainPackage;
	}

	public void setNumberOfItemsInMainPackage(int numberOfItemsInMainPackage) {
		this.numberOfItemsInMainPackage = numberOfItemsInMainPackage;
	}

	public String getPackageItem() {
		return packageItem;
	}

	public void setPackageItem(String packageItem) {
		this.packageItem = packageItem;
	}

	public String getProducerCountry() {
		return producerCountry;
	}

	public void setProducerCountry(String producerCountry) {
		this.producerCountry = producerCountry;
	}

	public String getProducerGuid() {
		return producerGuid;
	}

	public void setProducerGuid(String producerGuid) {
		this.producerGuid = producerGuid;
	}

	public String getProducerName() {
		return producerName;
	}

	public void setProducerName(String producerName) {
		this.producerName = producerName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getTradeName() {
		return tradeName;
	}

	public void setTradeName(String tradeName) {
		this.tradeName = tradeName;
	}

	public String getVatGuid() {
		return vatGuid;
	}

	public void setVatGuid(String vatGuid) {
		this.vatGuid = vatGuid;
	}

	public String getPkwiuCode() {
		return pkwiuCode;
	}

	public void setPkwiuCode(String pkwiuCode) {
		this.pkwiuCode = pkwiuCode;
	}

	public double getSuggestedPrice() {
		return suggestedPrice;
	}

	public void setSuggestedPrice(double suggestedPrice) {
		this.suggestedPrice = suggestedPrice;
	}

	public String getVatRate() {
		return vatRate;
	}

	public void setVatRate(String vatRate) {
		this.vatRate = vatRate;
	}

	public DictionaryData getProductTypeDictionaryData() {
		return productTypeDictionaryData;
	}

	public void setProductTypeDictionaryData(DictionaryData productTypeDictionaryData) {
		this.productTypeDictionaryData = productTypeDictionaryData;
	}

	public DictionaryData getVatDictionaryData() {
		return vatDictionaryData;
	}

	public void setVatDictionaryData(DictionaryData vatDictionaryData) {
		this.vatDictionaryData = vatDictionaryData;
	}

	public void setItemAvailability(int itemAvailability) {
		this.itemAvailability = itemAvailability;
	}

	public int getItemAvailability() {
		return itemAvailability;
	}

	/**
	 * Wiersz pierwszy nazwy produktu.
	 */
	public String productFirstName() {
		// Returns the bare name, without the package suffix that getNameEx adds.
		return getName();
	}

	/**
	 * Wiersz drugi nazwy produktu: postac, dawka i opakowanie oddzielone przecinkami.
	 */
	public String productSecondName() {
		// Appends form, dose and package in that order, adding ", " only when both the text built
		// so far and the next part are non-empty. Example: form "tabl.", dose "", package "20
		// szt." gives "tabl., 20 szt."; all three empty gives "". All three getters must return
		// non-null strings, since length() is called on each.
		String _productSecondName = "";
		int partLength = getForm().length();
		if (partLength > 0) {
			_productSecondName = _productSecondName
					+ getForm();
		}
		// The separator check runs before the dose is appended, so no leading comma appears when
		// form was empty.
		partLength = getDose().length();
		if (partLength > 0 && _productSecondName.length() > 0) {
			_productSecondName = _productSecondName + ", ";
		}
		if (partLength > 0) {
			_productSecondName = _productSecondName
					+ getDose();
		}
		partLength = getPackageItem().length();
		if (partLength > 0 && _productSecondName.length() > 0) {
			_productSecondName = _productSecondName + ", ";
		}
		if (partLength > 0) {
			_productSecondName = _productSecondName
					+ getPackageItem();
		}

		return _productSecondName;
	}
}

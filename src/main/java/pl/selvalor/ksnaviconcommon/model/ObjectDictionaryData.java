/*
 * Assignment of a dictionary value to an object, next to the inherited audit fields: objectGuid
 * and objectTypeGuid identify the target, attributeGuid the attribute and dictionaryDataGuid the
 * chosen value. Attribute and DictionaryData objects can be attached alongside the GUIDs, but
 * their setters never touch the GUID fields, so both must be set for them to agree.
 */
package pl.selvalor.ksnaviconcommon.model;

/**
 * Klasa dla obiektu ObjectDictionaryData.
 */
public class ObjectDictionaryData extends NVCObjectBase {
	public static final String CATEGORY_FOR_CUSTOMER_FREEZE = "FreezeCategory";
	public static final String CATEGORY_FOR_CUSTOMER_PROPOSAL = "ProposalCategory";
	private String attributeGuid;
	private String dictionaryDataGuid;
	private String objectGuid;
	private String objectTypeGuid;
	/**
	 * Primitive flag, false unless setMineLine is called.
	 */
	private boolean isMineLine;

	/**
	 * Null until attached; nothing here loads it from attributeGuid.
	 */
	private Attribute attribute;
	private DictionaryData dictionaryData;

	public String getAttributeGuid() {
		return attributeGuid;
	}

	public void setAttributeGuid(String attributeGuid) {
		this.attributeGuid = attributeGuid;
	}

	public String getDictionaryDataGuid() {
		return dictionaryDataGuid;
	}

	public void setDictionaryDataGuid(String dictionaryDataGuid) {
		this.dictionaryDataGuid = dictionaryDataGuid;
	}

	public String getObjectGuid() {
		return objectGuid;
	}

	public void setObjectGuid(String objectGuid) {
		this.objectGuid = objectGuid;
	}

	public String getObjectTypeGuid() {
		return objectTypeGuid;
	}

	public void setObjectTypeGuid(String objectTypeGuid) {
		this.objectTypeGuid = objectTypeGuid;
	}

	public boolean isMineLine() {
		return isMineLine;
	}

	public void setMineLine(boolean isMineLine) {
		this.isMineLine = isMineLine;
	}

	public DictionaryData getDictionaryData() {
		return dictionaryData;
	}

	public void setDictionaryData(DictionaryData dictionaryData) {
		this.dictionaryData = dictionaryData;
	}

	public Attribute getAttribute() {
		return attribute;
	}

	public void setAttribute(Attribute attribute) {
		this.attribute = attribute;
	}

}

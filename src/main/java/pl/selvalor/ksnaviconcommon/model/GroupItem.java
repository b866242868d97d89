/*
 * Plain data holder for a group assignment record: an integer amount plus string GUID references
 * to a customer, group, group child, item and person, with identity and audit fields inherited
 * from NVCObjectBase. Setters store values as given, with no validation or cross-checking between
 * the references.
 */
package pl.selvalor.ksnaviconcommon.model;

/**
 * Klasa dla obiektu GroupItem.
 */
public class GroupItem extends NVCObjectBase {
	/**
	 * Primitive int, so it is 0 until set, and negative values are accepted as they are.
	 */
	private int amount;
	private String customerGuid;
	private String groupChildGuid;
	private String groupGuid;
	private String itemGuid;
	private String personGuid;

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getCustomerGuid() {
		return customerGuid;
	}

	public void setCustomerGuid(String customerGuid) {
		this.customerGuid = customerGuid;
	}

	public String getGroupChildGuid() {
		return groupChildGuid;
	}

	public void setGroupChildGuid(String groupChildGuid) {
		this.groupChildGuid = groupChildGuid;
	}

	public String getGroupGuid() {
		return groupGuid;
	}

	public void setGroupGuid(String groupGuid) {
		this.groupGuid = groupGuid;
	}

	public String getItemGuid() {
		return itemGuid;
	}

	public void setItemGuid(String itemGuid) {
		this.itemGuid = itemGuid;
	}

	public String getPersonGuid() {
		return personGuid;
	}

	public void setPersonGuid(String personGuid) {
		this.personGuid = personGuid;
	}

}

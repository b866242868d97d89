/*
 * Keeps one shared Customer behind a lazily created instance, so screens read and replace the same
 * customer. The constructor starts it with empty supplier-relation and address lists;
 * eraseSingletonData drops the instance so the next getInstance builds a fresh customer.
 */
package pl.selvalor.ksnaviconfiles.fragmentcustomerforcreation;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.ClientSupplierRelation;
import pl.selvalor.ksnaviconcommon.model.Customer;

public class CustomerSingleton {

	private Customer mCustomer = new Customer();;	
	private static CustomerSingleton mInstance = null;
	
	private CustomerSingleton() {
		mCustomer.setClientSupplierRelationList(new ArrayList<ClientSupplierRelation>());
		mCustomer.setAddressList(new ArrayList<Address>());
	}
	
	public Customer getCustomer() {
		return mCustomer;
	}
	
	public void setCustomer(Customer customer) {
		mCustomer = customer;
	}
	
	public static synchronized CustomerSingleton getInstance() {
		if(mInstance == null) {
			mInstance = new CustomerSingleton();
		}
		
		return mInstance;
	}
	
	/**
	 * Only the static reference is cleared; callers still holding the old instance keep its
	 * customer.
	 */
	public static synchronized void eraseSingletonData() {
		mInstance = null;
	}
}

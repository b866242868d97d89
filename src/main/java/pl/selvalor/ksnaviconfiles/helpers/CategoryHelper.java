/*
 * Builds the category rows shown for one customer. It loads the customer's category records, the
 * customer, and the dictionary behind the customer's freeze category, then maps each record to a
 * CategoryObject. Records tied to that dictionary take their accepted and proposed values from the
 * customer; the others keep their own. Every row shares one update date from
 * getDateTimeFromCategories, and an empty result is replaced by a single fallback row.
 */
package pl.selvalor.ksnaviconfiles.helpers;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksnaviconcommon.dao.CategoryDAO;
import pl.selvalor.ksnaviconcommon.dao.CustomerDAO;
import pl.selvalor.ksnaviconcommon.dao.DictionaryDAO;
import pl.selvalor.ksnaviconcommon.model.Category;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.Dictionary;
import pl.selvalor.ksnaviconfiles.model.CategoryObject;

public class CategoryHelper {

    /**
     * The customer and its freeze category must be non-null. Its proposal category must also be
     * non-null whenever a record matches or there are no records, since all three are dereferenced
     * without checks.
     */
    public ArrayList<CategoryObject> getCustomerCategories(String customerGUID){
        CategoryDAO categoryDAO = new CategoryDAO();
        ArrayList<Category> categories = categoryDAO.getCustomerCategories(customerGUID);
        CustomerDAO customerDAO = new CustomerDAO();
        Customer customer = customerDAO.getCustomerByGuid(customerGUID);
        DictionaryDAO dictionaryDAO = new DictionaryDAO();
        Dictionary category = dictionaryDAO.getDictionaryByGuid(customer.getFreezeCategory().getDictionaryGuid());
        String updateDate = getDateTimeFromCategories(categories,customer);

        ArrayList<CategoryObject> categoriesObjects = new ArrayList<CategoryObject>();

        for(Category categoryItem : categories){
            CategoryObject categoryObject = new CategoryObject();
            categoryObject.setNameLine(categoryItem.getName());
            categoryObject.setUpdateDate(updateDate);

            // Example: if the freeze category's dictionary GUID is "g1", a record with GUID "g1"
            // shows the customer's freeze and proposal abbreviations. A record with "g2" shows its
            // own values. Every record's dictionary GUID must be non-null.
            if(categoryItem.getDictionaryGuid().equals(category.getGuid())){
                categoryObject.setAcceptedCategory(customer.getFreezeCategory().getDictionaryEntryAbbreviation());
                categoryObject.setProposalCategory(customer.getProposalCategory().getDictionaryEntryAbbreviation());
            } else {
                categoryObject.setAcceptedCategory(categoryItem.getAcceptedCategory());
                categoryObject.setProposalCategory(categoryItem.getProposalCategory());
            }
            categoriesObjects.add(categoryObject);
        }
        if(categoriesObjects.size() == 0){
            CategoryObject categoryObject = new CategoryObject();
            categoryObject.setNameLine(category.getShortcut());
            categoryObject.setAcceptedCategory(customer.getFreezeCategory().getDictionaryEntryAbbreviation());
            categoryObject.setProposalCategory(customer.getProposalCategory().getDictionaryEntryAbbreviation());
            // The fallback row gets the customer's sync time.
            categoryObject.setUpdateDate(updateDate);
            categoriesObjects.add(categoryObject);
        }
        return categoriesObjects;
    }

    /* Package-private */ String getDateTimeFromCategories(ArrayList<Category> categories, Customer customer) {
        if(categories.size() > 0 ){
            return categories.get(0).getSynchronizetAt();
        } else {
            return DateTimeHelper.parseDateTimeToString(customer.getSynchronizedAt());
        }
    }
}

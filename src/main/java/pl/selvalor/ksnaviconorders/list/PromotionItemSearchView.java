/*
 * Narrows a list of promotion items by the inherited search text alone, matching against the name
 * and extended name of the item each promotion item wraps. An item is kept when any keyword occurs
 * in either name after lowercasing and mapping through the inherited special-to-normal character
 * table. The private filter method applies a promotion-key check to order items and has no part in
 * getFilteredList.
 */
package pl.selvalor.ksnaviconorders.list;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import pl.selvalor.ksnaviconcommon.list.ObjectSearchView;
import pl.selvalor.ksnaviconcommon.model.OrderItem;
import pl.selvalor.ksnaviconcommon.model.PromotionItem;

public class PromotionItemSearchView extends ObjectSearchView<PromotionItem>
{
	private final Locale mDefaultLocale = Locale.getDefault();

	public PromotionItemSearchView(final Activity iParentActivity){
		super(iParentActivity);
	}

	public PromotionItemSearchView(final Fragment iParentFragment){
	    super(iParentFragment);
    }

	public ArrayList<PromotionItem> getFilteredList()
	{
		final String aSearchPattern = removeDiacriticsFromString(mSearchText.getText().toString().trim().toLowerCase(mDefaultLocale));
		// An empty search gives an empty keyword, and that keyword matches every item.
		final String[] aMixedKeywords = aSearchPattern.split(" +");
		final ArrayList<PromotionItem> aFilteredList = new ArrayList<>();

		for (final PromotionItem aPromotionItem : mItemsList)
		{
			boolean isAdded = false;
			for (final String aKeyword : aMixedKeywords)
			{
				// getItem() must return a non-null item; only its name fields may be null, and
				// they are then compared as empty strings.
				String itemName = (aPromotionItem.getItem().getName()==null) ? "" : aPromotionItem.getItem().getName().toLowerCase(mDefaultLocale);
				String itemNameEx =  (aPromotionItem.getItem().getNameEx()==null) ? "" : aPromotionItem.getItem().getNameEx().toLowerCase(mDefaultLocale);
				int aIndex = 0;
				for (final char aSpecialChar : mSpecialChars)
				{
					itemName = itemName.replace(aSpecialChar, mNormalChars[aIndex]);
					itemNameEx = itemNameEx.replace(aSpecialChar, mNormalChars[aIndex]);
					aIndex++;
				}
				if (itemName.contains(aKeyword) || itemNameEx.contains(aKeyword))
				{
					isAdded = true;
					break;
				}
			}
			if (isAdded) aFilteredList.add(aPromotionItem);
		}
		return aFilteredList;
	}

	/**
	 * Returns false only when the keyPromotion entry has a non-empty selected value and the item
	 * has a non-empty promotion action guid that does not contain that value in lowercase. Items
	 * without a guid pass. The keyPromotion entry must exist in mFilterList.
	 */
	private boolean filter(OrderItem orderItem)
	{
		final String aFilterValue = mFilterList.getItem("keyPromotion").getSelectedValue();
		if (!TextUtils.isEmpty(aFilterValue))
		{
			String aFilterString = aFilterValue.toLowerCase(mDefaultLocale);
			if (!TextUtils.isEmpty(orderItem.getPromotionActionGuid()) && !orderItem.getPromotionActionGuid().contains(aFilterString))
			{
				return false;
			}
		}
		return true;
	}
}

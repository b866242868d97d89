/*
 * Narrows a list of order items to those whose name or extended name contains any keyword from the
 * inherited search text and that pass the enabled filter entries. getFilteredList reads the filter
 * entries into fields first, so checkFilterMatch always works with the filter state from the
 * latest call.
 */
package pl.selvalor.ksnaviconorders.list;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import pl.selvalor.ksnaviconcommon.list.FilterItem;
import pl.selvalor.ksnaviconcommon.list.ObjectSearchView;
import pl.selvalor.ksnaviconcommon.model.OrderItem;

public class OrderItemSearchView extends ObjectSearchView<OrderItem>
{
	private final Locale mDefaultLocale = Locale.getDefault();
	private FilterItem mPromotionFilter;
	private FilterItem mOnlyOrderedItemFilter;


	public OrderItemSearchView(final Activity iParentActivity) {
		super(iParentActivity);
	}

	public OrderItemSearchView(final Fragment iParentFragment){
	    super (iParentFragment);
    }

	public ArrayList<OrderItem> getFilteredList()
	{
		// With no filter list the fields keep their previous values; they start as null, and null
		// filters let every item through.
		if (mFilterList != null)
		{
			this.mPromotionFilter = mFilterList.getItem("keyPromotion");
			this.mOnlyOrderedItemFilter = mFilterList.getItem("orderedItems");
		}
		final String aSearchPattern = removeDiacriticsFromString(mSearchText.getText().toString().trim().toLowerCase(mDefaultLocale));
		// An empty search text yields an empty keyword. contains("") is always true, so every
		// item that passes checkFilterMatch is kept.
		final String[] aMixedKeywords = aSearchPattern.split(" +");
		final ArrayList<OrderItem> aFilteredList = new ArrayList<>();

		// Keywords are alternatives: the text "ab  cd" splits on runs of spaces into "ab" and
		// "cd", and an item named "abc" is kept as soon as "ab" matches.
		for (final OrderItem aOrderItem : mItemsList)
		{
			boolean isAdded = false;
			for (final String aKeyword : aMixedKeywords)
			{
				String aItemName = (aOrderItem.getItemName() == null) ? "" : aOrderItem.getItemName().toLowerCase(mDefaultLocale);
				String aItemNameEx = (aOrderItem.getItemNameEx() == null) ? "" : aOrderItem.getItemNameEx().toLowerCase(mDefaultLocale);
				int index = 0;
				// Each character of mSpecialChars is replaced by the character at the same index
				// of mNormalChars, so mNormalChars needs an entry for every index of
				// mSpecialChars.
				for (final char aSpecialChar : mSpecialChars)
				{
					aItemName = aItemName.replace(aSpecialChar, mNormalChars[index]);
					aItemNameEx = aItemNameEx.replace(aSpecialChar, mNormalChars[index]);
					index++;
				}
				if (checkFilterMatch(aOrderItem) && (aItemName.contains(aKeyword) || aItemNameEx.contains(aKeyword)))
				{
					isAdded = true;
					break;
				}
			}
			if (isAdded) aFilteredList.add(aOrderItem);
		}
		return aFilteredList;
	}

	/**
	 * An enabled promotion filter takes precedence, and the ordered-items filter is then never
	 * consulted. With no selected value it rejects every item; otherwise the item's promotion
	 * header guid must contain that value. With only the ordered-items filter enabled, items need
	 * an order amount above zero.
	 */
	private boolean checkFilterMatch(OrderItem iOrderItem)
	{
		if (mPromotionFilter != null && mPromotionFilter.isEnabled())
		{
			final String aFilteredPromotionGuid = mPromotionFilter.getSelectedValue();

			if (TextUtils.isEmpty(aFilteredPromotionGuid))
			{
				return false;
			}
			final String aOrderItemPromotionHeaderGuid = iOrderItem.getPromotionHeaderGuid();

			if (!TextUtils.isEmpty(aOrderItemPromotionHeaderGuid) && aOrderItemPromotionHeaderGuid.contains(aFilteredPromotionGuid))
			{
				return true;
			}
			return false;
		}
		if (mOnlyOrderedItemFilter != null && mOnlyOrderedItemFilter.isEnabled())
		{
			return mOnlyOrderedItemFilter.isEnabled() && iOrderItem.getOrderAmount() > 0 || !mOnlyOrderedItemFilter.isEnabled();
		}
		return true;
	}

	/**
	 * Reads straight from mFilterList, which must be non-null at this point.
	 */
	public FilterItem getFilterItem(String keyPromotion)
	{
		return mFilterList.getItem(keyPromotion);
	}
}

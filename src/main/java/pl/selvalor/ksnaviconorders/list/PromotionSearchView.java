/*
 * Narrows a list of promotion headers to those whose name contains any keyword from the inherited
 * search text, with no filter entries involved. Names are lowercased and mapped through the
 * inherited special-to-normal character table before the comparison, and a null name counts as
 * empty.
 */
package pl.selvalor.ksnaviconorders.list;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import pl.selvalor.ksnaviconcommon.list.ObjectSearchView;
import pl.selvalor.ksnaviconcommon.model.PromotionHeader;

public class PromotionSearchView extends ObjectSearchView<PromotionHeader>
{
	private final Locale mDefaultLocale = Locale.getDefault();

	public PromotionSearchView(final Activity iParentActivity)
	{
		super(iParentActivity);
	}

	public PromotionSearchView(final Fragment iParentFragment){
	    super(iParentFragment);
    }

	public ArrayList<PromotionHeader> getFilteredList()
	{
		final ArrayList<PromotionHeader> aFilteredList = new ArrayList<>();
		final String aSearchPattern = removeDiacriticsFromString(mSearchText.getText().toString().trim().toLowerCase(mDefaultLocale));
		final String[] aMixedKeywords = aSearchPattern.split(" +");
		PromotionHeader aPromotionHeader;

		for (Iterator<PromotionHeader> iterator = mItemsList.iterator(); iterator.hasNext(); )
		{
			aPromotionHeader = iterator.next();
			// The break after adding ends the keyword loop, so a header that matches several
			// keywords is added once. An empty search text yields a single empty keyword, which
			// matches every header.
			for (final String aKeyword : aMixedKeywords)
			{
				String aPromotionHeaderName = (aPromotionHeader.getName() == null) ? "" : aPromotionHeader.getName().toLowerCase(mDefaultLocale);

				int index = 0;
				for (final char aSpecialChar : mSpecialChars)
				{
					aPromotionHeaderName = aPromotionHeaderName.replace(aSpecialChar, mNormalChars[index]);
					index++;
				}
				if (aPromotionHeaderName.contains(aKeyword))
				{
					aFilteredList.add(aPromotionHeader);
					break;
				}
			}
		}
		return aFilteredList;
	}
}

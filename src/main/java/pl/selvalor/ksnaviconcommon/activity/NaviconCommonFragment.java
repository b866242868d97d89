/*
 * Adds fragment options-menu items whose icon is also drawn into the title text. Only the first
 * item added since the counter was last reset goes on the toolbar; every later item goes to
 * overflow. The same counter gives each item its order.
 */
package pl.selvalor.ksnaviconcommon.activity;

import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

public class NaviconCommonFragment extends Fragment {

	private int mMenuSequenceId;
	
	protected void addItemToMenu(Menu menu, int itemId,	int imageId, int textId){
		addItemToMenuToGroup(menu, itemId, imageId, textId, 0);
	}
	
	protected void addItemToMenuToGroup(Menu menu, int itemId, int imageId, int textId, int group) {
		// There is no limit argument here: three items added after a reset get orders 0, 1 and 2,
		// and only the first is ALWAYS.
		if (mMenuSequenceId == 0) {
			menu.add(group, itemId, getNextMenuSequenceId(), getString(textId))
					.setIcon(imageId).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			addIconToMenuItem(menu, itemId, imageId);
		} else {
			menu.add(group, itemId, getNextMenuSequenceId(), getString(textId))
					.setIcon(imageId).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			addIconToMenuItem(menu, itemId, imageId);
		}
	}
	
	private void addIconToMenuItem(Menu menu, int itemId, int imageId){
		// The item is looked up by id rather than position, and the fragment must be attached
		// because getActivity supplies the context for the span.
		MenuItem menuItem = menu.findItem(itemId);
		ImageSpan imageSpan = new ImageSpan(getActivity(), imageId);
		
		menuItem.setTitleCondensed(menuItem.getTitle());
		String imgMenuTitle = "   " + menuItem.getTitle(); 
		
		SpannableString spannableString = new SpannableString(imgMenuTitle);
        spannableString.setSpan(imageSpan, 0, 1, 0);
		
		menuItem.setTitle(spannableString);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// This is the only place that resets the counter. A fragment that builds an options menu
		// more than once must call resetMenuSequenceId first, or none of its items goes on the
		// toolbar.
		resetMenuSequenceId();
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	private int getNextMenuSequenceId(){
		return mMenuSequenceId++;
	}
	
	protected void resetMenuSequenceId(){
		mMenuSequenceId = 0;
	}
}

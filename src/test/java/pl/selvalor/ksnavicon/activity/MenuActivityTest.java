/*
 * The demo menu is opened, and chosen grid tiles are tapped one after another. Each tap must bring
 * up its module's activity, and going back must return to the menu before the next tap.
 */
package pl.selvalor.ksnavicon.activity;

import android.app.Activity;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.selvalor.KSNaviCon.R;
import pl.selvalor.ksnavicon.AppTestBase;
import pl.selvalor.ksnaviconevents.activity.EventsActivity;
import pl.selvalor.ksnaviconfiles.activity.FilesFragmentActivity;
import pl.selvalor.ksnaviconoffers.activity.OfferFragmentActivity;
import pl.selvalor.ksnaviconorders.activity.OrderListActivity;
import pl.selvalor.ksnaviconpartnerprograms.activity.PartnerProgramFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest extends AppTestBase {

    @Test
    public void eachWorkingTileOpensItsModulesScreen() {
        openDemoMenu();
        // Tile positions are paired by index with the screens array below. Positions not listed
        // are not tapped.
        int[] tiles = {0, 1, 5, 6, 7};
        Class<?>[] screens = {EventsActivity.class, OrderListActivity.class, FilesFragmentActivity.class,
                OfferFragmentActivity.class, PartnerProgramFragmentActivity.class};

        for (int i = 0; i < tiles.length; i++) {
            MenuActivity menu = host.top(MenuActivity.class);
            GridView grid = menu.findViewById(R.id.gridView);
            // getChildAt takes an index among the visible children. Subtracting the first visible
            // position converts the adapter position; for example, tile 5 with first visible
            // position 0 is child 5.
            tap(grid.getChildAt(tiles[i] - grid.getFirstVisiblePosition()));
            host.settle();
            host.top(screens[i].asSubclass(Activity.class));
            // Going back restores the menu, which the next iteration expects on top.
            host.back();
        }
        host.top(MenuActivity.class);
    }
}

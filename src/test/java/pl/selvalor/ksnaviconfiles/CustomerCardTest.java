/*
 * Opens a customer's card from the files hub and checks it. The card has three tabs, the tab strip
 * mirrors the pager's titles, and each page shows the seed customer's data. The card's map button
 * also starts a geo intent built from the customer's address. Both tests reach the card through
 * the same route: hub, customers page, first row.
 */
package pl.selvalor.ksnaviconfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import pl.selvalor.ksnaviconfiles.activity.CustomerDetailsFragmentActivity;
import pl.selvalor.ksnaviconfiles.activity.FilesFragmentActivity;

/** A customer tapped in the files hub opens its card. */
public class CustomerCardTest extends FilesTestBase {

    private Activity openFirstCustomersCard() {
        FilesFragmentActivity hub = openHub();
        ListView customers = pageList(hub, 0);
        // The seed holds two customers; waiting for exactly two rows means the list has finished
        // loading before a row is tapped.
        waitUntil("customers", () -> customers.getAdapter().getCount() == 2);
        tapRow(customers, 0);
        // Row 0 is expected to be CUSTOMER_A, which the assertions below rely on.
        return startNext(hub);
    }

    @Test
    public void customerOpensItsCardWithItsTabsFilled() {
        Activity card = openFirstCustomersCard();

        assertTrue(card instanceof CustomerDetailsFragmentActivity);
        ViewPager pager = card.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // the tab strip shows the pages' titles; a tapped title opens its page
        ViewGroup tabs = (ViewGroup) ((ViewGroup) card.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(pager.getAdapter().getPageTitle(1), ((TextView) tabs.getChildAt(1)).getText());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        String basic = texts(page((CustomerDetailsFragmentActivity) card, 0));
        assertTrue(basic, basic.contains(FilesData.CUSTOMER_A_NAME));
        assertTrue(basic, basic.contains(FilesData.CUSTOMER_A_STREET));
        // The phone is matched in the card's label-pipe-value form, with the spaced number as
        // FilesData gives it.
        assertTrue(basic, basic.contains("Telefon | " + FilesData.CUSTOMER_A_PHONE));
        String relations = texts(page((CustomerDetailsFragmentActivity) card, 1));
        assertTrue(relations, relations.contains("1 adres"));
        assertTrue(relations, relations.contains("1 kontakt"));
        assertTrue(relations, relations.contains("1 dostawca"));
        String help = texts(page((CustomerDetailsFragmentActivity) card, 2));
        assertTrue(help, help.contains(FilesData.REGION_NAME));
    }

    @Test
    public void cardsMapButtonLooksUpTheCustomersBuildingNumber() {
        CustomerDetailsFragmentActivity card = (CustomerDetailsFragmentActivity) openFirstCustomersCard();

        View basic = page(card, 0);
        basic.findViewById(R.id.address).findViewById(R.id.imageButton).performClick();

        // the seed's address of this customer: Lipowa 1, Warszawa
        Intent map = shadowOf(card).getNextStartedActivity();
        // The query puts the building number before the street and city, joined with plus signs.
        assertEquals("geo:0,0?q=1+Lipowa+Warszawa", map.getDataString());
    }
}

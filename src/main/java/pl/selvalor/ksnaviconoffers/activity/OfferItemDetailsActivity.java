/*
 * Shows the details of one offer item, looked up by the offerItemGuid extra. onCreate loads the
 * OfferItem with its Item through OfferItemDAO and puts the item's extended name in the action bar
 * subtitle. It then fills a fixed set of title and value rows in the inflated layout, with one
 * helper per row. The BLOZ row also gets an image button that opens a web page for that code.
 */
package pl.selvalor.ksnaviconoffers.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import java.util.Date;
import java.util.Locale;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.dao.OfferItemDAO;
import pl.selvalor.ksnaviconcommon.model.Item;
import pl.selvalor.ksnaviconcommon.model.OfferItem;
import pl.selvalor.ksnaviconoffers.R;

public class OfferItemDetailsActivity extends NaviconCommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, getString(R.string.offers_details_activity_name));
        getLayoutInflater().inflate(R.layout.fragment_offer_details, drawerHeader);

        // The activity expects to be started with extras; a missing offerItemGuid becomes an empty
        // string inside the SQL condition.
        Bundle extras = getIntent().getExtras();
        // quotes are doubled so the guid stays a single SQL string literal
        String conditionText = String.format("NVCOfferItem.guid = '%s'", extras.getString("offerItemGuid", "").replace("'", "''"));
        OfferItem offer = new OfferItemDAO().getOfferItemDetails(conditionText);
        // Every fill step below reads from offer or its item, so both must be non-null for the
        // screen to build.
        Item item = offer.getItem();
        getSupportActionBar().setSubtitle(item.getNameEx());

        fillBlozComponent(item);
        fillNameComponent(item);
        fillFormComponent(item);
        fillDoseComponent(item);
        fillPackageComponent(item);
        fillProducerComponent(item);
        fillEanComponent(item);
        fillPriceComponent(offer);
        fillValidFromDateComponent(offer);

    }

    private void fillProducerComponent(Item item) {
        // Each row layout reuses the same child ids, so the row id selects which row's title and
        // value are set; every fill method here follows this pattern.
        ActivityHelper.setTextViewText(this, R.id.producer_row, R.id.titleTextView, R.string.producer);
        ActivityHelper.setTextViewText(this, R.id.producer_row, R.id.valueTextView, item.getProducerName());
    }

    private void fillEanComponent(Item item) {
        ActivityHelper.setTextViewText(this, R.id.ean_row, R.id.titleTextView, R.string.ean);
        ActivityHelper.setTextViewText(this, R.id.ean_row, R.id.valueTextView, item.getEanCode());
    }

    private void fillValidFromDateComponent(OfferItem offer) {
        ActivityHelper.setTextViewText(this, R.id.valid_from_row, R.id.titleTextView, R.string.valid_from);
        Date validFromDate = offer.getValidFromDateTime();
        // An offer with no start date shows a dash instead of a formatted date.
        if (validFromDate == null) {
            ActivityHelper.setTextViewText(this, R.id.valid_from_row, R.id.valueTextView, "-");
        } else {
            String validFrom = DateTimeHelper.parseDateToString(validFromDate);
            ActivityHelper.setTextViewText(this, R.id.valid_from_row, R.id.valueTextView, validFrom);
        }
    }

    private void fillPriceComponent(OfferItem offer) {
        // The price gets two decimals in the device locale, followed by the currency string: 12.5
        // becomes "12.50" where the locale uses a dot and "12,50" where it uses a comma.
        String price = String.format(Locale.getDefault(), "%1.2f %s", offer.getPrice(), getString(R.string.currency));
        ActivityHelper.setTextViewText(this, R.id.price_row, R.id.titleTextView, R.string.price);
        ActivityHelper.setTextViewText(this, R.id.price_row, R.id.valueTextView, price);
    }

    private void fillPackageComponent(Item item) {
        ActivityHelper.setTextViewText(this, R.id.package_row, R.id.titleTextView, R.string.package_text);
        ActivityHelper.setTextViewText(this, R.id.package_row, R.id.valueTextView, item.getPackageItem());
    }

    private void fillDoseComponent(Item item) {
        ActivityHelper.setTextViewText(this, R.id.dose_row, R.id.titleTextView, R.string.dose);
        ActivityHelper.setTextViewText(this, R.id.dose_row, R.id.valueTextView, item.getDose());
    }

    private void fillFormComponent(Item item) {
        ActivityHelper.setTextViewText(this, R.id.form_row, R.id.titleTextView, R.string.form);
        ActivityHelper.setTextViewText(this, R.id.form_row, R.id.valueTextView, item.getForm());
    }

    private void fillNameComponent(Item item) {
        ActivityHelper.setTextViewText(this, R.id.name_row, R.id.titleTextView, R.string.name);
        ActivityHelper.setTextViewText(this, R.id.name_row, R.id.valueTextView, item.getName());
    }

    /**
     * item is final so the anonymous click listener can read its BLOZ code when the button is
     * tapped.
     */
    private void fillBlozComponent(final Item item) {
        ActivityHelper.setTextViewText(this, R.id.bloz_row, R.id.titleTextView, R.string.bloz);
        ActivityHelper.setTextViewText(this, R.id.bloz_row, R.id.valueTextView, item.getBloz());
        View blozRow = findViewById(R.id.bloz_row);
        ImageButton button = (ImageButton) blozRow.findViewById(R.id.imageButton);
        button.setImageResource(R.drawable.ic_pill);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String baseUrl = "https://www.osoz.pl/osoz-www/leki/szczegoly?id=";
                // The address is the fixed base with the item's BLOZ code appended as the id
                // parameter, and NaviconActivityManager opens it from this activity.
                String url = String.format("%s%s", baseUrl, item.getBloz());
                NaviconActivityManager.getInstance().showWebPage(OfferItemDetailsActivity.this, url);
            }
        });
    }
}

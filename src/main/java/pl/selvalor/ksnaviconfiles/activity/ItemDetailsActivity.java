/*
 * Shows the details of one item, identified by the "itemGuid" extra. onCreate loads the full item
 * through ItemDAO, uses its name as the action bar subtitle, and then fills a fixed set of
 * label/value rows. Each row is found by its own id and holds a titleTextView for the label and a
 * valueTextView for the value, both set through ActivityHelper. The BLOZ row also gets an image
 * button that opens a web page for that BLOZ value through NaviconActivityManager.
 */
package pl.selvalor.ksnaviconfiles.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.dao.ItemDAO;
import pl.selvalor.ksnaviconcommon.model.Item;
import pl.selvalor.ksnaviconfiles.R;

public class ItemDetailsActivity extends NaviconCommonActivity {
    /**
     * Loaded once in onCreate and read by every fill method and by the BLOZ click handler, so it
     * must be set before initUiComponents runs.
     */
    private Item mItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, getString(R.string.actionbar_name_article_details));
        getLayoutInflater().inflate(R.layout.activity_item_details, drawerHeader);

        // Requires the intent to carry extras containing "itemGuid".
        String itemGuid = getIntent().getExtras().getString("itemGuid");
        ItemDAO itemDAO = new ItemDAO();
        // The lookup runs synchronously in onCreate, and the subtitle and every row below read
        // from the returned item.
        mItem = itemDAO.getFullItemByGuid(itemGuid);

        getSupportActionBar().setSubtitle(mItem.getName());

        initUiComponents();
    }

    private void initUiComponents() {
        // Root of the activity content. Each fill method first finds its row here by row id, then
        // the title and value views inside that row.
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);

        // Each call touches only its own row, so the order here creates no dependency between
        // them.
        fillInnerCodeComponents(rootView);
        fillBlozComponents(rootView);
        fillNameComponents(rootView);
        fillShortNameComponents(rootView);
        fillTradeNameComponents(rootView);
        fillFormComponents(rootView);
        fillDoseComponents(rootView);
        fillPackageComponents(rootView);
        fillProducerComponents(rootView);
        fillVatLevelComponents(rootView);
        fillPkwiuComponents(rootView);
        fillEanComponents(rootView);
        fillArticlePackage(rootView);
        fillArticleTypeComponents(rootView);
    }

    /**
     * Every fill method follows this pattern: the label comes from a string resource, and the
     * value is one item field passed unchanged to ActivityHelper.
     */
    private void fillInnerCodeComponents(View rootView) {
        ActivityHelper.setTextViewText(rootView, R.id.inner_code_row, R.id.titleTextView, R.string.inner_code);

        String innerCode = mItem.getInternalItemCode();
        ActivityHelper.setTextViewText(rootView, R.id.inner_code_row, R.id.valueTextView, innerCode);
    }

    private void fillBlozComponents(View rootView) {
        ActivityHelper.setTextViewText(rootView, R.id.bloz_row, R.id.titleTextView, R.string.bloz);

        String bloz = mItem.getBloz();
        ActivityHelper.setTextViewText(rootView, R.id.bloz_row, R.id.valueTextView, bloz);

        // The image button is looked up inside the BLOZ row, not in the whole content view.
        View row = rootView.findViewById(R.id.bloz_row);
        ImageButton imageButton = (ImageButton)row.findViewById(R.id.imageButton);
        imageButton.setImageResource(R.drawable.ic_pill);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The BLOZ value is read at click time and appended to a fixed page prefix. The
                // resulting address is passed to showWebPage.
                String url = String.format("%s%s", "https://www.osoz.pl/osoz-www/leki/szczegoly?id=", mItem.getBloz());
                NaviconActivityManager.getInstance().showWebPage(ItemDetailsActivity.this, url);
            }
        });
    }

    private void fillNameComponents(View rootView) {
        ActivityHelper.setTextViewText(rootView, R.id.name_row, R.id.titleTextView, R.string.name);

        String name = mItem.getName();
        ActivityHelper.setTextViewText(rootView, R.id.name_row, R.id.valueTextView, name);
    }

    private void fillShortNameComponents(View rootView) {
        ActivityHelper.setTextViewText(rootView, R.id.name_short_row, R.id.titleTextView, R.string.name_short);

        String shortName = mItem.getShortName();
        ActivityHelper.setTextViewText(rootView, R.id.name_short_row, R.id.valueTextView, shortName);
    }

    private void fillTradeNameComponents(View rootView) {
        ActivityHelper.setTextViewText(rootView, R.id.name_trade_row, R.id.titleTextView, R.string.name_trade);

        String tradeName = mItem.getTradeName();
        ActivityHelper.setTextViewText(rootView, R.id.name_trade_row, R.id.valueTextView, tradeName);
    }

    private void fillFormComponents(View rootView) {
        ActivityHelper.setTextViewText(rootView, R.id.form_row, R.id.titleTextView, R.string.form);

        String form = mItem.getForm();
        ActivityHelper.setTextViewText(rootView, R.id.form_row, R.id.valueTextView, form);
    }

    private void fillDoseComponents(View rootView) {
        ActivityHelper.setTextViewText(rootView, R.id.dose_row, R.id.titleTextView, R.string.dose);

        String dose = mItem.getDose();
        ActivityHelper.setTextViewText(rootView, R.id.dose_row, R.id.valueTextView, dose);
    }

    private void fillPackageComponents(View rootView) {
        ActivityHelper.setTextViewText(rootView, R.id.package_row, R.id.titleTextView, R.string.package_text);

        String packageText = mItem.getPackageItem();
        ActivityHelper.setTextViewText(rootView, R.id.package_row, R.id.valueTextView, packageText);
    }

    private void fillProducerComponents(View rootView) {
        ActivityHelper.setTextViewText(rootView, R.id.producer_row, R.id.titleTextView, R.string.producer);

        String producer = mItem.getProducerName();
        ActivityHelper.setTextViewText(rootView, R.id.producer_row, R.id.valueTextView, producer);
    }

    private void fillVatLevelComponents(View rootView) {
        ActivityHelper.setTextViewText(rootView, R.id.vat_level_row, R.id.titleTextView, R.string.vat_level);

        // The value shown is the entry text of the item's VAT dictionary record, not a number
        // computed here.
        String vatLevel = mItem.getVatDictionaryData().getDictionaryEntry();
        ActivityHelper.setTextViewText(rootView, R.id.vat_level_row, R.id.valueTextView, vatLevel);
    }

    private void fillPkwiuComponents(View rootView) {
        ActivityHelper.setTextViewText(rootView, R.id.pkwiu_row, R.id.titleTextView, R.string.pkwiu);

        String pkwiu = mItem.getPkwiuCode();
        ActivityHelper.setTextViewText(rootView, R.id.pkwiu_row, R.id.valueTextView, pkwiu);
    }

    private void fillEanComponents(View rootView) {
        ActivityHelper.setTextViewText(rootView, R.id.ean_row, R.id.titleTextView, R.string.ean);

        String ean = mItem.getEanCode();
        ActivityHelper.setTextViewText(rootView, R.id.ean_row, R.id.valueTextView, ean);
    }

    private void fillArticlePackage(View rootView) {
        ActivityHelper.setTextViewText(rootView, R.id.article_package_row, R.id.titleTextView, R.string.article_package);

        // A count of zero or less shows "-". For example, 12 items shows as "12 " followed by the
        // localized unit string.
        if (mItem.getNumberOfItemsInMainPackage() > 0) {
            String articlePackage = mItem.getNumberOfItemsInMainPackage() + " " + getResources().getString(R.string.article_package_unit);
            ActivityHelper.setTextViewText(rootView, R.id.article_package_row, R.id.valueTextView, articlePackage);
        } else {
            ActivityHelper.setTextViewText(rootView, R.id.article_package_row, R.id.valueTextView, "-");
        }
    }

    private void fillArticleTypeComponents(View rootView) {
        ActivityHelper.setTextViewText(rootView, R.id.article_type_row, R.id.titleTextView, R.string.article_type);

        // Like the VAT row, this shows the dictionary entry text, so it depends on the item
        // carrying product type dictionary data.
        String articleType = mItem.getProductTypeDictionaryData().getDictionaryEntry();
        ActivityHelper.setTextViewText(rootView, R.id.article_type_row, R.id.valueTextView, articleType);
    }
}

/*
 * Shows one promotion, identified by the promotionGuid extra, as a single flat ListView. The full
 * header is loaded first. Its name and version go to the action bar subtitle, and three fixed rows
 * start the list: basic information, period of validity and description. For each variant of the
 * header, a section row is followed by the variant's conditions and actions as value rows, and
 * each group gets a subsection row only when it is non-empty. PromotionVariantListAdapter renders
 * the resulting RowContent list.
 */
package pl.selvalor.ksnaviconoffers.activity;

import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.dao.PromotionActionDAO;
import pl.selvalor.ksnaviconcommon.dao.PromotionConditionDAO;
import pl.selvalor.ksnaviconcommon.dao.PromotionHeaderDAO;
import pl.selvalor.ksnaviconcommon.dao.PromotionVariantDAO;
import pl.selvalor.ksnaviconcommon.listContentObject.RowContent;
import pl.selvalor.ksnaviconcommon.listContentObject.RowType;
import pl.selvalor.ksnaviconcommon.model.PromotionAction;
import pl.selvalor.ksnaviconcommon.model.PromotionCondition;
import pl.selvalor.ksnaviconcommon.model.PromotionHeader;
import pl.selvalor.ksnaviconcommon.model.PromotionVariant;
import pl.selvalor.ksnaviconoffers.R;
import pl.selvalor.ksnaviconoffers.listadapter.PromotionVariantListAdapter;

public class PromotionDetailsActivity extends NaviconCommonActivity {

    /**
     * Loaded once in onCreate and read by every row builder, so it must be set before
     * fillNameComponent and initListView run.
     */
    private PromotionHeader mPromotionHeader;

    private PromotionVariantListAdapter mListAdapter;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, getString(R.string.actionbar_name_promotion_details));
        setContentView(R.layout.activity_promotion_details);

        Bundle extras = getIntent().getExtras();
        String promotionGuid = extras.getString("promotionGuid");

        PromotionHeaderDAO headerDao = new PromotionHeaderDAO();
        mPromotionHeader = headerDao.getFullPromotionHeaderByGuid(promotionGuid);

        fillNameComponent();
        initListView();
    }

    private void fillNameComponent() {
        // Example: a header named X with version 3 gives the subtitle "X (wer. 3)".
        getSupportActionBar().setSubtitle(mPromotionHeader.getName() + " (wer. " + mPromotionHeader.getVersion() + ")");
    }

    private void initListView() {
        ArrayList<RowContent> rowObjectList = new ArrayList<>();
        rowObjectList.add(rowObjectForBasicInformation());
        rowObjectList.add(rowObjectForPeriodOfValidity());
        rowObjectList.add(rowObjectForDescription());

        PromotionVariantDAO variantDAO = new PromotionVariantDAO();
        PromotionConditionDAO conditionDAO = new PromotionConditionDAO();
        PromotionActionDAO actionDAO = new PromotionActionDAO();
        ArrayList<PromotionVariant> variantList = variantDAO.getPromotionVariantsByHeaderGuid(mPromotionHeader.getGuid());
        // Rows are appended in the order the DAOs return variants, conditions and actions, so that
        // order is the on-screen order.
        for (PromotionVariant variant : variantList) {

            RowContent headerObject = new RowContent(RowType.SECTION, variant.getName(), null);
            rowObjectList.add(headerObject);
            ArrayList<PromotionCondition> conditionList = conditionDAO.getPromotionConditionsByVariantGuid(variant.getGuid());
            // Example: a variant with two conditions and no actions adds four rows: its section,
            // the "Warunki" subsection and two value rows built from each condition's toString.
            if (!conditionList.isEmpty()) {
                RowContent subtitleObject = new RowContent(RowType.SUBSECTION, "Warunki", null);
                rowObjectList.add(subtitleObject);
            }
            for (PromotionCondition condition : conditionList) {
                RowContent promotionItemObject = new RowContent(RowType.VALUE, null, condition.toString());
                rowObjectList.add(promotionItemObject);
            }

            ArrayList<PromotionAction> actionList = actionDAO.getPromotionActionsByVariantGuid(variant.getGuid());
            if (!actionList.isEmpty()) {
                RowContent subtitleObject = new RowContent(RowType.SUBSECTION, "Rabaty", null);
                rowObjectList.add(subtitleObject);
            }
            for (PromotionAction action : actionList) {
                RowContent promotionItemObject = new RowContent(RowType.VALUE, null, action.toString());
                rowObjectList.add(promotionItemObject);
            }
        }
        mListAdapter = new PromotionVariantListAdapter(this, rowObjectList);
        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setAdapter(mListAdapter);
    }

    private RowContent rowObjectForBasicInformation() {
        return new RowContent(RowType.SECTION, getResources().getString(R.string.basic_information), null);
    }

    /**
     * Builds the validity text from optional start and end dates; a space goes before "do" only
     * when a start date was written first.
     */
    private RowContent rowObjectForPeriodOfValidity() {
        String result = "";
        Date dateFrom = mPromotionHeader.getDateFrom();
        if (dateFrom != null) {
            result = "od " + DateTimeHelper.parseDateToString(dateFrom);
        }
        Date dateTo = mPromotionHeader.getDateTo();
        // Cases: both dates give "od A do B", only a start gives "od A", only an end gives "do B",
        // and neither falls back to the indefinite string resource.
        if (dateTo != null && result.length() == 0) {
            result = result + "do " + DateTimeHelper.parseDateToString(dateTo);
        } else if (dateTo != null) {
            result = result + " do " + DateTimeHelper.parseDateToString(dateTo);
        }
        if (result.length() == 0) {
            result = getResources().getString(R.string.indefinite);
        }
        return new RowContent(RowType.TITLEANDVALUE, getResources().getString(R.string.period_of_validity), result);
    }

    private RowContent rowObjectForDescription() {
        // The description is passed as it is, with no fallback text when it is empty or null.
        return new RowContent(RowType.TITLEANDVALUE, getResources().getString(R.string.desctiption), mPromotionHeader.getDescription());
    }
}

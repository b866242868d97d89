/*
 * The test opens the application's database and collects every name in sqlite_master. It then
 * checks that each object created by a table_ or index_ string resource is present, and pins how
 * many of each kind there are. A Fill is registered for each sql_ resource id with q and cl,
 * describing how to turn the resource text into runnable SQL. Every sql_ field of R.string is then
 * filled and either compiled or queried. Errors are collected instead of stopping the test at the
 * first one, and the run must end with no failures and with every registered Fill used.
 */
package pl.selvalor.ksnaviconcommon.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO;

/**
 * A fresh database gets every table and index of the schema resources, and every DAO query
 * resource, filled in the way its DAO fills it, compiles and runs against that database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NaviconApplication.class)
public class NaviconDbHelperTest {

    /**
     * These dictionary-data column names serve as explicit column lists wherever a query's
     * column-list marker is aliased on NVCDictionaryData.
     */
    private static final String[] DD = DictionaryDataDAO.getDictionaryDataBaseColumns();

    /**
     * args go to String.format, and null leaves the text unformatted. where is wrapped as " AND
     * (...)" at the WHERE_CLAUSE marker. appended is raw text added at the end. markers holds
     * literal/replacement pairs. columnLists holds one cl array per column-list marker.
     */
    private static class Fill {
        Object[] args; String where; String appended; String[] markers; String[][] columnLists;
    }

    /**
     * Keyed by string resource id in insertion order. A second q for the same id replaces the
     * first, so the final check compares against distinct ids.
     */
    private final Map<Integer, Fill> fills = new LinkedHashMap<>();

    /**
     * Packs a column-list spec as {table, alias, prefix, columns...}. A null columns array gives a
     * length-3 spec, which fill reads as "every column of the table". For example, cl("NVCItem",
     * "Item", "item_", null) yields {"NVCItem", "Item", "item_"}.
     */
    private static String[] cl(String table, String alias, String prefix, String[] columns) {
        String[] r = new String[3 + (columns == null ? 0 : columns.length)];
        r[0] = table; r[1] = alias; r[2] = prefix;
        if (columns != null) System.arraycopy(columns, 0, r, 3, columns.length);
        return r;
    }

    /**
     * Registers the Fill for one resource. With no trailing cl arguments, columnLists is an empty
     * array and fill's column loop does nothing.
     */
    private void q(int res, Object[] args, String where, String appended, String[] markers, String[]... columnLists) {
        Fill f = new Fill();
        f.args = args; f.where = where; f.appended = appended; f.markers = markers; f.columnLists = columnLists;
        fills.put(res, f);
    }

    private static String columns(SQLiteDatabase db, String table, String alias, String prefix) {
        StringBuilder sb = new StringBuilder();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) {
            if (sb.length() > 0) sb.append(", ");
            String col = c.getString(c.getColumnIndexOrThrow("name"));
            sb.append(alias).append('.').append(col).append(" as ").append(prefix).append(col);
        }
        c.close();
        return sb.toString();
    }

    /** Fills a query resource as BaseDAO.getSQL / getSQLWhere / replaceColumnList and the callers do. */
    private static String fill(SQLiteDatabase db, String text, Fill f) {
        // Formatting comes first because the WHERE text, the appended text and the marker
        // replacements carry LIKE patterns such as '%a%', which String.format would read as format
        // specifiers. A non-null but empty args array still runs the text through format, so "%%"
        // collapses to "%" and an unmatched %s throws.
        String sql = f.args == null ? text : String.format(text, f.args);
        // A null where removes the marker entirely. "orderAmount = 0" becomes " AND (orderAmount =
        // 0)" in place of the marker.
        sql = sql.replace("/*WHERE_CLAUSE*/", f.where == null ? "" : " AND (" + f.where + ")");
        for (String[] c : f.columnLists) {
            String list;
            // A length-3 spec came from cl with null columns, so the list is taken from the live
            // table instead.
            if (c.length == 3) {
                list = columns(db, c[0], c[1], c[2]);
            } else {
                StringBuilder sb = new StringBuilder();
                for (int i = 3; i < c.length; i++) {
                    if (sb.length() > 0) sb.append(", ");
                    sb.append(c[1]).append('.').append(c[i]).append(" as ").append(c[2]).append(c[i]);
                }
                list = sb.toString();
            }
            String marker = "/*COLUMN_LIST*/" + c[1] + ".*";
            assertTrue("column list marker " + marker, sql.contains(marker));
            sql = sql.replace(marker, list);
        }
        if (f.markers != null) {
            for (int i = 0; i < f.markers.length; i += 2) sql = sql.replace(f.markers[i], f.markers[i + 1]);
        }
        // Appended text goes on last, after all replacements, so filters and ORDER BY clauses land
        // at the very end of the statement unchanged.
        if (f.appended != null) sql += f.appended;
        return sql;
    }

    /**
     * Walks the R.string fields by reflection and keeps those with the given prefix. For each, it
     * asserts that the resource text matches the pattern and returns the first captured group,
     * lower-cased. Each kept field name is also added to the caller's list.
     */
    private static List<String> names(Resources res, String prefix, Pattern pattern, List<String> resourceNames) throws Exception {
        List<String> out = new ArrayList<>();
        for (Field field : R.string.class.getFields()) {
            if (!field.getName().startsWith(prefix)) continue;
            String text = res.getString(field.getInt(null));
            Matcher m = pattern.matcher(text);
            assertTrue(field.getName() + ": " + text, m.find());
            // Lower-cased to match the keys of the sqlite_master set, whose names are lower-cased
            // the same way.
            out.add(m.group(1).toLowerCase());
            resourceNames.add(field.getName());
        }
        return out;
    }

    @Test
    public void freshDatabaseHasEverySchemaObjectAndEveryQueryResourceRunsOnIt() throws Exception {
        NaviconApplication app = NaviconApplication.getInstance();
        Resources res = app.getResources();
        // Schema and queries are checked against the database this helper hands out, not one built
        // by the test.
        SQLiteDatabase db = app.getDatabaseHelper().getWritableDatabase();

        Set<String> present = new HashSet<>();
        // sqlite_master lists every table, index, view and trigger with its type, so the keys take
        // forms like "table:nvcitem" and "index:<name>".
        Cursor m = db.rawQuery("SELECT type, name FROM sqlite_master", null);
        while (m.moveToNext()) present.add(m.getString(0) + ":" + m.getString(1).toLowerCase());
        m.close();

        List<String> resourceNames = new ArrayList<>();
        List<String> tables = names(res, "table_", Pattern.compile("CREATE TABLE IF NOT EXISTS (\\w+)"), resourceNames);
        List<String> indexes = names(res, "index_", Pattern.compile("CREATE INDEX IF NOT EXISTS (\\w+)"), resourceNames);
        // These counts pin how many table_ and index_ resources exist, so adding or removing a
        // schema resource means updating them.
        assertEquals(59, tables.size());
        assertEquals(75, indexes.size());
        // A resource whose CREATE statement did not run on the fresh database fails here with its
        // own name in the message.
        for (String t : tables) assertTrue("table " + t, present.contains("table:" + t));
        for (String i : indexes) assertTrue("index " + i, present.contains("index:" + i));

        // Each q mirrors how a DAO fills one resource. Placeholders such as "G1" only have to make
        // valid SQL literals, because the check is whether the statement parses and resolves its
        // tables and columns, not what rows it returns. This one formats three arguments, an
        // address column list, a dictionary column list and a guid, then appends a filter and an
        // ORDER BY.
        q(R.string.sql_all_suppliers_for_prospect, new Object[]{columns(db, "NVCAddress", "a", "addr_"), columns(db, "NVCDictionaryData", "td", "terr_"), "G1"}, null, " AND (s.name LIKE '%a%') ORDER BY s.name", null);
        q(R.string.sql_client_supplier_relation_cooperating, new Object[]{columns(db, "NVCCustomer", "s", "supp_"), columns(db, "NVCAddress", "a", "addr_"), columns(db, "NVCDictionaryData", "td", "terr_"), "G1", "G1"}, null, " AND cs.isPreferable = 1 AND (s.name LIKE '%a%') ORDER BY s.name", null);
        q(R.string.sql_client_supplier_relation_cooperating_count, new Object[]{"G1", "G1"}, null, null, null);
        q(R.string.sql_client_supplier_relation_modified_objects, null, null, null, null);
        q(R.string.sql_client_supplier_relation_related_customers, new Object[]{"G1"}, null, " AND (c.name LIKE '%a%') ORDER BY name", null);
        q(R.string.sql_client_supplier_relation_related_customers_count, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_client_supplier_relation_related_suppliers, new Object[]{"G1", "G1"}, null, " AND relation.isPreferable = 1 AND (NVCCustomer.name LIKE '%a%') ORDER BY NVCCustomer.name", null);
        q(R.string.sql_dao_GPS_event_activity, new Object[]{"G1"}, null, null, null, cl("NVCDictionaryData", "EventType", "type_", DD));
        q(R.string.sql_dao_activity_definition, null, null, null, null);
        q(R.string.sql_dao_activity_definition_by_guid, new Object[]{"G1"}, null, null, null, cl("NVCDictionaryData", "EventType", "type_", DD));
        q(R.string.sql_dao_activity_definition_modified_objects, null, null, null, null);
        q(R.string.sql_dao_activity_object_by_event_activity_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_activity_object_by_order_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_activity_object_modified_objects, null, null, null, null);
        q(R.string.sql_dao_address_modified_objects, null, null, null, null);
        q(R.string.sql_dao_addresses, null, null, " AND (a.customerGuid = 'G1' and a.isMainAddress = 1 AND a.parentGuid IS NULL)", null);
        q(R.string.sql_dao_addresses_of_customer_counts, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_addresses_with_proposals, null, null, " AND (address.customerGuid = 'G1')", null);
        // An empty args array, rather than null, still sends the text through String.format. The
        // three column-list markers are replaced in order: Priority and AlertType with the
        // dictionary-data columns, and Customer with every column of NVCCustomer.
        q(R.string.sql_dao_alert_details, new Object[]{}, "NVCAlert.guid = 'G1'", null, null, cl("NVCDictionaryData", "Priority", "priority_", DD), cl("NVCDictionaryData", "AlertType", "alert_type_", DD), cl("NVCCustomer", "Customer", "customer_", null));
        q(R.string.sql_dao_alert_list, new Object[]{}, "NVCAlert.alertReadDate IS NULL AND NVCAlert.typeGuid = 'G1'", null, null);
        q(R.string.sql_dao_alert_modified_objects, null, null, null, null);
        q(R.string.sql_dao_alerts, null, null, " AND (NVCAlert.guid = 'G1')", null);
        q(R.string.sql_dao_alerts_count, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_all_promotion_actions, null, "PAction.promotionVariantGuid = 'G1'", null, null);
        q(R.string.sql_dao_all_promotion_actions_by_promotion, new Object[]{"G1"}, "PAction.itemGuid = 'G2'", null, null);
        q(R.string.sql_dao_all_promotion_conditions, null, "PCondition.promotionVariantGuid = 'G1'", null, null);
        q(R.string.sql_dao_all_promotion_conditions_by_promotion, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_all_promotion_conditions_for_validation, null, null, null, null);
        q(R.string.sql_dao_all_promotion_headers, new Object[]{"G1", "G2", "G2", "G2", "G2"}, null, null, null, cl("NVCDictionaryData", "Status", "stat_", DD));
        q(R.string.sql_dao_all_promotion_variants, null, "PVariant.promotionHeaderGuid = 'G1'", null, null);
        q(R.string.sql_dao_all_promotion_variants_for_validation, null, null, null, null);
        q(R.string.sql_dao_argument, null, null, " AND (name = 'x')", null);
        q(R.string.sql_dao_attributes_by_object_type, new Object[]{"customer"}, null, " AND (a.attributeName = 'Name')", null);
        q(R.string.sql_dao_attributes_get_edit_property, new Object[]{"customer", "Name"}, null, null, null);
        // Here the extra filter is passed as a format argument, not as a where or appended text.
        // The count variant below passes "" to leave it out.
        q(R.string.sql_dao_categories_customer, new Object[]{"G1", " AND (d.shortcut = 'x')"}, null, null, null);
        q(R.string.sql_dao_categories_customer_count, new Object[]{"G1", ""}, null, null, null);
        q(R.string.sql_dao_category_customer_has_category, new Object[]{"G1", "G2"}, null, null, null);
        q(R.string.sql_dao_category_standard_header_value_modified_objects, null, null, null, null);
        q(R.string.sql_dao_child_contract_realization_targets_by_contract_participant_item_guid_and_parent_contract_target_guid, new Object[]{"G1", "G2"}, null, null, null);
        q(R.string.sql_dao_child_contract_realization_targets_by_contract_realization_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_child_contract_realization_targets_by_contract_realization_guid_and_parent_contract_target_guid, new Object[]{"G1", "G2"}, null, null, null);
        q(R.string.sql_dao_child_contract_targets_by_contract_header_guid_and_target_type, new Object[]{"G1", 2}, null, null, null);
        q(R.string.sql_dao_client_product_availability_by_client_guid, new Object[]{"G1"}, null, null, null);
        // Date bounds are passed as text with six fractional digits, the same form used for the
        // other date arguments in these fills.
        q(R.string.sql_dao_compatibile_events_count, new Object[]{"G1", "2020-01-01 00:00:00.000000", "2020-01-01 23:59:59.999000", "2020-01-01 00:00:00.000000", "2020-01-01 23:59:59.999000"}, null, null, null);
        q(R.string.sql_dao_contact_modified_objects, null, null, null, null);
        q(R.string.sql_dao_contacts, null, null, null, null);
        q(R.string.sql_dao_contacts_for_edit, new Object[]{" AND (NVCContact.customerGuid = 'G1')"}, null, null, null, cl("NVCDictionaryData", "dictType", "typeDict_", DD));
        q(R.string.sql_dao_contacts_of_customer_counts, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_contacts_with_type, new Object[]{" AND (NVCContact.customerGuid = 'G1')"}, null, null, null, cl("NVCDictionaryData", "dictType", "typeDict_", DD));
        q(R.string.sql_dao_contacts_with_type_and_proposal, new Object[]{" AND (parent.customerGuid = 'G1')"}, null, null, null, cl("NVCDictionaryData", "dictType", "typeDict_", DD));
        q(R.string.sql_dao_contract_action_list, new Object[]{" AND (name LIKE '%a%')"}, null, null, null);
        q(R.string.sql_dao_contract_header_by_first_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_contract_header_by_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_contract_header_modified_objects, null, null, null, null);
        q(R.string.sql_dao_contract_headers_list, new Object[]{" AND (name LIKE '%a%')"}, null, null, null);
        q(R.string.sql_dao_contract_item_group_modified_objects, null, null, null, null);
        q(R.string.sql_dao_contract_item_modified_objects, null, null, null, null);
        q(R.string.sql_dao_contract_items_with_item_and_realization, new Object[]{" AND ci.contractHeaderGuid = 'G1'"}, null, null, null);
        q(R.string.sql_dao_contract_items_with_item_and_realization_by_contract_header_guid_and_contract_realization_target_guid, new Object[]{"G1", "G2"}, null, null, null);
        q(R.string.sql_dao_contract_items_with_item_by_contract_header_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_contract_participant_by_guid, new Object[]{"G1"}, null, null, null);
        // The resource text stops before any WHERE, so the whole WHERE clause is supplied as
        // appended text.
        q(R.string.sql_dao_contract_participant_item_details, null, null, " WHERE ContractParticipantItem.guid = 'G1'", null);
        q(R.string.sql_dao_contract_participant_item_list, new Object[]{"G1", " AND (ContractParticipantItem.status != 0)"}, null, null, null);
        q(R.string.sql_dao_contract_participant_item_modified_objects, null, null, null, null);
        q(R.string.sql_dao_contract_participant_list, new Object[]{"G1", " AND (status != 0 AND Customer.name LIKE '%a%' AND Address.city LIKE 'a')", "ORDER BY ContractParticipant.name"}, null, null, null);
        q(R.string.sql_dao_contract_participant_list2, new Object[]{"G1", "(ContractRealizationTargetMain.contractTargetGuid == 'x' or ContractRealizationTargetMain.contractTargetGuid == 'y')", "AND (name LIKE '%a%')", "ORDER BY ContractRealization.grantedTotalDiscountValue DESC"}, null, null, null);
        q(R.string.sql_dao_contract_participant_modified_objects, null, null, null, null);
        q(R.string.sql_dao_contract_realization_by_contract_participant_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_contract_realization_modified_objects, null, null, null, null);
        q(R.string.sql_dao_contract_realization_target_by_contract_participant_item_guid_and_target_type, new Object[]{"G1", 1}, null, null, null);
        q(R.string.sql_dao_contract_realization_target_by_contract_realization_guid_and_target_type, new Object[]{"G1", 1}, null, null, null);
        q(R.string.sql_dao_contract_realization_target_item_modified_objects, null, null, null, null);
        q(R.string.sql_dao_contract_realization_target_items_with_item_by_contract_realization_target_guid, new Object[]{}, "Item.name LIKE '%a%'", null, null, cl("NVCItem", "Item", "item_", null));
        q(R.string.sql_dao_contract_realization_target_modified_objects, null, null, null, null);
        q(R.string.sql_dao_contract_realization_targets_by_contract_header_guid_and_contract_participant_item_guid, new Object[]{"G1", "G2"}, null, null, null);
        q(R.string.sql_dao_contract_realization_targets_by_contract_header_guid_contract_realization_guid, new Object[]{"G1", "G2"}, null, null, null);
        q(R.string.sql_dao_contract_realization_targets_by_contract_realization_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_contract_supplier_modified_objects, null, null, null, null);
        q(R.string.sql_dao_contract_target_by_contract_header_guid_and_type, new Object[]{"G1", "1"}, null, null, null);
        q(R.string.sql_dao_contract_target_by_contract_header_guid_and_type_and_contract_participant_item_guid, new Object[]{"G1", "1", "G2"}, null, null, null);
        q(R.string.sql_dao_contract_target_by_contract_header_guid_and_type_and_contract_realization_guid, new Object[]{"G1", "1", "G2"}, null, null, null);
        q(R.string.sql_dao_contract_target_by_parent_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_contract_target_item_modified_objects, null, null, null, null);
        q(R.string.sql_dao_contract_target_items_with_item_and_realization_by_contract_target_guid_and_contract_realization_target_guid, null, null, null, null, cl("NVCItem", "Item", "item_", null), cl("NVCContractRealizationTargetItem", "RealizationItem", "realization_", null));
        q(R.string.sql_dao_contract_target_items_with_item_by_contract_target_guid, new Object[]{}, "Item.name LIKE '%a%'", null, null, cl("NVCItem", "Item", "item_", null));
        q(R.string.sql_dao_contract_target_modified_objects, null, null, null, null);
        q(R.string.sql_dao_contract_targets_by_contract_header_guid, new Object[]{"G1", " AND (t.isObligatory = 1)"}, null, null, null);
        q(R.string.sql_dao_contract_targets_by_contract_header_guid_and_type, new Object[]{"G1", "1"}, null, null, null);
        q(R.string.sql_dao_contract_targets_by_parent_guid_and_contract_participant_item_guid, new Object[]{"G1", "G2"}, null, null, null);
        q(R.string.sql_dao_contract_targets_by_parent_guid_and_contract_realization_guid, new Object[]{"G1", "G2"}, null, null, null);
        q(R.string.sql_dao_contract_targets_join_with_items_by_contract_header_guid, new Object[]{"G1", " AND (Item.name LIKE '%a%')"}, null, null, null);
        q(R.string.sql_dao_contract_targets_with_realiation_by_contract_realization_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_customer_all, null, null, " AND (NVCCustomer.name LIKE '%a%' AND NVCAddress.latitude > 0) ORDER BY NVCCustomer.name", null);
        q(R.string.sql_dao_customer_by_group_guid, new Object[]{"G1"}, null, " AND NVCCustomer.name IS NOT NULL", null);
        q(R.string.sql_dao_customer_details, null, null, " WHERE NVCCustomer.guid = 'G1'", null);
        q(R.string.sql_dao_customer_for_edition_by_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_customer_for_order_by_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_customer_modified_objects, null, null, null, null);
        q(R.string.sql_dao_customer_proposal_data, null, null, " WHERE NVCCustomer.parentGuid = 'G1' ORDER BY NVCCustomer.updatedAt DESC", null);
        // For IN lists the argument is an already-quoted, comma-separated list, so "'G1', 'G2'" is
        // formatted straight into the SQL.
        q(R.string.sql_dao_default_product_availability_by_supplier_guids, new Object[]{"'G1', 'G2'"}, null, null, null);
        q(R.string.sql_dao_dictionary_by_guid, null, null, null, null);
        q(R.string.sql_dao_dictionary_data, null, "NVCDictionaryData.guid = 'G1'", null, null);
        q(R.string.sql_dao_dictionary_data_dict_shorcut, new Object[]{"eventstat"}, " NVCDictionaryData.dictionaryEntryCode == 'planned' ", null, null);
        q(R.string.sql_dao_dictionary_data_with_dictionary_translation, new Object[]{"X1"}, null, null, null);
        q(R.string.sql_dao_dictionary_modified_objects, null, null, null, null);
        q(R.string.sql_dao_dictionary_translation, null, null, " AND (sourceCode = 'x')", null);
        q(R.string.sql_dao_event_activities, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_event_activities_for_order, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_event_activity__modified_objects, null, null, null, null);
        q(R.string.sql_dao_event_by_guid, new Object[]{"G1"}, null, null, null, cl("NVCDictionaryData", "Status", "stat_", DD));
        q(R.string.sql_dao_event_category, null, null, null, null);
        q(R.string.sql_dao_event_category_activities_without_event_variant, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_event_category_activity_by_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_event_category_activity_modified_objects, null, null, null, null);
        q(R.string.sql_dao_event_category_by_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_event_category_modified_objects, null, null, null, null);
        q(R.string.sql_dao_event_category_variant_modified_objects, null, null, null, null);
        q(R.string.sql_dao_event_modified_objects, null, null, null, null);
        q(R.string.sql_dao_event_person_modified_objects, null, null, null, null);
        q(R.string.sql_dao_event_standard_frequency_for_customer_category_and_date, new Object[]{"G1", "2020-01-01", "2020-01-01", "G2", "2020-01-01", "2020-01-01"}, null, null, null);
        q(R.string.sql_dao_event_standard_frequency_modified_objects, null, null, null, null);
        q(R.string.sql_dao_event_subcategory_modified_objects, null, null, null, null);
        // The where text mixes double- and single-quoted literals and refers to client_city, a
        // name the query itself must provide for this to resolve.
        q(R.string.sql_dao_events_list, new Object[]{""}, " ([Status].dictionaryEntryCode == \"planned\" and dateTimeFrom < '2020-01-01 00:00:00.000000' or [Status].dictionaryEntryCode == 'atrealization') AND NVCEvent.customerGuid == \"G1\" AND client_city LIKE 'a'", null, null, cl("NVCDictionaryData", "Status", "stat_", DD));
        q(R.string.sql_dao_events_of_customer_counts, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_events_of_event_category_counts, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_get_promotion_by_guid, new Object[]{"G1"}, null, null, new String[]{"/*ORDER_GUID*/", "G2", "/*CLIENT_GUID*/", "G3"});
        q(R.string.sql_dao_gps_activity_definition, null, null, null, null, cl("NVCDictionaryData", "EventType", "type_", DD));
        q(R.string.sql_dao_gps_event_category_activity_for_event_category, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_group_guids_excluding_guids, new Object[]{"'G1', 'G2'"}, "name LIKE '%a%'", null, null);
        q(R.string.sql_dao_group_is_customer_in_group, new Object[]{"G1", "G2"}, null, null, null);
        q(R.string.sql_dao_group_items, null, "groupGuid = 'G1'", null, null);
        q(R.string.sql_dao_group_pharmanet_for_customer_basic_trade_info, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_group_pharmanet_full_by_customer_guid, new Object[]{"G1"}, null, null, null, cl("NVCDictionaryData", "typeDict", "type_", DD));
        q(R.string.sql_dao_groups, null, "NVCGroup.guid = 'G1'", null, null);
        q(R.string.sql_dao_groups_by_customer_guid, new Object[]{"G1"}, "name LIKE '%a%'", null, null);
        q(R.string.sql_dao_groups_by_guid, new Object[]{"G1"}, null, null, null, cl("NVCDictionaryData", "typeDict", "type_", DD));
        q(R.string.sql_dao_groups_by_guids, new Object[]{"'G1', 'G2'"}, "name LIKE '%a%'", null, null);
        q(R.string.sql_dao_groups_child, new Object[]{"G1"}, "NVCGroup.name LIKE '%a%'", null, null);
        q(R.string.sql_dao_groups_child_guids, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_groups_excluding_guids, new Object[]{"'G1', 'G2'"}, "name LIKE '%a%'", null, null);
        q(R.string.sql_dao_groups_full, new Object[]{" AND (name LIKE '%a%')"}, null, null, null, cl("NVCDictionaryData", "typeDict", "typeDict_", DD));
        q(R.string.sql_dao_groups_items_by_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_groups_items_with_customer_address_by_guid, new Object[]{"G1"}, null, " AND name LIKE '%a%'", null);
        q(R.string.sql_dao_groups_joined_to_contract_action_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_item_by_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_items, new Object[]{"AND typeDict.dictionaryEntryCode = 'bloz' AND (NVCItem.name LIKE '%a%')"}, null, null, null);
        q(R.string.sql_dao_items_by_groups, new Object[]{"'G1', 'G2'"}, null, null, null);
        q(R.string.sql_dao_main_contact_by_type_for_customer, new Object[]{"phone", "G1"}, null, null, null);
        q(R.string.sql_dao_main_contract_targets_by_contract_header_guid_and_contract_participant_item_guid, new Object[]{"G1", "G2"}, null, null, null);
        q(R.string.sql_dao_main_contract_targets_by_contract_header_guid_contract_realization_guid, new Object[]{"G1", "G2"}, null, null, null);
        q(R.string.sql_dao_notes_modified_objects, null, null, null, null);
        q(R.string.sql_dao_notes_of_customer_counts, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_notes_with_type, new Object[]{" AND (NVCNotes.customerGuid = 'G1' AND NVCNotes.type = 1)"}, null, null, null);
        q(R.string.sql_dao_object_dictionary_data_categories_for_customer, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_object_dictionary_data_get_freeze_category, null, "objectDict.objectGuid = 'G1' AND objectDict.isMineLine = 1", null, null);
        q(R.string.sql_dao_object_dictionary_data_get_proposal_category, null, "objectDict.objectGuid = 'G1' AND objectDict.isMineLine = 1", null, null);
        q(R.string.sql_dao_offer, null, null, " AND (name LIKE '%a%')", null);
        q(R.string.sql_dao_offer_by_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_offer_current, new Object[]{"2020-01-01 00:00:00.000000", "2020-01-01 00:00:00.000000"}, null, null, null);
        q(R.string.sql_dao_offer_current_guid, null, null, null, null);
        q(R.string.sql_dao_offer_items, null, null, " AND (NVCOfferItem.offerGuid = 'G1' AND NVCItem.name LIKE '%a%')", null);
        q(R.string.sql_dao_offer_items_list, new Object[]{"2020-01-01 00:00:00.000000", "2020-01-01 00:00:00.000000", " AND (NVCItem.name LIKE '%a%' AND item_name LIKE 'a')"}, null, null, null);
        q(R.string.sql_dao_offer_items_simple, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_options, null, "shortcut = 'OPC121'", null, null);
        q(R.string.sql_dao_order_by_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_order_details, null, "NVCOrderHeader.guid = 'G1'", null, null, cl("NVCCustomer", "Client", "client_", null), cl("NVCCustomer", "Supplier", "supp_", null), cl("NVCDictionaryData", "Status", "stat_", DD), cl("NVCDictionaryData", "OrderType", "type_", DD), cl("NVCDictionaryData", "Destiny", "destiny_", DD), cl("NVCDictionaryData", "ExpectedSendingInfo", "expsi_", DD), cl("NVCDictionaryData", "ClientTerritorial", "terr_", DD));
        q(R.string.sql_dao_order_for_promotion, new Object[]{"G1"}, null, null, null, cl("NVCDictionaryData", "Status", "stat_", DD), cl("NVCDictionaryData", "OrderType", "type_", DD), cl("NVCDictionaryData", "Destiny", "destiny_", DD));
        q(R.string.sql_dao_order_item_delete_suborder_items_by_parent_order, new Object[]{"G1"}, "orderAmount = 0", null, null);
        q(R.string.sql_dao_order_item_promotion_action_by_order, new Object[]{"G1"}, null, null, null, cl("NVCPromotionAction", "PAction", "action_", null));
        // Here the where clause and the marker pairs are both applied. The marker swaps happen
        // after the where clause has been inserted.
        q(R.string.sql_dao_order_item_promotion_action_by_order_item, null, "OrderItemPromAction.promotionHeaderGuid = 'G1'", null, new String[]{"/*ORDER_GUID*/", "G1", "/*ORDERITEM_GUID*/", "G2"});
        q(R.string.sql_dao_order_item_promotion_action_contains_promheader, null, null, null, new String[]{"/*ORDER_GUID*/", "G1", "/*PROMHEADER_GUID*/", "G2"});
        q(R.string.sql_dao_order_item_update_subitem_amount, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_order_items_by_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_order_items_by_guid_full, new Object[]{"G1"}, null, null, null, cl("NVCItem", "NVCItem", "item_", null));
        // The second spec lists its columns by name, so the PromHeader marker becomes
        // "PromHeader.guid as promh_guid, PromHeader.name as promh_name, …" for just those seven
        // columns instead of the whole table.
        q(R.string.sql_dao_order_items_by_order_full, new Object[]{"G1"}, "orderAmount > 0", null, null, cl("NVCItem", "NVCItem", "item_", null), cl("NVCPromotionHeader", "PromHeader", "promh_", new String[]{"guid", "name", "description", "version", "noteForSupplier", "isIndividual", "destinyGuid"}));
        q(R.string.sql_dao_order_items_by_order_with_items, new Object[]{"G1"}, "orderAmount > 0 AND NVCOrderItem.parentGuid = 'G2'", null, null, cl("NVCItem", "NVCItem", "item_", null), cl("NVCPromotionHeader", "PromHeader", "promh_", new String[]{"guid", "name", "description", "version", "noteForSupplier", "isIndividual", "destinyGuid"}));
        // An empty args array plus a long where clause. The EXISTS subquery and the client_name
        // reference must both resolve inside the filled query.
        q(R.string.sql_dao_order_list, new Object[]{}, "orderMembership IN (1, 0) AND orderNumber LIKE '%1%' AND orderTypeGuid = 'G1' AND supplierGuid LIKE 'G' AND client_name LIKE 'a' AND EXISTS (SELECT 1 FROM NVCOrderItem WHERE NVCOrderItem.orderGuid = NVCOrderHeader.guid)", null, null, cl("NVCDictionaryData", "OrderType", "type_", DD));
        q(R.string.sql_dao_order_values, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_orders, null, null, " AND (NVCOrderHeader.clientGuid = 'G1')", null);
        q(R.string.sql_dao_orders_of_customer_counts, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_orders_of_supplier_counts, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_orders_suborders, new Object[]{"G1"}, "NVCOrderHeader.positionGuid <> 'G2'", null, null, cl("NVCCustomer", "Client", "client_", null), cl("NVCCustomer", "Supplier", "supp_", null), cl("NVCDictionaryData", "Status", "stat_", DD), cl("NVCDictionaryData", "OrderType", "type_", DD), cl("NVCDictionaryData", "Destiny", "destiny_", DD), cl("NVCDictionaryData", "ExpectedSendingInfo", "expsi_", DD), cl("NVCDictionaryData", "ClientTerritorial", "terr_", DD));
        q(R.string.sql_dao_period_definition_by_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_period_definition_modified_objects, null, null, null, null);
        q(R.string.sql_dao_product_availability_by_client_guid, new Object[]{"G1", "G2"}, null, null, null);
        q(R.string.sql_dao_product_availability_by_supplier_guid, new Object[]{"G1", "G1"}, null, null, null);
        q(R.string.sql_dao_promotion_header_by_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_promotion_headers_list, new Object[]{" AND (promotion_header_name LIKE '%a%')"}, null, null, null);
        q(R.string.sql_dao_promotion_items_by_promotion, new Object[]{"G1", "G1"}, "i.name LIKE '%a%'", null, null);
        q(R.string.sql_dao_promotion_names_by_order_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_rights, null, "shortcut = 'x'", null, null);
        q(R.string.sql_dao_standard_definition_header_modified_objects, null, null, null, null);
        q(R.string.sql_dao_supplier_all, null, null, " AND (NVCCustomer.name LIKE '%a%') ORDER BY NVCCustomer.name", null);
        q(R.string.sql_dao_supplier_by_contract_header_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_supplier_by_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_supplier_for_order_by_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_unrealized_obligatory_event_activities, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_dao_user_account, null, "login = 'x'", null, null);
        q(R.string.sql_dao_user_account_by_user, new Object[]{"000000", "jan"}, null, null, null);
        q(R.string.sql_order_item_modified_objects, null, null, null, null);
        q(R.string.sql_order_item_promotion_action_modified_objects, null, null, null, null);
        q(R.string.sql_order_maximum_valid_date_by_order_guid, new Object[]{"G1"}, null, null, null);
        q(R.string.sql_order_modified_objects, null, null, null, null);
        q(R.string.sql_proposal_modified_objects, null, null, null, null);
        // Once every fill is registered, the loop below checks them against the actual sql_
        // resources.
        q(R.string.sql_update_prefered_client_supplier_relation, new Object[]{"G1", "G2"}, null, null, null);

        List<String> failures = new ArrayList<>();
        int checked = 0;
        // Every sql_ field must have a fill. A missing one is recorded and skipped, so a single
        // run reports all gaps and errors together.
        for (Field field : R.string.class.getFields()) {
            if (!field.getName().startsWith("sql_")) continue;
            Fill f = fills.get(field.getInt(null));
            if (f == null) {
                failures.add(field.getName() + ": no filling given");
                continue;
            }
            // The resource id from reflection looks up both the Fill and the text, and fill must
            // succeed before the statement is tried.
            String sql = fill(db, res.getString(field.getInt(null)), f);
            try {
                // Statements starting with UPDATE or DELETE are only compiled and never executed,
                // so the database is not changed. Compiling still catches syntax errors and
                // unknown tables or columns. The prefix test is case-sensitive and does not skip
                // leading whitespace.
                if (sql.startsWith("UPDATE") || sql.startsWith("DELETE")) {
                    db.compileStatement(sql).close();
                } else {
                    // Everything else goes through rawQuery. getCount makes the cursor actually
                    // run the query, so errors that appear only at execution show up here.
                    Cursor c = db.rawQuery(sql, null);
                    c.getCount();
                    c.close();
                }
                checked++;
            } catch (RuntimeException e) {
                failures.add(field.getName() + ": " + e.getMessage());
            }
        }
        // The failure list is the assertion message, so one failing run names every broken
        // resource.
        assertEquals(failures.toString(), 0, failures.size());
        // When there are no failures, checked equals the number of sql_ resources. Equality with
        // fills.size then means every registered fill was used by exactly one sql_ resource.
        assertEquals(fills.size(), checked);
    }
}

/*
 * Loads a single promotion row through a raw SQL resource and, on request, builds its variants
 * underneath it with their conditions and actions. Every public getPromotionByGuid overload ends
 * in the six-argument form. That form opens the cursor, maps the first row with objectFromCursor
 * and then calls loadVariantsAndActions. When an order guid is given, the order is fetched first
 * so that its client guid can go into the query and the order can be attached to the result.
 * Variants, conditions and actions each come from their own DAO and are matched to variants by
 * guid in memory.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.Order;
import pl.selvalor.ksnaviconcommon.model.Promotion;
import pl.selvalor.ksnaviconcommon.model.PromotionAction;
import pl.selvalor.ksnaviconcommon.model.PromotionCondition;
import pl.selvalor.ksnaviconcommon.model.PromotionHeader;
import pl.selvalor.ksnaviconcommon.model.PromotionVariant;

public class PromotionDAO extends BaseDAO<Promotion> {

    public PromotionDAO() {
        super("");
    }

    /**
     * Shortest form: variants are loaded but their action lists are not, and no extra order clause
     * is added.
     */
    public Promotion getPromotionByGuid(String spoGuid, String orderGuid) {
        return getPromotionByGuid(spoGuid, orderGuid, true, false);
    }

    public Promotion getPromotionByGuid(String spoGuid, String orderGuid, boolean includeVariants, boolean includeActions) {
        return getPromotionByGuid(spoGuid, orderGuid, includeVariants, includeActions, null);
    }

    public Promotion getPromotionByGuid(String spoGuid, String orderGuid, String clientGuid
            , boolean includeVariants, boolean includeActions) {
        return getPromotionByGuid(spoGuid, orderGuid, clientGuid, includeVariants, includeActions, null);
    }

    /**
     * Pobiera rabat o podanym id i buduje na nim jego składowe (promotion varianty i ich akcje)
     * @param spoGuid [SpoGuid] rabatu
     * @return Rabat
     */
    public Promotion getPromotionByGuid(String spoGuid, String orderGuid, boolean includeVariants, boolean includeActions, String orderWhere) {
        // clientGuid starts as an empty string so that the String.replace in getPromotionCursor
        // gets a non-null value; it takes the order's client guid only when orderGuid is
        // non-empty.
        String clientGuid = "";
        Order order = null;
        if (!TextUtils.isEmpty(orderGuid)) {
            order = new OrderDAO().getOrderForPromotion(orderGuid);
            clientGuid = order.getClientGuid();
        }
        Promotion promotion = getPromotionByGuid(spoGuid, orderGuid, clientGuid, includeVariants, includeActions, orderWhere);
        // The order is attached only when a promotion was found; with an empty orderGuid, order
        // stays null and nothing is set.
        if (promotion != null && order != null) {
            promotion.setOrder(order);
        }
        return promotion;
    }

    public Promotion getPromotionByGuid(String spoGuid, String orderGuid, String clientGuid
            , boolean includeVariants, boolean includeActions, String orderWhere) {
        Cursor itemCursor = getPromotionCursor(spoGuid, orderGuid, clientGuid, orderWhere);
        Promotion promotion = null;
        try {
            // Only the first row is used; any further rows the query returns are ignored.
            if (itemCursor.moveToNext()) {
                promotion = objectFromCursor(itemCursor);

                if (includeVariants) {
                    promotion = loadVariantsAndActions(promotion, includeActions);
                }
            }
        } catch (Exception ex) {
            // Any exception while mapping the row or loading its children is printed and turned
            // into a null result, so callers cannot tell a missing promotion from a failed load.
            ex.printStackTrace();
            promotion = null;
        } finally {
            DbHelper.closeCursor(itemCursor);
        }

        return promotion;
    }

    /**
     * Children are keyed by the header guid, or by the promotion's own guid when it has no header.
     * Each child DAO is queried once for the whole header, and the flat lists are then split per
     * variant in memory, so the cost grows with variants times conditions (plus actions). Every
     * variant gets a fresh condition list; action lists are set only when includeActions is true.
     */
    public Promotion loadVariantsAndActions(Promotion promotion, boolean includeActions) {

        PromotionHeader header = promotion.getPromotionHeader();
        String headerGuid = header != null ? header.getGuid() : promotion.getGuid();

        // pobieramy wszystkie warianty dla promocji
        ArrayList<PromotionVariant> variants = new PromotionVariantDAO().getPromotionVariantsByHeaderGuid(headerGuid);
        promotion.setPromotionVariants(variants);

        // pobieramy wszystkie warunki dla promocji
        ArrayList<PromotionCondition> promotionConditionList = new PromotionConditionDAO().getPromotionConditionsByPromotion(headerGuid);
        ArrayList<PromotionAction> promotionActionList = null;

        // pobieramy pozycje promocji
        if (includeActions) {
            promotionActionList = new PromotionActionDAO().getPromotionActionsByPromotion(headerGuid);
        }

        ArrayList<PromotionCondition> promotionVariantConditionList;
        ArrayList<PromotionAction> promotionVariantActionList;

        for(PromotionVariant variant : variants) {
            String variantGuid = variant.getGuid();

            // do wariantu dodajemy tylko jego warunki
            promotionVariantConditionList = new ArrayList<>();
            // A condition whose variant guid is null never matches, because equals is called on
            // the variant's guid, not on the condition's.
            for (PromotionCondition condition : promotionConditionList) {
                // nie ma warunku bez wariantu
                if (variantGuid.equals(condition.getPromotionVariantGuid())) {
                    promotionVariantConditionList.add(condition);
                }
            }
            variant.setConditionList(promotionVariantConditionList);

            if (includeActions) {
                // do wariantu dodajemy tylko jego pozycje
                promotionVariantActionList = new ArrayList<>();
                for (PromotionAction action : promotionActionList) {
                    if (variantGuid.equals(action.getPromotionVariantGuid())) {
                        promotionVariantActionList.add(action);
                    }
                }
                variant.setActionList(promotionVariantActionList);
            }
        }
        return promotion;
    }

    public Cursor getPromotionCursor(String spoGuid, String orderGuid, String clientGuid, String orderWhere) {
        String sql = getSQLWhere(R.string.sql_dao_get_promotion_by_guid, orderWhere, spoGuid);

        // String.replace throws NullPointerException on a null replacement, so a null
        // orderGuid is put in as an empty string and clientGuid must be non-null here.
        // Both values go into the SQL text verbatim.
        sql = sql
                .replace("/*ORDER_GUID*/", orderGuid != null ? orderGuid : "")
                .replace("/*CLIENT_GUID*/", clientGuid)
        ;

        return openRawQueryCursor(sql);
    }

    public Promotion objectFromCursor(Cursor cursor) throws ParseException {
        return objectFromCursor(cursor, "");
    }

    /**
     * Header columns are read with the prefix, but PromotionActive and InitialInactiveReason are
     * read by their bare names, so a prefixed query must still expose those two columns without
     * the prefix.
     */
    public Promotion objectFromCursor(Cursor cursor, String prefix) throws ParseException {
        Promotion promotion = new Promotion();
        super.fillFromCursorCommonObject(promotion, cursor, prefix);

        // Any value above zero counts as active; zero or a negative value means inactive.
        promotion.setPromotionActive(DbHelper.getInt(cursor, "PromotionActive") > 0);

        // The header returned by getPromotionHeader is filled in place through the package-private
        // PromotionHeaderDAO overload instead of being replaced.
        PromotionHeader header = promotion.getPromotionHeader();
        PromotionHeaderDAO headerDAO = new PromotionHeaderDAO();
        headerDAO.objectFromCursor(header, cursor, prefix);

        header.setInitialInactiveReason(DbHelper.getInt(cursor, "InitialInactiveReason", -1));

        return promotion;
    }

    @Override
    protected ContentValues getObjectContentValues(Promotion object) {
        ContentValues cv = new ContentValues();
        // Only the common base-class fields are written; promotion-specific values such as
        // PromotionActive are not part of the content values.
        super.putContentValuesCommonFields(cv, object);

        return cv;
    }

    @Override
    public ArrayList<Promotion> getModifiedObjectList() {
        return null;
    }
}

package pl.selvalor.ksandroidcommon.helper;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Static helper methods to help convert data.
 * Some methods are parameterized by default values in static fields of this class
 */
public class ConvertHelper {
    public static int DECIMAL_PLACES = 2;
    public static int DECIMAL_PLACES_CURRENCY = 2;

    public static double roundToDecimals(final double d) {
        return roundToDecimals(d, DECIMAL_PLACES);
    }

    public static double roundToDecimals(final double d, final int decimalPlaces) {
        final double value = (double) Math.round(d * Math.pow(10, decimalPlaces));
        return value / Math.pow(10, decimalPlaces);
    }

    public static double roundCurrency(final double value) {
        return roundToDecimals(value, DECIMAL_PLACES_CURRENCY);
    }

    public static double roundCurrency(final BigDecimal value) {
        return roundCurrency(value.doubleValue());
    }

    /**
     * Forms the quantity string value and joins it to the quantity amount.
     *
     * @param quantity Quantity value.
     * @param quantityForms Three string representing a form of quantity term.
     * @return Final quantity string with the user friendly quantity term.
     */
    public static String getQuantityStringForm(int quantity, String[] quantityForms) {
        final int remainder = quantity % 100;
        String quantityTermString = null;

        if (remainder == 0) {
            quantityTermString = quantityForms[2];
        } else {
            if (quantity == 1) {
                quantityTermString = quantityForms[0];
            } else {
                if (remainder >= 2 && remainder <= 4) {
                    quantityTermString = quantityForms[1];
                } else {
                    if (remainder >= 5 && remainder <= 19) {
                        quantityTermString = quantityForms[2];
                    } else {
                        if (remainder >= 20) {
                            if (remainder % 10 >= 2 && remainder % 10 <= 4) {
                                quantityTermString = quantityForms[1];
                            } else {
                                quantityTermString = quantityForms[2];
                            }
                        }
                    }
                }
            }
        }

        if (quantityTermString == null) {
            quantityTermString = quantityForms[2];
        }

        return String.format(Locale.getDefault(), "%d %s", quantity, quantityTermString);
    }
}

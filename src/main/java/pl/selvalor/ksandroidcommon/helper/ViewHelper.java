/*
 * Shows a money amount in a TextView with exactly two decimals, a comma as decimal separator and a
 * space as grouping separator. Two variants render the fraction as small superscript HTML, one of
 * them with a prefix. The third appends a unit as plain text.
 */
package pl.selvalor.ksandroidcommon.helper;

import android.graphics.Paint;
import android.text.Html;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public abstract class ViewHelper {

	/** formatuje wyswietlanie kwot */
	public static void formatCurrencyTextView(TextView textView, double value, boolean paintOverText) {
		DecimalFormat formatter;
		formatter = (DecimalFormat) DecimalFormat.getInstance();
		// Fresh symbols replace the locale's separators, so the only comma in the output is the
		// decimal one. Minimum and maximum fraction digits of 2 guarantee that the comma is
		// present.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator(',');
		symbols.setGroupingSeparator(' ');
		formatter.setDecimalFormatSymbols(symbols);
		formatter.setMinimumFractionDigits(2);
		formatter.setMinimumIntegerDigits(1);
		formatter.setMaximumFractionDigits(2);
		String formatted = formatter.format(value).trim();
		// Splits on that comma: 1234.5 formats as "1 234,50" under a locale that groups by three,
		// and renders as "1 234" followed by a superscript "50".
		textView.setText(Html.fromHtml(formatted.split(",")[0] + "<sup><small>" + formatted.split(",")[1]
				+ "</small></sup>"));
		if (paintOverText) {
			// Strike-through is added here and cleared otherwise, so it always follows the latest
			// call.
			textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			textView.setPaintFlags(textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}
	}

	/** Formatuje kwote i dopisuje do niej jednostke przekazana w parametrze unit, bez indeksu gornego. */
	public static void formatCurrencyTextViewWithNoUpperIndex(TextView textView, String unit, double value, boolean paintOverText){
		DecimalFormat formatter;
		formatter = (DecimalFormat) DecimalFormat.getInstance();
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator(',');
		symbols.setGroupingSeparator(' ');
		formatter.setDecimalFormatSymbols(symbols);
		formatter.setMinimumFractionDigits(2);
		formatter.setMinimumIntegerDigits(1);
		formatter.setMaximumFractionDigits(2);

		// No trim or HTML here, so 5 with unit "kg" gives "5,00 kg".
		String formatted = String.format("%s %s", formatter.format(value), unit);

		textView.setText(formatted);

		if (paintOverText) {
			textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			textView.setPaintFlags(textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}

	}

	/** DOdatkowo formatuje wyswietlanie kwot z dodatkowym tekstem */
	public static void formatCurrencyTextViewWithAdditionalText(TextView textView, String prefix, double value,
																boolean paintOverText) {
		DecimalFormat formatter;
		formatter = (DecimalFormat) DecimalFormat.getInstance();
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator(',');
		symbols.setGroupingSeparator(' ');
		formatter.setDecimalFormatSymbols(symbols);
		formatter.setMinimumFractionDigits(2);
		formatter.setMinimumIntegerDigits(1);
		formatter.setMaximumFractionDigits(2);
		String formatted = formatter.format(value).trim();
		// The prefix goes through Html.fromHtml together with the number, so any markup in it is
		// interpreted rather than shown literally.
		textView.setText(Html.fromHtml(prefix + formatted.split(",")[0] + "<sup><small>"
				+ formatted.split(",")[1] + "</small></sup>"));
		if (paintOverText) {
			textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			textView.setPaintFlags(textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}
	}

}

/*
 * Formats BigDecimal or double amounts with digit grouping and at most two fraction digits, then
 * appends the " zł" suffix.
 */
package pl.selvalor.ksnaviconcommon.formatter;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class CurrencyFormat {
	private DecimalFormat mDecimalFormat= null;

	public CurrencyFormat() {
		mDecimalFormat = new DecimalFormat("#,##0.##");
	}
	
	public final String format(BigDecimal value) {
		return mDecimalFormat.format(value) + " zł";
	}	
	public final String format(double value) {
		return mDecimalFormat.format(value) + " zł";
	}	
}

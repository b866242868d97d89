package pl.selvalor.ksandroidcommon.helper;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

public class TextHelper {

	/** systemowy separator dla przejścia do nowej linii */
	public static String getLineSeparator() {
		return System.getProperty("line.separator");
	}

	/** łączy podane fragmenty stringów w jeden napis. Poszczególne wartości rozdziela przecinkiem. */
	public static String concatStrings(String... sources) {
		// The separator depends on whether the result so far is empty, so leading empty parts
		// vanish but later ones still add ", ". For ("", "a", "", "b") this gives "a, , b".
		String concat = "";
		for (String str : sources) {
			if (!TextUtils.isEmpty(concat)) {
				concat = concat.concat(", " + notNull(str));
			} else {
				concat = concat.concat(notNull(str));
			}
		}
		return concat;
	}

	/** łączy podane fragmenty stringów w jeden napis. Poszczególne wartości rozdziela prziniesionym separatorem. */
	public static String concatStringsWithSeparator(String separator, String... sources) {
		// Same rule as concatStrings, with a caller-supplied separator.
		String concat = "";
		for (String str : sources) {
			if (!TextUtils.isEmpty(concat)) {
				concat = concat.concat(separator + notNull(str));
			} else {
				concat = concat.concat(notNull(str));
			}
		}
		return concat;
	}

	/** łączy podane fragmenty (o ile są niepuste) stringów w jeden napis. Poszczególne wartości rozdziela prziniesionym separatorem. */
	public static String concatNotEmptyStringsWithSeparator(String separator, String... sources) {
		String concat = "";
		for (String str : sources) {
			// Null and empty parts are skipped entirely: ("-", "a", null, "", "b") gives "a-b".
			if (!TextUtils.isEmpty(str)) {
				if (!TextUtils.isEmpty(concat)) {
					concat = concat.concat(separator + str);
				} else {
					concat = concat.concat(str);
				}
			}
		}
		return concat;
	}

	/** Sprawdza czy podany wzorzec jest równy przynajmniej jednej wartości. */
	public static boolean checkEqualsAny(String pattern, String... equalsToAnyOfThis) {
		// A null pattern matches only a null entry. With no candidates the result is false.
		boolean equals = false;
		for (String str : equalsToAnyOfThis) {
			if (pattern != null) {
				if (pattern.equals(str)) {
					return true;
				}
			} else {
				if (str == null) {
					return true;
				}
			}
		}
		return equals;
	}

	/** Dzieli napis na fragmenty wyznaczone przez podany separator. Puste wartości są uwzględniane. */
	public static String[] split(String text, String separator) {
		return split(text, separator, true);
	}

	/** Dzieli napis na fragmenty wyznaczone przez podany separator. Puste wartości można pominąć.
	 * 
	 * @param includeEmptyValues
	 *            Czy uwzględnic puste wartosci rozdzielone separatorem. */
	public static String[] split(String text, String separator, boolean includeEmptyValues) {
		// Null or empty text gives an empty array; an empty separator gives the whole text as one
		// element.
		if (TextUtils.isEmpty(text))
			return new String[] {};
		if (TextUtils.isEmpty(separator))
			return new String[] { text };

		ArrayList<String> valuesList = new ArrayList<String>();

		int sepAt = text.indexOf(separator);
		// Empty pieces between separators are kept only when includeEmptyValues is set. The
		// remainder is added only if non-empty, so a trailing empty piece is always dropped:
		// split("a,,b,", ",") gives ["a", "", "b"].
		while (sepAt >= 0) {
			String value = text.substring(0, sepAt);
			if (includeEmptyValues || !TextUtils.isEmpty(value)) {
				valuesList.add(value);
			}
			text = text.substring(sepAt + separator.length());

			sepAt = text.indexOf(separator);
		}
		if (!TextUtils.isEmpty(text)) {
			valuesList.add(text);
		}

		return valuesList.toArray(new String[valuesList.size()]);
	}

	/** Łączy podane wartości napisowe w jeden napis. Stringi oddzielone sa podanym separatorem. Puste wartości są
	 * pomijane, jeśli nie są dozwolone. */
	public static String concatStrings(String separator, boolean allowEmptyValues, String... parts) {
		return concatFormattedStrings(separator, null, allowEmptyValues, parts);
	}

	/** Łączy podane wartości napisowe w jeden napis. Stringi oddzielone sa podanym separatorem. Puste wartości są
	 * zawsze uwzględniane. */
	public static String concatFormattedStrings(String separator, String formatter, String... parts) {
		return concatFormattedStrings(separator, formatter, true, parts);
	}

	/**
	 * Łączy podane wartości napisowe w jeden napis. Stringi oddzielone sa podanym separatorem. Wartości są
	 * formatowane pierwszym argumentem przekazanym formatterem.
	 * 
	 * @param separator
	 *            separator oddzielający poszczegóny wartości pseudotablicy
	 * @param formatter
	 *            string formatujący poszczególne wartosci
	 * @param allowEmptyValues
	 *            uwzgledniac w wyniku końcowym puste wartości
	 * @param parts
	 *            fragmenty wartości do połączenia
	 * @return scalony napis
	 */
	public static String concatFormattedStrings(String separator, String formatter, boolean allowEmptyValues,
			String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (allowEmptyValues || !TextUtils.isEmpty(part)) {
				// The separator is added only when the builder is non-empty. An allowed empty
				// first part therefore adds no separator: (",", null, true, "", "a") gives "a".
				if (sb.length() > 0)
					sb.append(separator);
				if (formatter != null) {
					// Formatting uses the device locale, so digits and decimal marks in formatter
					// output follow it.
					sb.append(String.format(Locale.getDefault(), formatter, part));
				} else
					sb.append(part);
			}
		}
		return sb.toString();
	}

	/** Jesli stringa null zastepuje wartoscia pustego stringa */
	public static String notNull(String str) {
		return notNull(str, "");
	}

	public static String notNullStringFormat(String formatter, String content) {
		// Null or empty content gives "" without applying the formatter; otherwise the default
		// locale is used.
		if (!TextUtils.isEmpty(content)) {
			return String.format(formatter, content);
		} else
			return "";
	}

	public static String trimNotNull(String str) {
		// Null becomes "" before trimming.
		return notNull(str).trim();
	}

	/** Jesli stringa null zastepuje podana wartoscia */
	public static String notNull(String str, String nullReplace) {
		return str == null ? nullReplace : str;
	}

}

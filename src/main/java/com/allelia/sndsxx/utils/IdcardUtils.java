/*
 * Checks the format of a resident ID number. For the 18-character form it checks digits, an
 * embedded birth date and the weighted check character. For the 15-digit form it checks digits and
 * the date.
 */
package com.allelia.sndsxx.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * PRC resident ID numbers: the 18-character form with its check character, or the older 15-digit
 * form.
 */
public class IdcardUtils {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public static boolean validateCard(String idCard) {
		if (idCard == null) {
			return false;
		}
		// Trimming and uppercasing lets a lowercase check character match the 'X' in CHECK_CODES.
		String card = idCard.trim().toUpperCase();
		if (card.length() == 18) {
			// Characters 6 to 13 are read as the yyyyMMdd birth date.
			return card.substring(0, 17).matches("\\d{17}") && isDate(card.substring(6, 14))
					&& getCheckCode(card.substring(0, 17)) == card.charAt(17);
		}
		if (card.length() == 15) {
			// The six characters from index 6 are taken as yyMMdd, with "19" prefixed to make a
			// four-digit year.
			return card.matches("\\d{15}") && isDate("19" + card.substring(6, 12));
		}
		return false;
	}

	private static char getCheckCode(String first17) {
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (first17.charAt(i) - '0') * WEIGHTS[i];
		}
		// Each digit is multiplied by the weight at its position and summed, and the sum mod 11
		// picks the character. A sum of 24 gives 24 % 11 = 2, which is 'X'.
		return CHECK_CODES[sum % 11];
	}

	private static boolean isDate(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient, so a month of 13 fails to parse instead of rolling into the next year.
		format.setLenient(false);
		try {
			format.parse(yyyyMMdd);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}

/*
 * Turns a byte count into short text with a binary unit from B up to GB, in steps of 1024, with
 * digits chosen by the requested precision.
 */
package com.tm.db;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class ByteCountFormatter {

	public enum Precision {
		INTEGER, DECIMAL
	}

	private static DecimalFormat			decimalFormat	= new DecimalFormat("#####.##", new DecimalFormatSymbols(Locale.US));
	private static DecimalFormat			wholeFormat	= new DecimalFormat("###", new DecimalFormatSymbols(Locale.US));
	private static DecimalFormat			oneDecimalFormat	= new DecimalFormat("##.#", new DecimalFormatSymbols(Locale.US));

	public enum Unit2 {
		B, KB, MB, GB
	}

	/**
	 * The unit comes from the absolute value, but the sign is kept, so -1536 with INTEGER gives
	 * "-1.5 KB". In INTEGER mode, scaled values under 10 get one decimal (1536 gives "1.5 KB"),
	 * larger ones none (20480 gives "20 KB"), and plain bytes use whole digits.
	 */
	public static String formatBytes(double value, Precision prec) {
		double absValue = Math.abs(value);
		String result = "";
		Unit2 unit = Unit2.B;
		if (absValue < 1024) {
			unit = Unit2.B;
		} else if (absValue < 1024 * 1024) {
			value /= 1024;
			unit = Unit2.KB;
		} else if (absValue < 1024 * 1024 * 1024) {
			value /= 1024 * 1024;
			unit = Unit2.MB;
		} else {
			value /= 1024 * 1024 * 1024;
			unit = Unit2.GB;
		}
		if (prec == Precision.DECIMAL) {
			result = decimalFormat.format(value);
		} else if (unit != Unit2.B && value < 10) {
			result = oneDecimalFormat.format(value);
		} else {
			result = wholeFormat.format(value);
		}
		result += " ";
		result += unit.name();
		return result;
	}
}

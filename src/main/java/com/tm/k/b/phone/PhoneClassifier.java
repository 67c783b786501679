/*
 * Classifies a phone number string against a caller's region into a PhoneNumberInfo with line
 * type, national or international format and a "+code-destination" prefix, using libphonenumber.
 * classifyNumber takes the country code from a "00" or "+" prefix, or else from the region, then
 * parses the number against that code's regions in turn, checking each parse with matchesNumber.
 * The first region that validates decides the result. Exceptions are reported through CoreMediator
 * and move on to the next region, ending in an all-UNKNOWN info.
 */
package com.tm.k.b.phone;

import android.util.Pair;

import com.tm.config.CoreMediator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public final class PhoneClassifier {

	/**
	 * classifyNumber maps libphonenumber's FIXED_LINE, MOBILE and FIXED_LINE_OR_MOBILE here and
	 * every other type to UNKNOWN.
	 */
	public enum PhoneType {
		UNKNOWN(-1),
		FIXED_LINE(0),
		MOBILE(1),
		FIXED_LINE_OR_MOBILE(2);

		PhoneType(int code) {
			this.code = code;
		}

		public final int code;
	}

	/**
	 * NATIONAL when the number validated for the caller's own region, INTERNATIONAL when it
	 * validated for another region sharing the country code.
	 */
	public enum NumberFormat2 {
		UNKNOWN(-1),
		INTERNATIONAL(0),
		NATIONAL(1);

		NumberFormat2(int code) {
			this.code = code;
		}

		public final int code;
	}

	/**
	 * True only when the number is valid in general and also valid for the given region code.
	 */
	private static boolean matchesNumber(Phonenumber.PhoneNumber postal, String region) {
		boolean match = false;
		final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		if (!phoneUtil.isValidNumber(postal)) {
			return match;
		}
		match = phoneUtil.isValidNumberForRegion(postal, region);

		return match;
	}

	/**
	 * Keeps decimal digits, turns a '+' at index 0 only into "00" and drops everything else; "+1
	 * (555) 01" becomes "00155501". Null yields null.
	 */
	public static String normalizeDigits(String cs) {
		if (cs == null) {
			return null;
		}
		final StringBuilder sb = new StringBuilder(cs.length());
		final char[] chars = cs.toCharArray();
		final int size = chars.length;
		for (int i = 0; i < size; i++) {
			final char charAt = chars[i];
			final int digit = Character.digit(charAt, 10);
			if (digit != -1) {
				sb.append(digit);
			} else if (i == 0 && charAt == '+') {
				sb.append("00");
			}
		}
		return sb.toString();
	}

	public static PhoneNumberInfo classifyNumber(String phoneNumber, String fullRegion) {

		PhoneNumberUtil phoneUtils = PhoneNumberUtil.getInstance();
		String nationalNumber = "";
		Integer countryCode = null;

		/* Get country code first. */
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		boolean has00pattern = false;
		if ((phoneNumber.charAt(0) == '0' && phoneNumber.charAt(1) == '0') || (phoneNumber.charAt(0) == '+')) {
			has00pattern = true;
		}

		if (has00pattern) {
			int iStart = -1;
			for (int i = 0; i < phoneNumber.length(); ++i) {
				if (iStart == -1) {
					// iStart marks the first character after the leading zeros and plus signs,
					// where the country code begins.
					if ((phoneNumber.charAt(i) != '0') && (phoneNumber.charAt(i) != '+')) {
						iStart = i;
					}
				} else {
					// Tries prefixes of one, two, then three digits; the first that maps to a real
					// region (not "ZZ") is kept and the rest becomes nationalNumber. For
					// "0049301234", iStart is 2, "4" maps to no region, "49" does, leaving
					// "301234".
					if (i - iStart <= 3) {//max. country code length
						String countryCodeCandidateStr = phoneNumber.substring(iStart, i);
						countryCode = Long.valueOf(Long.parseLong(countryCodeCandidateStr)).intValue();
						String regionSnapshot = phoneUtil.getRegionCodeForCountryCode(countryCode.intValue());
						if (regionSnapshot != null && !regionSnapshot.equals("ZZ")) {
							nationalNumber = phoneNumber.substring(i);
							break;
						}
					}
				}
			}
		}

		/* Otherwise derive it from the given region. */
		if (countryCode == null) {
			// An unsupported or null region logs a warning and gives country code 0.
			int regionCode = 0;
			if (fullRegion == null || !phoneUtil.getSupportedRegions().contains(fullRegion)) {
				Logger.getLogger(PhoneNumberUtil.class.getName()).log(Level.WARNING, "Invalid or missing region code (" + ((fullRegion == null) ? "null" : fullRegion) + ") provided.");
			} else {
				regionCode = phoneUtil.getCountryCodeForRegion(fullRegion);
			}
			countryCode = regionCode;
		}

		Pair<Integer, String> p2 = new Pair<Integer, String>(countryCode, nationalNumber);

		if (p2.first == null) {
			return new PhoneNumberInfo();
		}

		int code = p2.first;

		List<String> regions = new ArrayList<String>();
		regions.add(fullRegion);
		List<String> list;
		list = PhoneNumberUtil.getInstance().getRegionCodesForCountryCode(code);
		if (list == null) {
			list = new ArrayList<String>(0);
		}

		/* Unmodifiable. */
		list = Collections.unmodifiableList(list);

		// When fullRegion belongs to this country code it is tried first; otherwise only the
		// code's own regions are tried, so any result is INTERNATIONAL.
		if (list.contains(fullRegion)) {
			regions.addAll(list);
		} else {
			/* Keep unmodifiable. */
			regions = list;
		}

		for (String region : regions) {
			try {
				// If the raw string is not valid for this region, the national remainder split off
				// above is parsed instead.
				Phonenumber.PhoneNumber postalA = phoneUtils.parse(phoneNumber, region);
				if (!matchesNumber(postalA, region)) {
					postalA = phoneUtils.parse((CharSequence) p2.second, region);
					if (!matchesNumber(postalA, region)) {
						continue;
					}
				}

				PhoneNumberInfo info = new PhoneNumberInfo();

				String nationalNumberString = PhoneNumberUtil.getInstance().getNationalSignificantNumber(postalA);

				PhoneNumberUtil formatUtil = PhoneNumberUtil.getInstance();

				/* Copy of the number without its extension. */
				Phonenumber.PhoneNumber copiedNumber;
				// The extension is cleared on a copy so the formatted text holds only number
				// groups.
				if (postalA.hasExtension()) {
					copiedNumber = new Phonenumber.PhoneNumber();
					copiedNumber.mergeFrom(postalA);
					copiedNumber.clearExtension();
				} else {
					copiedNumber = postalA;
				}

				/* Format the copy in international format. */
				String formatted = formatUtil.format(copiedNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

				/* Length of the national destination code from the formatted groups. */
				int destinationCodeLength;
				// The leading '+' yields an empty first group, then the country code: "+49 30
				// 123456" splits into "", "49", "30", "123456", so group 2 gives length 2.
				String[] numberGroups = formatted.split("\\D+");
				if (numberGroups.length <= 3) {
					destinationCodeLength = 0;
				} else if (formatUtil.getNumberType(postalA) == PhoneNumberUtil.PhoneNumberType.MOBILE
						&& !PhoneNumberUtil.getCountryMobileToken(postalA.getCountryCode()).equals("")) {
					destinationCodeLength = numberGroups[2].length() + numberGroups[3].length();
				} else {
					destinationCodeLength = numberGroups[2].length();
				}

				String formattedNumber;
				// E.g. "+49-30" from country code 49 and the first two national digits.
				if (destinationCodeLength > 0) {
					StringBuilder firstPart = new StringBuilder("+");
					formattedNumber = firstPart.append(code).append("-")
							.append(nationalNumberString.substring(0, destinationCodeLength)).toString();
				} else {
					formattedNumber = "";
				}
				info.formattedNumber = formattedNumber;

				PhoneNumberUtil.PhoneNumberType parsedLineType = PhoneNumberUtil.getInstance()
						.getNumberType(postalA);

				switch (parsedLineType) {
					case FIXED_LINE:
						info.lineType = PhoneType.FIXED_LINE;
						break;
					case MOBILE:
						info.lineType = PhoneType.MOBILE;
						break;
					case FIXED_LINE_OR_MOBILE:
						info.lineType = PhoneType.FIXED_LINE_OR_MOBILE;
						break;
					default:
						info.lineType = PhoneType.UNKNOWN;
				}

				if (fullRegion.equals(region)) {
					info.formatType = NumberFormat2.NATIONAL;
				} else {
					info.formatType = NumberFormat2.INTERNATIONAL;
				}

				return info;
			} catch (Exception e) {
				// A failure for one region does not stop the remaining regions from being tried.
				CoreMediator.reportException(e);
			}
		}
		return new PhoneNumberInfo();
	}
}

package com.tm.k.b.phone;

/**
 * This is a class to store information about the format, the national
 * destination code and line type(fixed or mobile phone)
 * 
 */
public final class PhoneNumberInfo {

	/**
	 * A freshly built instance has non-null fields, and classifyNumber returns these defaults when
	 * no region matches.
	 */
	public PhoneNumberInfo() {
		formatType = PhoneClassifier.NumberFormat2.UNKNOWN;
		lineType = PhoneClassifier.PhoneType.UNKNOWN;
		formattedNumber = "";
	}

	/** e.g. {@link PhoneClassifier.NumberFormat2#INTERNATIONAL} */
	public PhoneClassifier.NumberFormat2 formatType;
	/** e.g. {@link PhoneClassifier.PhoneType#MOBILE} */
	public PhoneClassifier.PhoneType lineType;
	/** formatted national destination code */
	public String formattedNumber;
}

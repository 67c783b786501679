/*
 * Shared byte arrays for a CR LF line break and a doubled one.
 */
package com.tm.db;

public final class LineSeparators {

	public static final byte[] crlf = new byte[] { 0x0D, 0x0A };
	public static final byte[] crlfCrlf = new byte[] { 0x0D, 0x0A, 0x0D, 0x0A };
}

/*
 * Hashes a string with SHA-256 over its ISO-8859-1 bytes and returns the digest as lowercase hex.
 */
package com.garlano.mytuner.dataprovider.helpers;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SimpleSHA256 {


    public static String SHA256 (String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {

        MessageDigest md;
        md = MessageDigest.getInstance("SHA-256");
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        byte[] sha256hash = md.digest();
        return convertToHex(sha256hash);
    }

    /**
     * Each byte yields two characters, high nibble first, so the 32-byte digest becomes 64
     * characters and the loop runs twice per byte. Example: 0x3F gives '3' then 'f'.
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }
}

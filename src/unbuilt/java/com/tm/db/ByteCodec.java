/*
 * Static byte and text helpers. One part is a bitwise 64-bit CRC over bytes using crcPolynomial.
 * Another is a keystream drawn from shifting that same register and XORed onto data. The rest
 * covers hex, Base64, gzip, JSON and an HTTP download. The static block fills two 256-entry
 * tables, so cipherRange handles a byte per lookup and yields the same bytes as the bit-by-bit
 * xorKeystream for the same start value. Failures are mostly reported to CoreMediator or swallowed
 * and give null, empty or fallback results.
 */
package com.tm.db;

import android.util.Base64;

import com.tm.config.CoreMediator;
import com.tm.message.HttpSender;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Formatter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ByteCodec {
    private static long crcPolynomial = 0x42F0E1EBA9ea3693L;
    private static long topBit = 0x8000000000000000L;
    private static long[] crcTable = new long[256];
    private static byte[] crcBitTable = new byte[256];
    /**
     * The all-ones start value for crc64 and hashString; no final XOR is applied to their results.
     */
    private static long crcSeed = 0xFFFFFFFFFFFFFFFFL;
    static {
        // crcTable[i] is the register after eight shifts from i in its top byte, and
        // crcBitTable[i] collects the eight top bits shifted out on the way, first bit highest.
        for (int i = 0; i < 256; ++i) {
            long r = ((long) i) << 56;
            byte v = 0;
            for (int j = 0; j < 8; ++j) {
                v = (byte) (v << 1);
                long old = r;
                r = r << 1;
                if ((topBit & old) != 0)  {
                    r = r ^ crcPolynomial;
                    v = (byte) (v | 1);
                }
                // This is written on every inner pass, so only the value after the eighth shift
                // remains.
                crcTable[i] = r;
                crcBitTable[i] = v;
            }
        }
    }

    public static long encodeLocation (double ln, double lt) {
        // Latitude and longitude are each scaled by one million and truncated to int, then placed
        // in the high and low 32 bits; lt 1.5 gives a high half of 1500000. The mask keeps a
        // negative longitude from filling the high half with sign bits.
        return ((long) (int) (lt * 1E6)) << 32 | (((int) (ln * 1E6)) & 0xFFFFFFFFL);
    }

    /**
     * Shifts lenVal two bits left and adds a size code while writing len in hex: 0 writes nothing
     * for len 0, 1 writes four digits, 2 eight digits, 3 sixteen. For len 300 it writes "012c"
     * with code 1, and a negative len takes code 3 as Long.MAX_VALUE.
     */
    public static byte appendLengthHex(Formatter format, long len,
            byte lenVal) {
        if (len < 0) {
            len = Long.MAX_VALUE;
        }
        lenVal = (byte) (lenVal << 2);
        if (len > 0) {
            if (len <= 0xFFFF) {
                lenVal = (byte) (lenVal | 1);
                format.format("%04x", len);
            } else if (len <= 0xFFFFFFFFL) {
                lenVal = (byte) (lenVal | 2);
                format.format("%08x", len);
            } else {
                lenVal = (byte) (lenVal | 3);
                format.format("%016x", len);
            }
        }
        return lenVal;
    }

    public static long crc64(String plain) {
        // The text is read as hex, so "0aff" hashes the two bytes 0x0A and 0xFF.
        byte[] buf = hexToBytes(plain);
        long crc = crcSeed;
        for (int i = 0, size = buf.length + 0; i < size; ++i) {
            byte b = buf[i];
            for (int j = 0; j < 8; ++j) {
                // Bits are fed highest first, and the register is XORed with the polynomial when
                // the incoming bit differs from the bit shifted out of the top.
                boolean tmp1 = (b & 0x80) != 0;
                b = (byte)(b << 1);
                boolean tmp2 = (topBit & crc) != 0;
                crc = crc << 1;
                boolean tmp3 = tmp1 ^ tmp2;
                if (tmp3) {
                    crc = crc ^ crcPolynomial;
                }
            }
        }
        return crc;
    }

    public static String formatValue(long value, boolean asDate) {
        if (asDate) {
            return DateUtil.formatTimestamp(value);
        }
        return Long.toHexString(value);
    }

    public static String hashString(String plain, int s) {
        byte[] buf;
        // s picks the byte source: 0 parses hex, 1 uses UTF-8 with a platform-charset fallback,
        // and any other value uses the platform charset.
        if (s == 0) {
            buf = hexToBytes(plain);
        } else if (s == 1) {
            try {
                buf = plain.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                buf = plain.getBytes();
            }
        } else {
            buf = plain.getBytes();
        }

        long crc = crcSeed;
        for (int i = 0, size = buf.length + 0; i < size; ++i) {
            byte b = buf[i];
            for (int j = 0; j < 8; ++j) {
                boolean tmp1 = (b & 0x80) != 0;
                b = (byte)(b << 1);
                boolean tmp2 = (topBit & crc) != 0;
                crc = crc << 1;
                boolean tmp3 = tmp1 ^ tmp2;
                if (tmp3) {
                    crc = crc ^ crcPolynomial;
                }
            }
        }
        // Zero padded to sixteen lowercase hex digits, so small values keep a fixed width.
        return String.format("%016x", crc);
    }

    private static byte[] hexToBytes(String hex) {
        // Expects an even number of hex digits; with an odd length, charAt(i + 1) runs past the
        // end and throws.
        int size = hex.length();
        byte[] buf = new byte[size / 2];
        for (int i = 0; i < size; i += 2) {
            buf[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) +
                    Character.digit(hex.charAt(i + 1), 16));
        }
        return buf;
    }

    /**
     * Returns uppercase hex of the same length; since XOR is its own inverse, feeding the output
     * back with the same crc restores the input digits.
     */
    public static String encryptHex(String static1, long crc) {
        byte[] buf = hexToBytes(static1);
        xorKeystream(buf, 0, buf.length, crc);
        return toHex(buf);
    }

    /**
     * A null list, or any failure while building, gives an empty array; failures are also
     * reported.
     */
    public static JSONArray toJsonArray(Object[] list) {
        JSONArray jsonArray;
        try {
            jsonArray = (list == null)
                    ? new JSONArray()
                    : new JSONArray(Arrays.asList(list)); // avoid null pointer
        } catch (Exception e) {
            jsonArray = new JSONArray();

            CoreMediator.reportException(e);
        }

        return jsonArray;
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // nop
        }
    }

    /**
     * Each data byte takes eight register shifts, and the bits shifted out of the top form the
     * byte XORed in. The register carries over between bytes, so each keystream byte depends on
     * its position after offset.
     */
    static void xorKeystream(byte[] keyStream, int offset, int len, long crc) {
        int tmp = offset + len;
        for (int i = offset; i < tmp; ++i) {
            byte b = 0;
            for (int j = 0; j < 8; ++j) {
                long old = crc;
                crc = crc << 1;
                if ((topBit & old) != 0) {
                    crc = crc ^ crcPolynomial;
                    b = (byte) (b << 1 | 1);
                } else {
                    b = (byte) (b << 1);
                }
            }
            keyStream[i] = (byte) (b ^ keyStream[i]);
        }
    }

    public static void cipher(byte[] data, long crc) {
        // Null or empty data is left alone, and calling cipher twice with the same crc restores
        // the bytes.
        if (data != null && data.length > 0) {
            cipherRange(data, 0, data.length, crc);
        }
    }

    public static byte[] gzip(byte[] message) {
        byte[] compressed;

        if (message == null) {
            compressed = null;
        } else {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(
                    message.length);

            GZIPOutputStream gzipStream = null;
            try {
                gzipStream = new GZIPOutputStream(bos);
                gzipStream.write(message);
                gzipStream.finish();
            } catch (Exception e1) {
                // ignore
            } finally {
                // Taken in finally after finish, so it holds the whole gzip stream on success and
                // only what was written before an exception otherwise.
                compressed = bos.toByteArray();
                closeQuietly(bos);
                closeQuietly(gzipStream);
            }
        }

        return compressed;
    }

    public static String[] getStringArray(JSONObject json, String name,
            String[] apps) {
        try {
            // Returns the fallback apps when json is null, the key is absent, or reading fails,
            // for example when the value is not an array.
            if (json != null && json.has(name)) {
                JSONArray sArray = json.getJSONArray(name);
                String[] retAr = new String[sArray.length()];
                for (int i = 0; i < retAr.length; ++i) {
                    retAr[i] = sArray.getString(i);
                }
                return retAr;
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
        return apps;
    }

    public static String prefixWithId(String file) {
        return CoreMediator.getSdkBuild() + "_" + file;
    }

    public static String unescapeJson(String json) {
        // Turns escaped quotes into plain ones and drops quotes around braces, so "{\"k\":1}" with
        // its outer quotes becomes {"k":1}.
        return json.replace("\\\"", "\"").replace("\"{", "{")
                .replace("}\"", "}");
    }

    /**
     * The output is the first sixteen lowercase hex characters of the SHA-1 of the Base64 text
     * with "01067" appended, followed by that Base64 text.
     */
    public static byte[] encodeWithChecksum(String sendF) {
        byte[] encodeB = Base64.encode(sendF.getBytes(),
                Base64.NO_WRAP);
        byte[] combined = null;
        try {
            byte[] checksum = sha1Hex(
                    (new String(encodeB) + "01067").getBytes());

            combined = new byte[encodeB.length + 16];

            System.arraycopy(checksum, 0, combined, 0, 16);
            System.arraycopy(encodeB, 0, combined, 16, encodeB.length);
        } catch (Exception e) {
            // ignore
        }

        return combined;
    }

    /**
     * Gives the 40-character lowercase hex of the SHA-1 digest as bytes, or an empty array if the
     * digest fails.
     */
    private static byte[] sha1Hex(byte[] data) {
        byte[] ba;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(data);
            byte[] mdbytes = md.digest();
            StringBuilder sb = new StringBuilder(mdbytes.length * 2);
            for (int i = 0; i < mdbytes.length; ++i) {
                if ((mdbytes[i] & 0xFF) < 0x10) {
                    sb.append("0");
                }
                sb.append(Long.toString(mdbytes[i] & 0xFF, 16));
            }
            ba = sb.toString().getBytes();
        } catch (Exception e) {
            ba = new byte[0];
        }

        return ba;
    }

    /**
     * Uppercase, two digits per byte; null input gives null.
     */
    public static String toHex(byte[] array) {
        if (array == null) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder(array.length * 2);
            for (byte aBuf : array) {
                sb.append("0123456789ABCDEF".charAt((aBuf & 0xf0) >> 4));
                sb.append("0123456789ABCDEF".charAt(aBuf & 0x0f));
            }
            return sb.toString();
        }
    }

    public static void cipherRange(byte[] data, int start, int len,
            long crc) {
        // The end is clamped to data.length, so a len that runs past the array stops at its end.
        int tmp = Math.min(data.length, start + len);
        for (int i = start; i < tmp; ++i) {
            // The top register byte indexes both tables; crcTable gives its effect after eight
            // shifts and crcBitTable the keystream byte, matching eight steps of xorKeystream.
            int index = (int) (crc >> 56) & 0xff;
            crc = crc << 8 ^ crcTable[index];
            byte b = crcBitTable[index];
            data[i] = (byte) (b ^ data[i]);
        }
    }

    public static byte[] loadBytes(String url) {
        return loadBytes(url, -1);
    }

    public static byte[] loadBytes(String url, int timeout) {
        byte[] data;

        // Any exception is reported and yields an empty array.
        try {
            data = HttpSender.getRequest(url, "", timeout);
        } catch (Exception e) {
            data = new byte[0];
            CoreMediator.reportException(e);
        }

        return data;
    }

    public static byte[] gunzip(byte[] data) {
        byte[] toReturn;
        if (data == null) {
            toReturn = null;
        } else {
            ByteArrayInputStream inStream = new ByteArrayInputStream(data);
            // Starts at ten times the input size and grows past that as needed.
            ByteArrayOutputStream outStream = new ByteArrayOutputStream(
                    data.length * 10);

            BufferedInputStream bufIs = null;
            GZIPInputStream zipIs = null;
            try {
                bufIs = new BufferedInputStream(inStream);
                zipIs = new GZIPInputStream(bufIs);
                byte[] buffer = new byte[10000];
                int count;
                // Copies 10000-byte chunks until the stream ends.
                while ((count = zipIs.read(buffer)) > 0) {
                    outStream.write(buffer, 0, count);
                }
                toReturn = outStream.toByteArray();
            } catch (Exception e) {
                toReturn = null;
            } finally {
                closeQuietly(inStream);
                closeQuietly(outStream);
                closeQuietly(bufIs);
                closeQuietly(zipIs);
            }
        }

        return toReturn;
    }

}

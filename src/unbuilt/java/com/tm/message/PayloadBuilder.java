/*
 * Builds a hex-framed request body that can be compressed and encrypted, and derives the
 * identifiers that go into it. buildPayload writes a plain hex header, then a tag-length-value
 * data block encrypted through ByteCodec with a value derived from the header, then a header hash,
 * and finally the Base64 raw body. encryptPayload can seal a fresh AES key under an embedded RSA
 * public key. encodeString and decodeString round-trip stored strings using gzip, a fixed AES key
 * and a "_11" marker, and decryptAes reads the IV-prefixed layout that encryptPayload writes.
 * deviceId picks and persists the first usable of IMEI, MAC or serial, and falls back to random
 * bytes.
 */
package com.tm.message;

import android.net.wifi.WifiInfo;
import android.util.Base64;

import com.tm.config.ConfigLoader;
import com.tm.config.CoreConfig;
import com.tm.config.CoreMediator;
import com.tm.db.ByteCodec;
import com.tm.y.sysprop.SystemPropertyReader;
import com.tm.device.NetworkUtil;
import com.tm.device.monitor.OperatorInfo;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.TelephonyProxy;
import com.tm.prefs.AppPrefs;
import com.tm.prefs.StatsCounters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Date;
import java.util.Formatter;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PayloadBuilder {

    /**
     * Adds one of two base constants, chosen by core.flag.tmplus, to the app build code. A build
     * code below zero or above 4096 is replaced by 4096, so with the flag off and build code 57
     * the result is 14683136 + 57 = 14683193. Each call also stores the result as the scene id.
     */
    protected static int computeSize() {
        final int sdkBase = CoreMediator.getConfig().getBoolean("core.flag.tmplus", false) ? 14715904 : 14683136;
        final int rawBuildCode = CoreMediator.getAppVersionCodeValue();
        final int add2 = (rawBuildCode < 0 || rawBuildCode > 4096) ? 4096 : rawBuildCode;

        final int result = sdkBase + add2;
        AppPrefs.setSceneId(result);
        return result;
    }

    /**
     * Gzips the UTF-8 bytes and encrypts them with the fixed key, without a key block. The result
     * is Base64-encoded without wraps and prefixed with "_11" so decodeString can recognise it. On
     * any exception the input comes back unchanged.
     */
    static String encodeString(final String sharedData) {
        try {
            return "_11" + Base64.encodeToString(encryptPayload(ByteCodec.gzip(sharedData.getBytes("utf-8")), false), Base64.NO_WRAP);
        } catch (Exception ex) {
            return sharedData;
        }
    }

    // type, byte length as two hex digits, then the hex data
    private static String appendField(final String type, final String data) {
        // The data is hex text, so half its character count is its byte count; for data "00000000"
        // the field becomes type + "04" + data. Lengths above 0xFF give more than two digits, so
        // each field is expected to stay under 256 bytes.
        final String length = String.format("%02X", data.length() / 2);
        return type + length + data;
    }

    /**
     * Returns "payload=" followed by the header hex, the four-digit block length, the encrypted
     * data block, the header hash and the Base64 body. Each optional identifier field sits in its
     * own try, so one failing source drops only that field. Any other exception yields a fallback
     * string instead of being thrown.
     */
    static String buildPayload(final String rawPayload, final boolean compressPayload, final boolean encryptPayload, final boolean includeCounters,
                               final StatsCounters counters, final int scenarioId, final RequestConfig.RequestType requestType) {
        Formatter f = null;
        final CoreConfig config = CoreMediator.getConfig();

        // Counter fields are written only when requested and a counters object exists, so the
        // later reads of counters never see null.
        final boolean includeCountersFlag = includeCounters && counters != null;
        try {
            final StringBuilder payload = new StringBuilder("payload=");

            final StringBuilder header = new StringBuilder();
            header.append("00E6");

            // f is closed and nulled before the header is finished, so the finally block closes it
            // only when an exception comes earlier.
            f = new Formatter();
            f.format("%08X", computeSize());
            header.append(f.toString());

            // The header gets one digit each for compression and encryption.
            if (compressPayload) {
                header.append("1");
            } else {
                header.append("0");
            }
            if (encryptPayload) {
                header.append("2");
            } else if (encryptPayload) {
                header.append("1");
            } else {
                header.append("0");
            }

            header.append("A3");

            final StringBuilder dataBlock = new StringBuilder();
            // Field 10 holds the request type code as one byte.
            dataBlock.append(appendField("10", String.format("%02X", requestType.code)));
            dataBlock.append(appendField("11", "00000000"));
            // Field 12 takes characters 2 to 5 of the eight-digit scenario id, which are its
            // middle two bytes; scenario 0x00123456 gives "1234". Field 13 below adds the low byte
            // "56" only when counters are included.
            dataBlock.append(appendField("12", String.format("%08X", scenarioId).substring(2, 6)));

            if (includeCountersFlag) {
                final String hexTypeId = String.format("%08X", scenarioId);
                dataBlock.append(appendField("13", hexTypeId.substring(6, hexTypeId.length())));
                // Counters use four hex digits each; larger values widen the text, and
                // appendField's length prefix follows the real width.
                dataBlock.append(appendField("14", String.format("%04X", counters.startedCount)));

                dataBlock.append(appendField("15", String.format("%04X", counters.completedCount)));
                dataBlock.append(appendField("16", String.format("%04X", counters.errorCount)));
            }

            dataBlock.append(appendField("17", AppPrefs.getRandomId2()));
            dataBlock.append(appendField("18", AppPrefs.getRandomId3()));
            // cellInfo writes fields 19 and 1A itself.
            dataBlock.append(cellInfo());

            // Config id as 16 hex digits, 0 when unset.
            dataBlock.append(appendField("1B", String.format("%016X", config.getLong("core.config.id", 0L))));

            try {
                // Fields 1C to 1F carry version strings as hex text; an empty source still writes
                // a field with length 00.
                dataBlock.append(appendField("1C", hashString(CoreMediator.getSdkBuild())));
            } catch (Exception e) {
            }
            try {
                dataBlock.append(appendField("1D", hashString(CoreMediator.getSdkVersion())));
            } catch (Exception e) {
            }
            try {
                dataBlock.append(appendField("1E", hashString(String.valueOf(CoreMediator.getAppVersionCode()))));
            } catch (Exception e) {
            }
            try {
                dataBlock.append(appendField("1F", hashString(CoreMediator.getAppVersion())));
            } catch (Exception e) {
            }
            try {

                final String appCode = hashString(config.getAppName());
                // Unlike 1C to 1F, an empty app-name result leaves field 20 out entirely.
                if (appCode != null && appCode.length() > 0) {
                    dataBlock.append(appendField("20", appCode));
                }
            } catch (Exception e) {
            }
            try {
                dataBlock.append(appendField("21", String.format("%08X", CoreConfig.getBuildVersionCode())));
            } catch (Exception e) {
            }
            try {
                dataBlock.append(appendField("22", String.format("%016X", ConfigLoader.getCoreConfigId())));
            } catch (Exception e) {
            }
            try {
                dataBlock.append(appendField("25", String.format("%02X", config.getBoolean("core.config.isproduction", false) ? 1 : 0)));
            } catch (Exception e) {
            }

            // The byte length is taken from the plain hex block before encryption.
            final int dataLength = dataBlock.toString().length();
            final String f2 = String.format("%04X", dataLength / 2);

            ByteCodec.closeQuietly(f);
            f = null;

            // The header hash and the block encryption value are both derived from header + length
            // + plaintext block, so both depend on the unencrypted data.
            final String headerString = header.toString() + f2 + dataBlock.toString();
            final String hexHeader = ByteCodec.hashString(headerString, 0).toUpperCase();

            // The header stays in clear text; only the data block is replaced by its encrypted
            // form.
            header.append(f2);
            header.append(ByteCodec.encryptHex(dataBlock.toString(), ByteCodec.crc64(headerString)));

            payload.append(header.toString());

            // The header hash follows directly, with no separator, before the Base64 body.
            payload.append(hexHeader);

            byte[] rawPayloadBytes = rawPayload.getBytes("utf-8");
            // Gzip runs before encryption, so a reader must decrypt first and then gunzip.
            if (compressPayload) {
                rawPayloadBytes = ByteCodec.gzip(rawPayloadBytes);
            }

            if (encryptPayload) {
                // This path attaches a key, so each payload gets a fresh AES key, prepended in
                // RSA-encrypted form.
                rawPayloadBytes = encryptPayload(rawPayloadBytes, true);
            }

            payload.append(Base64.encodeToString(rawPayloadBytes, Base64.NO_WRAP));
            return payload.toString();
        } catch (final Exception ex) {
            // The fallback uses its own fixed prefix and a profile header, and embeds
            // ex.toString() in a b{exception{...}} wrapper, so the caller still receives a payload
            // string.
            final String result = "payload=" + "00E00B0000" + ReportBuilder.buildProfileHeader(false, new Date()) + "b{exception{" + ex.toString() + "}}";
            return result;
        } finally {
            ByteCodec.closeQuietly(f);
        }
    }

    // With attachKey a random AES key is used and prepended RSA-encrypted; otherwise the fixed key is used
    public static byte[] encryptPayload(final byte[] data, final boolean attachKey) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, IOException, InvalidKeySpecException {
        byte[] aesKey;
        byte[] encAesKey = null;
        // The fixed-key path writes no key block, leaving just IV + ciphertext, which is the
        // layout decryptAes reads.
        if (!attachKey) {
            aesKey = Base64.decode("AAJUAaNZIagCWLlACY1PKnFNOjFDWTGEUOgaPobyNv8=", Base64.NO_WRAP);
        } else {
            // 32 random bytes give an AES-256 key.
            aesKey = new byte[32];
            new SecureRandom().nextBytes(aesKey);
            final byte[] modulus = Base64.decode("yG22dzujL5c/a8ZtR25EUVZa/mBDvQ7Nnqnhhchh+X1TfmHOPyeWJ8GU+gXMxdK5lIU++9TQx3nrqU8oz3Tg9hC3mVpcktDi/Fm3DNhNAoNWPTt8+rrr7Xe47ABRUmC49crMRSxXK0uDKmEuoeniW3y9LFnPBt3qdHGCconB99gyVMV+qRYLyNGPgOBLmN5iEODjBIgxwJ3pXHJL5F893jE0XE7sACX11kriZa6yDsvFQnvXlD9g+6AMprsw46nlOg4hPkbEUJxZRQTdjEjVYOPcyysIwueL6hkjH2Y596zeOZMnxjhupc6DadjkQepJ73K1uKsuGWiRzPcWPUjeIQ==",
                    Base64.NO_WRAP);
            final byte[] eComp = Base64.decode("AQAB", Base64.NO_WRAP);
            // Signum 1 keeps the modulus positive whatever its leading bit.
            final BigInteger publicModulus = new BigInteger(1, modulus);
            final BigInteger publicExponent = new BigInteger(1, eComp);
            final RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(publicModulus, publicExponent);
            final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            final PublicKey publicKey = keyFactory.generatePublic(rsaPublicKeySpec);
            final Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 v1.5 output is as long as the modulus, so the key block has a fixed size that
            // a reader can split off.
            encAesKey = rsaCipher.doFinal(aesKey);
        }

        final SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, "AES");
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        // No IV is passed, so the provider generates a random one, which is read back with getIV
        // after encryption.
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        byte[] result = null;
        byte[] encData = cipher.doFinal(data);

        final byte[] initVector = cipher.getIV();

        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (encAesKey != null) {
            output.write(encAesKey);
        }

        // The output layout is [RSA key block when attached][16-byte IV][ciphertext].
        output.write(initVector);
        output.write(encData);
        result = output.toByteArray();
        ByteCodec.closeQuietly(output);
        return result;
    }

    /**
     * Returns sixteen zero hex digits while core.flag.key_y1 is off. Otherwise a saved source
     * string is reused through ByteCodec.hashString(..., 1). On first use the IMEI is preferred,
     * which needs phone-state access, then the Wi-Fi MAC, then ro.serialno. The chosen value is
     * tagged with its kind and stored before it is hashed.
     */
    public static String deviceId() {
        final CoreConfig config = CoreMediator.getConfig();
        if (!config.getBoolean("core.flag.key_y1", false)) {
            return String.format("%016x", 0L);
        }
        boolean imeiValid = false, macValid = false, androidValid = false;
        String imei = "", mac = "", androidId = "";
        final String deviceId = AppPrefs.getDeviceId();
        // A saved id skips all hardware reads, which keeps the result stable across calls.
        if (deviceId.length() != 0) {
            return ByteCodec.hashString(deviceId, 1);
        }

        if (CoreMediator.getLocationHelper().hasPhoneStateAccess()) {
            try {
                TelephonyProxy telephony = PlatformRegistry.roaming();
                imei = telephony.getImei();
                imei = stripSeparators(imei);

                // An IMEI with fewer than 14 characters after cleanup is unusable; a longer one is
                // cut to 14.
                if (imei.length() >= 14) {
                    imeiValid = true;
                    imei = imei.substring(0, 14);
                }
            } catch (Exception ex) {
                CoreMediator.reportException(ex);
            }
        }
        try {
            WifiInfo wifiInfo = PlatformRegistry.telephony().getConnectionInfo();
            // A null WifiInfo leaves mac empty, which then fails the 12-character check.
            if (wifiInfo != null) {
                mac = wifiInfo.getMacAddress();
            }

            mac = stripSeparators(mac);

            if (mac.length() >= 12) {
                macValid = true;
            }
        } catch (Exception ex) {
            CoreMediator.reportException(ex);
        }
        try {
            androidId = SystemPropertyReader.getSystemProperty("ro.serialno");
            androidId = stripSeparators(androidId);

            if (androidId.length() >= 8) {
                androidValid = true;
            }
        } catch (Exception ex) {
            CoreMediator.reportException(ex);
        }

        // The kind prefix keeps the same text from different sources apart in the stored key.
        if (imeiValid) {
            final String key = "imei" + imei;
            AppPrefs.setDeviceId(key);
            return ByteCodec.hashString(key, 1);
        } else if (macValid) {
            final String key = "mac" + mac;
            AppPrefs.setDeviceId(key);
            return ByteCodec.hashString(key, 1);
        } else if (androidValid) {
            final String key = "serial" + androidId;
            AppPrefs.setDeviceId(key);

            return ByteCodec.hashString(key, 1);
        }

        // With no usable source, 8 random bytes are stored as hex and that hex is returned without
        // hashing. On later calls the stored hex goes through ByteCodec.hashString like any saved
        // id.
        final SecureRandom random = new SecureRandom();
        final byte[] randomBytes = new byte[8];
        random.nextBytes(randomBytes);
        AppPrefs.setDeviceId(ByteCodec.toHex(randomBytes));

        return ByteCodec.toHex(randomBytes);
    }

    static String decodeString(final String sharedData) {

        try {
            // substring(3) drops the three-character "_11" marker; any other string is read as
            // plain Base64 gzip. Any exception returns the input unchanged.
            if (sharedData.startsWith("_11")) {
                return new String(ByteCodec.gunzip(decryptAes(Base64.decode(sharedData.substring(4 - 1), Base64.NO_WRAP))), "utf-8");
            } else {
                return new String(ByteCodec.gunzip(Base64.decode(sharedData, Base64.NO_WRAP)), "utf-8");
            }
        } catch (Exception e) {
            return sharedData;
        }
    }

    // Input is the 16-byte IV followed by the ciphertext
    public static byte[] decryptAes(byte[] encBuffer) {
        byte[] aesKey = Base64.decode("AAJUAaNZIagCWLlACY1PKnFNOjFDWTGEUOgaPobyNv8=", Base64.NO_WRAP);
        final SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, "AES");

        // Null input, or input of 16 bytes or fewer, returns null without decrypting; decryption
        // errors also return null.
        if (encBuffer != null && encBuffer.length > 16) {

            try {
                final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                byte[] IV = new byte[16];
                System.arraycopy(encBuffer, 0, IV, 0, 16);
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(IV));
                byte[] all = cipher.doFinal(encBuffer, 16, encBuffer.length - 16);

                return all;
            } catch (Exception ex) {
                return null;
            }
        }
        return null;
    }

    private static String cellInfo() {
        String locCell, roamCell;
        try {
            // The first code comes from the network operator. The second comes from OperatorInfo
            // when present, and otherwise from the SIM operator.
            final TelephonyProxy telephony = PlatformRegistry.roaming();
            locCell = telephony.getNetworkOperator();
            if (locCell != null) {
                locCell = formatCell(locCell);
            }

            final OperatorInfo operatorInfo = NetworkUtil.getOperatorInfo();
            if (operatorInfo != null) {
                roamCell = formatCell(operatorInfo.getOperatorCode());
            } else {
                roamCell = formatCell(telephony.getSimOperator());
            }
        } catch (Exception ex) {
            // On any telephony exception both fields are written as zeros, the same value
            // formatCell returns for unparsable codes.
            return appendField("19", "00000000") + appendField("1A", "00000000");
        }

        return appendField("19", locCell) + appendField("1A", roamCell);
    }

    /**
     * Hashes the UTF-8 text plus the trailing zero bytes with SHA-256. The first seven digest
     * bytes are packed little-endian with byte 0 lowest, so the top byte of the result is zero.
     * Null, empty or failing input returns 0.
     */
    public static long hashToLong(final String toHash) {
        try {
            if (toHash != null && toHash.length() != 0) {
                final byte[] source = toHash.getBytes("utf-8");
                final byte[] toDigest = new byte[source.length + 8];
                System.arraycopy(source, 0, toDigest, 0, source.length);
                // fixed 8-byte salt appended before hashing
                toDigest[source.length] = 0;
                toDigest[source.length + 1] = 0;
                toDigest[source.length + 2] = 0;
                toDigest[source.length + 3] = 0;
                toDigest[source.length + 4] = 0;
                toDigest[source.length + 5] = 0;
                toDigest[source.length + 6] = 0;
                toDigest[source.length + 7] = 0;
                final MessageDigest sha_algorithm = MessageDigest.getInstance("SHA-256");
                sha_algorithm.update(toDigest);
                final byte[] digest = sha_algorithm.digest();
                long hash = 0x0L;
                for (int b = 0; b < 7; b++) {
                    hash |= (0x0000000000000000L | (long) (digest[b] & 0x00000000000000FFL)) << b * 8;
                }
                return hash;
            }
            return 0;
        } catch (final Exception ex) {
            return 0;
        }
    }

    /**
     * Returns the hex of the trimmed text's default-charset bytes, cut to 100 characters first; "
     * ab " gives "6162". Null or empty input gives an empty string.
     */
    private static String hashString(String toHash) {
        if (toHash == null || toHash.length() == 0) {
            return "";
        }
        toHash = toHash.trim();

        if (toHash.length() > 100) {
            toHash = toHash.substring(0, 100);
        }
        return ByteCodec.toHex(toHash.getBytes());
    }

    /**
     * Each entry goes to replaceAll as a regular expression, not as a literal. Errors from
     * replaceAll are swallowed, but a null value still throws from trim, and the callers catch
     * that.
     */
    private static String stripSeparators(String value) {
        String[] separators = {":", " ", ".", "_", "-"};
        for (int i = 0; i < 5; i++) {
            try {
                value = value.replaceAll(separators[i], "");
            } catch (Exception e) {
            }
        }
        return value.trim().toLowerCase();
    }

    // MCC (first three digits) and MNC as two 4-digit hex values
    private static String formatCell(final String info) {
        try {
            // "31026" gives mcc 310 and mnc 26, formatted as "0136001A". Null, short or
            // non-numeric codes return zeros.
            final int mcc = Integer.parseInt(info.substring(0, 3));
            final int mnc = Integer.parseInt(info.substring(3));
            return String.format("%04X%04X", mcc, mnc);
        } catch (final Exception e) {
        }
        return "00000000";
    }

}

package com.tm.config;

import android.content.Context;
import android.util.Base64;

import com.tm.db.ByteCodec;
import com.tm.db.FileStorage;
import com.ixvoza.netperform.NetPerformContext;
import com.ixvoza.netperform.NetPerformException;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class ConfigLoader {

	/**
	 * Set by applyConfig from the embedded config's core.config.id, not from the cached one; it
	 * stays 0 until a load succeeds.
	 */
	private static long coreConfigId = 0L;

	public static long getCoreConfigId() {
		return coreConfigId;
	}

	/**
	 * The resolved string itself is decoded as an envelope. A null or empty result gives null
	 * rather than an exception, while decoding or validation errors propagate.
	 */
	public static CoreConfig loadConfig(Context context, NetPerformContext.NetPerformEnvironment environment) throws Exception {
		String host = new HostResolver().getHostForEnvironment(context, environment);

		if (host != null && host.length() > 0) {
			JSONObject object = decodeJson(host.getBytes());
			return applyConfig(context, object);
		}

		return null;
	}

	public static CoreConfig loadConfigAsset(Context context, String path) throws Exception {

		InputStream stream = context.getAssets().open(path);

		byte[] buffer = FileStorage.readStream(stream);

		// A null buffer from readStream becomes an IOException, so callers see a failure rather
		// than a null config.
		if (buffer == null) {
			throw new IOException();
		}

		JSONObject object = decodeJson(buffer);
		return applyConfig(context, object);
	}

	/**
	 * The embedded config is parsed first, so an invalid embedded config throws even when a cached
	 * copy exists. An error in the cached copy is reported, and the embedded config is returned
	 * instead.
	 */
	private static CoreConfig applyConfig(Context context, JSONObject config) {
		CoreConfig appConfig = parseConfig(config);
		coreConfigId = appConfig.getLong("core.config.id", 0L);

		try {
			JSONObject remoteConfig = readCachedConfig(context);

			if (remoteConfig != null) {
				appConfig = parseConfig(remoteConfig);
			}
		} catch (final Exception e) {
			CoreMediator.reportException(e);
		}

		return appConfig;
	}

	/**
	 * Checks run in this order: OS header, full key load, then SDK compatibility.
	 * isCompatibleVersion rejects anything below 3, so only header.version 3 or higher can
	 * succeed.
	 */
	private static CoreConfig parseConfig(JSONObject object) throws NetPerformException {
		final int version = readVersion(object);
		CoreConfig appConfig = new CoreConfig();

		if (!isValidOs(object, version)) {
			throw new NetPerformException("Invalid OS for config.");
		}

		if (!appConfig.loadConfig(object)) {
			throw new NetPerformException("Could not successfully load all keys of embedded config file.");
		}

		if (!isCompatibleVersion(version, appConfig)) {
			throw new NetPerformException("Invalid config file version for NetPerform SDK");
		}

		return appConfig;
	}

	private static JSONObject readCachedConfig(Context context) {
		byte[] buffer = null;
		try {
			buffer = FileStorage.readFile(context, "ro_core_rem.cfg");

			if (buffer != null) {
				return decodeJson(buffer);
			}
		} catch (Exception e) {
			CoreMediator.reportException(e);
		}

		return null;
	}

	/**
	 * Returns null when there is no current config, the download is empty, or decoding fails. All
	 * failures are reported rather than thrown.
	 */
	private static JSONObject fetchRemoteConfig(Context context, long configId) {
		JSONObject object = null;

		try {
			CoreConfig appConfig = CoreMediator.getConfig();

			final byte[] buffer;

			if (appConfig == null) {
				buffer = null;
			} else {
				// For id 42 the path is cfgUrl followed by /mobile_clients/configs/android/42.cfg.
				buffer = ByteCodec.loadBytes(appConfig.getCfgUrl() + "/mobile_clients/configs/android/" + configId
						+ ".cfg");
			}

			if (buffer == null || buffer.length == 0) {
				CoreMediator.reportException(new Exception("Invalid config length."));
				return null;
			}

			object = decodeJson(buffer);

			if (object != null) {
				// Stores the still-encoded bytes, so readCachedConfig must run them through
				// decodeJson again.
				FileStorage.writeFile(context, buffer, "ro_core_rem.cfg", Context.MODE_PRIVATE);
			}
		} catch (Exception e) {
			CoreMediator.reportException(e);
		}

		return object;
	}

	/**
	 * Loads the fetched keys into the caller's existing config instead of replacing it. An empty
	 * object is returned without being loaded, and the loadConfig result is not checked.
	 */
	protected static JSONObject fetchAndApplyConfig(Context context, long configId, CoreConfig appConfig) {
		try {
			JSONObject object = fetchRemoteConfig(context, configId);

			if (object != null && object.length() > 0) {
				appConfig.loadConfig(object);
			}

			return object;
		} catch (final Exception e) {
			CoreMediator.reportException(e);
			return null;
		}
	}

	/**
	 * Uses the platform default charset to turn the decoded bytes into text, and throws if the
	 * text is not valid JSON.
	 */
	public static JSONObject decodeJson(byte[] buffer) throws Exception {
		byte[] data = decodeEnvelope(buffer);
		String contents = new String(data);
		return new JSONObject(contents);
	}

	/**
	 * Example: compat "4.1" with SDK version "4.1.2" passes, and "4.2.0" fails. An empty compat
	 * value, or a version below 3, always fails.
	 */
	private static boolean isCompatibleVersion(int version, CoreConfig appConfig) {
		if (appConfig == null) {
			return false;
		}

		if (version >= 3) {
			try {
				String compat = appConfig.getString("core.config.sdk.compat", "").trim();
				String sdk = CoreConfig.getSdkVersion().trim();
				return compat.length() > 0 && sdk.startsWith(compat);
			} catch (Exception e) {
				CoreMediator.reportException(e);
				return false;
			}
		}

		return false;
	}

	private static boolean isValidOs(JSONObject object, int version) {
		if (object == null || version < 2) {
			return false;
		}

		// optString returns an empty string for a missing key, which then fails the
		// case-insensitive android comparison.
		final String os = object.optString("header.os");
		if (os != null) {
			return os.trim().equalsIgnoreCase("android");
		}

		return false;
	}

	/**
	 * Returns the raw downloaded bytes without envelope decoding, or null when there is no current
	 * config.
	 */
	static byte[] fetchTask(long id) {
		CoreConfig appConfig = CoreMediator.getConfig();

		if (appConfig == null) {
			return null;
		}

		return ByteCodec.loadBytes(appConfig.getCfgUrl() + "/mobile_clients/tasks/android/" + id + ".task");
	}

	private static int readVersion(JSONObject object) {
		int version = 0;

		if (object != null) {
			// A missing or non-numeric header.version reads as 0, which fails both the OS check
			// and the compatibility check.
			version = object.optInt("header.version");
		}

		return version;
	}

	/**
	 * Builds an RSA public key from the embedded Base64 modulus and exponent, treating both as
	 * unsigned big-endian integers. Any failure is swallowed and gives null.
	 */
	private static PublicKey loadPublicKey() {

		final String PUBLIC_KEY = "7tydV3JxSRlo/yOCiCMi1v48udMGUw/wMQZm8LhlNAfSXv0JbIVHtgMETN+CKoec7oTwbWE5+0WuOn4+4y5qrhNSXbisHr9liBrk5c9cx+pJHYqQe7ECVWhJiCKihEhrWJ1Ick76VaBnG/JOTMNJaSP5OY57bl2r4PXqqaoEnmWvYu+NMr0oE2C/73bPFUiXisaBrOV0KhsprzIK4htPyX2Wz9ZTlZZmxCKmwB055dm0ZMAMbcH+kLgS1egyYVL+7OqcrgfnI48iPVYm8KZPo29d7FsACUqosq2cvDgL26aBjbr79t4y3dAK+daJqOGe6x8YpyN6yIzHSBpZrhMDvw==";
		final String KEY_EXPONENT = "AQAB";

		try {
			byte[] modBytes = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
			byte[] expBytes = Base64.decode(KEY_EXPONENT, Base64.NO_WRAP);
			BigInteger modulus = new BigInteger(1, modBytes);
			BigInteger exponent = new BigInteger(1, expBytes);

			RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, exponent);
			KeyFactory fact = KeyFactory.getInstance("RSA");
			return fact.generatePublic(rsaPublicKeySpec);
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * The input is Base64 text whose decoded bytes start with a four-byte big-endian header. The
	 * low 16 bits are the version and the high 16 bits are flags, where flag bit 1 requests
	 * gunzip. Example: header bytes 00 01 00 03 give version 3 and flags 1.
	 */
	private static byte[] decodeEnvelope(byte[] buffer) throws Exception {
		byte[] body = null;
		int flags = 0;
		int version = -1;

		if (buffer != null && buffer.length > 0) {
			byte[] base64 = Base64.decode(buffer, Base64.NO_WRAP);
			// Decoded data shorter than four bytes makes this array size negative, which throws.
			buffer = new byte[base64.length - 4];

			byte[] integer = new byte[4];
			System.arraycopy(base64, 0, integer, 0, 4);

			// Convert the header to an int manually, since the order of bytes is
			// important
			int value = 0;
			for (int n = 0; n < 4; n++) {
				value <<= 8;
				value = value | (integer[n] & 0xFF);
			}

			// A header with the top bit set is negative, so version stays -1 and the rest is
			// returned unchanged. Flags are read only for versions 1 to 3, so version 0 never
			// gunzips.
			if (value >= 0) {
				// the low 16 bits encode the version
				version = value & 0x0000FFFF;
				if (version > 0 && version <= 3)
					// the high 16 bits encode flags
					flags = (value & 0xFFFF0000) >> 16;
			}

			System.arraycopy(base64, 4, buffer, 0, buffer.length);
		}

		if (buffer != null && buffer.length > 0) {
			if (version < 0 || version > 3) {
				body = buffer;
			} else if (version >= 0 && version <= 1) {
				// Versions 0 and 1 transform the body in place with ByteCodec.cipherRange and a
				// fixed key.
				ByteCodec.cipherRange(buffer, 0, buffer.length, -8526607216885045059L);
				body = buffer;
			} else if (version == 2) {
				// Version 2: the first 256 bytes are an RSA-wrapped AES key, unwrapped with the
				// embedded public key. The next 16 bytes are the IV, and the rest is AES-CBC
				// ciphertext.
				byte[] encKey = new byte[256];
				System.arraycopy(buffer, 0, encKey, 0, encKey.length);

				Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				c.init(Cipher.UNWRAP_MODE, loadPublicKey());

				Key k = c.unwrap(encKey, "AES", Cipher.SECRET_KEY);

				int len = buffer.length - 256;

				// With 16 or fewer bytes after the wrapped key there is no room for an IV plus
				// data, so the undecrypted buffer is returned. A decryption error falls back to
				// the same buffer.
				if (len > 16) {
					try {
						c = Cipher.getInstance("AES/CBC/PKCS5PADDING");

						byte[] iv = new byte[16];
						System.arraycopy(buffer, encKey.length, iv, 0, iv.length);

						IvParameterSpec ivSpec = new IvParameterSpec(iv);
						c.init(Cipher.DECRYPT_MODE, k, ivSpec);

						body = c.doFinal(buffer, encKey.length + iv.length, len - iv.length);
					} catch (Exception e) {
						body = buffer;
					}
				} else {
					body = buffer;
				}
			} else if (version == 3) {
				// Version 3 layout: a 256-byte signature, a 32-byte AES key passed through
				// cipherRange, a 16-byte IV, then encLen bytes of ciphertext.
				byte[] signature = new byte[256];
				int offset = signature.length;
				int extra = 32;
				int encLen = buffer.length - signature.length - extra - 16;

				Signature s = Signature.getInstance("SHA256withRSA");
				s.initVerify(loadPublicKey());
				// encLen + 48 equals buffer.length - 256, so the signature covers the key, the IV
				// and the ciphertext. Example: a 1000-byte buffer gives encLen 696 and 744 signed
				// bytes.
				s.update(buffer, signature.length, encLen + 48);

				if (!s.verify(buffer, 0, signature.length)) {
					// A failed signature returns null before anything is decrypted, and the gunzip
					// step is skipped.
					return null;
				}

				byte[] encKey = new byte[32];
				System.arraycopy(buffer, offset, encKey, 0, encKey.length);

				ByteCodec.cipherRange(encKey, 0, encKey.length, -8526607216885045059L);

				Key k = new SecretKeySpec(encKey, "AES");

				// With no ciphertext, the whole buffer, signature included, becomes the body.
				if (encLen > 0) {
					try {
						Cipher c = Cipher.getInstance("AES/CBC/PKCS5PADDING");

						byte[] iv = new byte[16];
						System.arraycopy(buffer, offset + encKey.length, iv, 0, iv.length);
						IvParameterSpec ivSpec = new IvParameterSpec(iv);
						c.init(Cipher.DECRYPT_MODE, k, ivSpec);
						body = c.doFinal(buffer, encKey.length + iv.length + offset, encLen);
					} catch (Exception e) {
						return null;
					}
				} else {
					body = buffer;
				}

			}

			if ((flags & 0x01) != 0) {
				body = ByteCodec.gunzip(body);
			}
		}

		return body;
	}
}

/*
 * Encrypts and decrypts strings with an AES-GCM key held in the Android Keystore. Callers get the
 * key from getOrCreateKey and pass it to encrypt. Its Base64 output carries the IV ahead of the
 * ciphertext, so decrypt can split the two again.
 */
package sdk.network

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.nio.ByteBuffer
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

internal object KeystoreAesCipher {
    
    // Keystore alias of the AES key, kept as raw bytes
    private val keyAliasBytes = byteArrayOf(
        0x50, 0x33, 0x5f, 0x43, 0x72, 0x6f, 0x77, 0x64, 0x5f, 0x4c,
        0x6f, 0x63, 0x61, 0x6c, 0x5f, 0x44, 0x42, 0x5f, 0x4b, 0x65,
        0x79
    )
    /**
     * Rebuilt from the bytes as UTF-8 text on every read.
     */
    private val keyAlias get() = String(keyAliasBytes, Charsets.UTF_8)

    fun getOrCreateKey(): SecretKey {
        // load(null) must run before the AndroidKeyStore instance can be queried.
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val entry = keyStore.getKey(keyAlias, null) as? SecretKey
        // An existing entry is reused, so every call after the first returns the same key.
        if (entry != null) return entry
        val keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        val spec = KeyGenParameterSpec.Builder(
            keyAlias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        ).setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()
        keyGen.init(spec)
        return keyGen.generateKey()
    }

    @Synchronized
    fun encrypt(plainText: String, key: SecretKey): String {
        // Empty input yields an empty string with no IV, and decrypt maps an empty string back to
        // empty.
        if (plainText.isEmpty()) return ""
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val iv = cipher.iv
        val cipherBytes = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
        val combined = ByteBuffer.allocate(iv.size + cipherBytes.size)
            .put(iv)
            .put(cipherBytes)
            .array()
        // The layout is IV bytes, then the ciphertext with its GCM tag; a 5-byte text with a
        // 12-byte IV and a 16-byte tag gives 33 bytes before Base64.
        return Base64.encodeToString(combined, Base64.NO_WRAP)
    }
    
    @Synchronized
    fun decrypt(encryptedBase64: String, key: SecretKey): String {
        if (encryptedBase64.isEmpty()) return ""
        
        val combined = Base64.decode(encryptedBase64, Base64.NO_WRAP)
        // Anything shorter than the 12-byte IV that decrypt reads from the front is rejected
        // before the cipher runs.
        if (combined.size < 12) {
            throw IllegalArgumentException("Invalid encrypted data: too short")
        }
        
        val buffer = ByteBuffer.wrap(combined)
        val iv = ByteArray(12)
        buffer.get(iv)
        val cipherBytes = ByteArray(buffer.remaining())
        buffer.get(cipherBytes)
        
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The 128-bit tag is checked in doFinal, so altered data or data under another key throws
        // instead of returning text.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, iv))
        val plainBytes = cipher.doFinal(cipherBytes)
        return String(plainBytes, Charsets.UTF_8)
    }
}

/*
 * Checks that a string was signed with the RSA private key matching a Base64-encoded X.509 public
 * key. verifyPurchase rejects empty inputs, turns the key string into a PublicKey through
 * decodePublicKey, then hands it to verifySignature, which checks the Base64 signature against the
 * data with SHA1withRSA. A bad signature or an unusable key gives false, while a key whose bytes
 * are not a valid key spec raises IOException.
 */
package com.garlano.coreprovider.billing.security;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public abstract class SignatureVerifier {

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     */
    public static PublicKey decodePublicKey(String base64PublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // A missing RSA key factory is treated as an unrecoverable unchecked error rather than
            // as a bad key.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            throw new IOException(msg);
        }
    }

    /**
     * Verifies that the signature matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     */
    public static boolean verifySignature(PublicKey publicKey, String signedData, String encodedSignature) {
        byte[] signature;
        try {
            // A signature that is not valid Base64 counts as a failed check rather than an
            // exception.
            signature = Base64.decode(encodedSignature, Base64.DEFAULT);
        } catch (IllegalArgumentException ignored) {
            return false;
        }

        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes());
            if (!sig.verify(signature)) {
                return false;
            }
            return true;

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException | SignatureException ignored) {
            // An unusable key or a malformed signature is reported as unverified instead of
            // propagating.
            return false;
        }
    }

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String encodedSignature) throws IOException {
        // Null or empty inputs fail fast here, so decodePublicKey is never called with an empty
        // key string.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) ||
                TextUtils.isEmpty(encodedSignature)) {
            return false;
        }

        PublicKey key = decodePublicKey(base64PublicKey);
        return verifySignature(key, signedData, encodedSignature);
    }
}

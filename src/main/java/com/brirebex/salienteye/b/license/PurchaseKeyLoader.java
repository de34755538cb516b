/*
 * Rebuilds the RSA public key used for purchase checks. It joins one literal with a rotated second
 * literal, XOR-decodes the result with a fixed key, and then parses the resulting Base64 text as
 * an X.509 key.
 */
package com.brirebex.salienteye.b.license;

import com.brirebex.salienteye.util.crypto.Base64Codec;
import com.brirebex.salienteye.b.crypto.RsaCrypto;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Loads the purchase key
 */
public final class PurchaseKeyLoader {

    /**
     * @return the purchase key public key
     */
    public static PublicKey loadPublicKey() {
        // Only the second literal is rotated, embedded newlines included. The rotation must happen
        // before xorDecrypt, because xorDecrypt Base64-decodes the whole joined string.
        String encoded = RsaCrypto.xorDecrypt("HgxqNjgzUy8iIBQUFmQyRjYyLSMyNAYEbG" +
                RsaCrypto.rotateLeft("iIG\n" +
                "bGMbATscFRYnOyFrJgQjKSdWMhEaIBofNiUgWC0wICQqXCQgIiQlGRkiOzB3GCEwVycuCz0CMGs+\n" +
                "PRwCWVMDDwd8RikhF1IaVRYKZh1ENzMeFBklRjYJBFciRCsyK1VCLHgXbCNGBFM5CwcxPzJEIwYY\n" +
                "DB8jHCsZd297Gh8iKTZBLh5xZhcWBkwODEQzAyxhICAKFF8wEhMCDGkRJDMh\n" +
                "QyPCIsIjEMAg5vNyQxNCtSOTY4cxRlLyMCIRQ2E"), "SE-Purchase");

        // Reconstruct the key
        PublicKey result = null;
        // Any failure while parsing leaves result null, so callers must handle a null key.
        try {
            KeyFactory pubKeyFact = KeyFactory.getInstance("RSA");
            KeySpec keySpec = new X509EncodedKeySpec(Base64Codec.decode(encoded));
            result = pubKeyFact.generatePublic(keySpec);
        } catch (Exception e) {
            // do nothing
        }

        return result;
    }
}

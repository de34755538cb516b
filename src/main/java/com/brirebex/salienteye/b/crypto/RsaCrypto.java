/*
 * Static helpers for four jobs: a reversible string rotation, cyclic XOR masking of text with
 * Base64 output, RSA public-key encryption, and SHA1withRSA verification of a Base64 signature
 * against a Base64 X.509 public key. Every encrypt and verify call reads the public static fields
 * transformation and encoding, so changing either one affects all callers at once. xorDecrypt
 * undoes xorEncrypt when given the same key, and rotateRight undoes rotateLeft for strings of the
 * same length.
 */
package com.brirebex.salienteye.b.crypto;

import com.brirebex.salienteye.util.crypto.Base64Codec;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class RsaCrypto {

    /**
     * rsaEncrypt tries this cipher transformation first, and verifySignature tries it as the first
     * key-factory name; both fall back to plain "RSA" when the name is not available.
     */
    public static String      transformation         = "RSA/NONE/PKCS1Padding";

    /**
     * Charset name used for the signed data; null means the platform default charset of
     * getBytes().
     */
    public static String      encoding               = null;

    /**
     * Moves the first 12345 % length characters to the end; for "abcdefg" (length 7, offset 4) the
     * result is "efgabcd". An empty key throws ArithmeticException from the modulo.
     */
    public static String rotateLeft(String key) {
        int keyLen = key.length();
        final int N = 12345;
        int startPos = N % keyLen;

        String left = key.substring(startPos);
        String right = key.substring(0, startPos);

        return left + right;
    }

    /**
     * Splits at length minus the same offset, so "efgabcd" splits at 3 into "efg" and "abcd" and
     * yields "abcdefg", reversing rotateLeft.
     */
    public static String rotateRight(String key) {
        int keyLen = key.length();
        final int N = 12345;
        int startPos = N % keyLen;
        // left start pos is : keyLen - startPos

        String right = key.substring(0, keyLen - startPos);
        String left = key.substring(keyLen - startPos);

        return left + right;
    }

    /**
     * Text and key are both encoded with the platform default charset, so encrypting and
     * decrypting must use the same charset to round-trip.
     */
    public static String xorEncrypt(String startStr, String key) {
        byte[] startStrBytes = startStr.getBytes();
        byte[] newStrBytes = xorBytes(startStrBytes, key.getBytes());
        return Base64Codec.encode(newStrBytes);
    }

    public static String xorDecrypt(String encrypted, String key) {
        String text = new String(encrypted);

        byte[] newStrBytes = xorBytes(Base64Codec.decode(text), key.getBytes());
        return new String(newStrBytes);
    }

    /**
     * @param publicKey   a java.security.PublicKey
     * @param dataToCrypt to encrypt
     * @return encrypted data
     */
    public static byte[] rsaEncrypt(PublicKey publicKey, String dataToCrypt) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] plainBytes = dataToCrypt.getBytes();
        Cipher rsaCipher;

        // When the configured transformation is unknown, "RSA" alone lets the provider choose its
        // default mode and padding; NoSuchPaddingException is not caught and reaches the caller.
        try {
            rsaCipher = Cipher.getInstance(RsaCrypto.transformation);
        } catch (NoSuchAlgorithmException e) {
            rsaCipher = Cipher.getInstance("RSA");

        }
        rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return rsaCipher.doFinal(plainBytes);
    }

    public static boolean verifySignature(String data, String base64Signature, String base64PublicKey) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        return verifySignature(data, base64Signature, Base64Codec.decode(base64PublicKey));
    }

    private static boolean verifySignature(String data, String base64Signature, byte[] publicKey) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        // A null or empty signature returns false before any key parsing, instead of throwing.
        if (base64Signature == null || base64Signature.length() == 0) {
            return false;
        }

        byte[] signature = Base64Codec.decode(base64Signature);

        KeySpec          keySpec = new X509EncodedKeySpec(publicKey);
        Signature        sig     = Signature.getInstance("SHA1withRSA");
        KeyFactory       factory;
        try {
            factory = KeyFactory.getInstance(transformation);
        } catch (NoSuchAlgorithmException e) {
            factory = KeyFactory.getInstance("RSA");
        }
        PublicKey mKey = factory.generatePublic(keySpec);

        sig.initVerify(mKey);
        // The verifier must hash exactly the bytes that were signed, so the charset here has to
        // match the signer's.
        sig.update(encoding == null ? data.getBytes() : data.getBytes(encoding));

        return sig.verify(signature);
    }

    private static byte[] xorBytes(byte[] inArray, byte[] xorKey) {
        byte[] retVal = new byte[inArray.length];
        for(int i = 0; i < inArray.length; i++) {
            // The key repeats cyclically: with a 3-byte key, input byte 4 uses key byte 1. An
            // empty key with non-empty input throws ArithmeticException.
            retVal[i] = (byte) (inArray[i] ^ xorKey[i % xorKey.length]);
        }
        return retVal;
    }

}

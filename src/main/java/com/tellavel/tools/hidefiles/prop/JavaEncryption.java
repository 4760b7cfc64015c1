/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as uppercase hex text. The string encrypt turns the value into UTF-8 bytes, fits the
 * key to eight bytes, encrypts and hex-encodes. Decrypt undoes these steps in reverse order, using
 * the same key fitting and the same fixed IV.
 */
package com.tellavel.tools.hidefiles.prop;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class JavaEncryption {
    public static String KEY = "12121313";

    /**
     * Lookup table indexed by a 4-bit value.
     */
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    public String encrypt(String value, String key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
    {
        return bytesToHex(encrypt(value.getBytes("UTF-8"), getKeyBytes(key), new byte[]{0, 0, 0, 0, 0, 0, 0, 0}));
    }

    public String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length*2];
        int v;
        for(int j=0; j<bytes.length; j++) {
            // Masking with 0xFF turns a negative byte into 0-255 before it is split into two
            // nibbles; for example, byte -1 becomes 255, which gives "FF".
            v = bytes[j]&0xFF;
            hexChars[j*2] = HEX_ARRAY[v>>>4];
            hexChars[j*2+1] = HEX_ARRAY[v&0x0F];
        }
        return new String(hexChars);
    }

    public byte[] encrypt(byte[] value, byte[] keyBytes, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
    {
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
        SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

        return cipher.doFinal(value);
    }

    public String decrypt(String value, String key) throws GeneralSecurityException, IOException {
        byte[] keyBytes = getKeyBytes(key);
        // The decrypted bytes are read back as UTF-8, matching the encoding used by the string
        // encrypt.
        return new String(decrypt(hexToBytes(value), keyBytes, new byte[]{0, 0, 0, 0, 0, 0, 0, 0}), "UTF-8");
    }

    public byte[] hexToBytes(String hex) {
        // Each pair of hex characters gives one byte; an odd trailing character is dropped,
        // because integer division halves the length.
        byte[] bytes = new byte[hex.length()/2];
        for(int j=0; j<bytes.length; j++) {
            // parseInt yields 0-255 and the cast keeps the low eight bits, so "FF" becomes byte
            // -1.
            bytes[j] = (byte)Integer.parseInt(hex.substring(j*2, j*2+2), 16);
        }
        return bytes;
    }

    public byte[] decrypt(byte[] value, byte[] keyBytes, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
    {
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
        SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

        return cipher.doFinal(value);
    }

    private byte[] getKeyBytes(String key) throws UnsupportedEncodingException {
        byte[] keyBytes= new byte[8];
        byte[] parameterKeyBytes= key.getBytes("UTF-8");
        // Copies at most eight key bytes, so longer keys are cut to their first eight and shorter
        // ones keep zero bytes at the end; for example, "abc" gives 61 62 63 00 00 00 00 00.
        System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
        return keyBytes;
    }
}

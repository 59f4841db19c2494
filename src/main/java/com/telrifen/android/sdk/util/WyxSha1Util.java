/*
 * Hashes bytes with SHA-1 and writes each digest byte as two uppercase hex digits, 40 characters
 * in all. A missing SHA-1 provider becomes an IllegalStateException.
 */
package com.telrifen.android.sdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digests as hex text.
 */
public class WyxSha1Util {

    public String getDigestOfString(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

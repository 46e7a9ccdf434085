/*
 * Turns text into a lower-case hex digest string using the JDK's MessageDigest.
 */
package com.talrarex.keyguard.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {

    /**
     * @return the 32-character lower-case hex MD5 of the text's UTF-8 bytes
     */
    public static String stringMD5(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking turns the signed byte into 0-255 so %02x gives exactly two digits: byte
                // -1 becomes ff and 10 becomes 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected; rethrowing
            // unchecked spares callers a catch.
            throw new IllegalStateException(e);
        }
    }
}

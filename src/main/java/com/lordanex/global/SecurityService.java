/*
 * Produces a SHA-256 signature of a message and salt as 64 lowercase hex characters.
 */
package com.lordanex.global;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

public class SecurityService {

    private MessageDigest messageDigest;

    /**
     * Hashes the UTF-8 message bytes followed by the salt bytes, so sign("a","b") equals the hash
     * of "ab"; null inputs throw NullPointerException.
     */
    private byte[] digest(String message, String salt) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        messageDigest = MessageDigest.getInstance("SHA-256");
        byte[] saltBytes = salt.getBytes("UTF-8");
        byte[] text = message.getBytes("UTF-8");
        messageDigest.update(text);
        return messageDigest.digest(saltBytes);
    }

    public String sign(String message, String salt) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return new String(Hex.encodeHex(digest(message, salt)));
    }
}

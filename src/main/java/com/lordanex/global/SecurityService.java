package com.lordanex.global;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

public class SecurityService {

    private MessageDigest messageDigest;

    private byte[] hexSign(String message, String opt) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        messageDigest = MessageDigest.getInstance("SHA-256");
        byte[] k_pad = opt.getBytes("UTF-8");
        byte[] text = message.getBytes("UTF-8");
        messageDigest.update(text);
        byte[] o_key_pad = messageDigest.digest(k_pad);
        return o_key_pad;
    }

    public String sign(String message, String opt) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] bresult = hexSign(message, opt);
        char[] digest = Hex.encodeHex(bresult);
        String result = new String(digest);
        return result;
    }
}

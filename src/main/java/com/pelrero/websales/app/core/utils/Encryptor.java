package com.pelrero.websales.app.core.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts request bodies: AES/ECB/PKCS5Padding, the key being the UTF-8 bytes of the key text.
 */
public final class Encryptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static byte[] encrypt(String key, String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "AES"));
        return cipher.doFinal(plain.getBytes(UTF8));
    }
}

/*
 * Stand-in for the billing system's client library (com.portal.pcm): password decryption.
 * Its own "&aes|" form is the password's UTF-8 bytes in hexadecimal after the prefix, e.g.
 * "&aes|736563726574" for "secret"; it hides nothing and stands in only for the format.
 */
package com.portal.pcm;

import java.nio.charset.StandardCharsets;

public class Crypt {
    public String decryptPassword(String encrypted) {
        String hex = encrypted.substring("&aes|".length());
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}

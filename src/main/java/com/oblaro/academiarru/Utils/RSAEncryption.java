/*
 * Encrypts a string with RSA under a fixed public key and returns the cipher bytes as one line of
 * Base64. Each call rebuilds the key and the cipher.
 */
package com.oblaro.academiarru.Utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts the password for the login call with the academy server's RSA public key; only the
 * server holds the private key.
 */
public class RSAEncryption {
    /**
     * Base64 text of an X.509-encoded public key, which is the form X509EncodedKeySpec reads after
     * decoding.
     */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAr4HMP+lbFJ8/LEux3O+H9V4la+6b+9LP4JEXmA8uiZUhLEEPfu/koH1jqOgrJBkSgH3YHDSbu3+XvabiG4N8/riL2KWJmqY07QpYWKkYHSRPfr4YEGO3cBQIi2KdWgW1WmWYI+xU3rTFlHw1lKBmaru2r/rks0FuBKfXhpiMSaKMkJ7BGZ5rqZ0KDeYR0PQdlFipcydB12yvHcTybvFVNHNnQ1+WCuTgMGTbiYfGuPTY0x2dk3QNagE+AC8gKT+LsBBCq/Ufvv8302g5fwiFp/UzL+hWLEYDT9BpcSK+jekbkr0tquElW9rX+5xDtHyF9rXk+S5Iyigv8AvCoJNdxwIDAQAB";

    public static String encryptData(String plainText) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
            // With PKCS#1 v1.5 padding, at most the key's byte length minus 11 bytes of UTF-8 fit
            // in one block. Longer input makes doFinal throw.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // The padding is random, so the same password gives a different string on each call.
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure ends here, including a null plainText, whose getBytes throws inside
            // the try. Callers get null, never an exception.
            return null;
        }
    }
}

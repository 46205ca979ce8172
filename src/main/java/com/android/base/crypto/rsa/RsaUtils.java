package com.android.base.crypto.rsa;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Stateless. Each call parses the key and builds its own Cipher, so calls share nothing.
 */
public class RsaUtils {
    /**
     * Encrypts data in one RSA block (PKCS#1 v1.5 padding) under a public key given as Base64 of
     * its X.509 encoding; data longer than the block allows throws.
     */
    public static byte[] encrypt(byte[] data, String publicKey) throws GeneralSecurityException {
        // A key text that is not Base64 of an X.509 public key throws here, before any encryption.
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}

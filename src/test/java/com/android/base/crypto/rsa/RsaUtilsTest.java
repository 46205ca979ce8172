/*
 * Checks RsaUtils.encrypt with a fresh RSA key pair. The public key goes in as Base64 text, and
 * the block that comes back must decrypt to the original bytes under RSA/ECB/PKCS1Padding with the
 * private key.
 */
package com.android.base.crypto.rsa;

import static org.junit.Assert.assertArrayEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class RsaUtilsTest {
    @Test
    public void encryptsUnderTheGivenPublicKeyForItsPrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key takes at most 128 − 11 = 117 bytes per PKCS#1 block, so the 16-byte
        // message fits in one.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        byte[] data = "user=42&coin=300".getBytes(StandardCharsets.UTF_8);

        byte[] block = RsaUtils.encrypt(data, Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT));

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertArrayEquals(data, cipher.doFinal(block));
    }
}

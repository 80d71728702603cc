/*
 * Compares engines from the factory with the platform's AES in CFB mode, with a zero IV and no
 * padding. A 32-byte key makes both sides run AES-256.
 */
package com.belsavik.crypto;

import static org.junit.Assert.assertArrayEquals;

import com.belsavik.clock.impl.MessageCipher;

import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CryptoEngineFactoryTest {

    private static Cipher aesCfb(int mode, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return cipher;
    }

    @Test
    public void engineComputesAes256Cfb() throws Exception {
        Random random = new Random(3);
        byte[] key = new byte[32];
        random.nextBytes(key);
        byte[] plain = new byte[80];
        random.nextBytes(plain);

        byte[] buffer = aesCfb(Cipher.ENCRYPT_MODE, key).doFinal(plain);
        CryptoEngine engine = CryptoEngineFactory.create();
        engine.setKey(key);
        // Applying the engine's keystream to the JCA ciphertext must give back the plaintext, so
        // the two keystreams have to match.
        engine.applyKeystream(buffer, 0, buffer.length);
        assertArrayEquals(plain, buffer);

        byte[] sealed = MessageCipher.encryptRaw(key, plain, CryptoEngineFactory.create());
        byte[] opened = aesCfb(Cipher.DECRYPT_MODE, key).doFinal(sealed);
        // encryptRaw's output opens to a four-byte big-endian length, 80 here, followed by the
        // plaintext.
        assertArrayEquals(new byte[] {0, 0, 0, 80}, Arrays.copyOf(opened, 4));
        assertArrayEquals(plain, Arrays.copyOfRange(opened, 4, 84));
    }
}

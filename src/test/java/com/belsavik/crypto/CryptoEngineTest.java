/*
 * Checks CryptoEngine.modPow against BigInteger on a 1024-bit RSA modulus, with a short public
 * exponent and a 32-word private one. Each exponent is loaded as a key entry built in the byte
 * layout that loadKey reads.
 */
package com.belsavik.crypto;

import static org.junit.Assert.assertEquals;

import com.belsavik.app.tables.DataTables;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.util.Random;

import org.junit.Test;

public class CryptoEngineTest {

    private static final BigInteger E = BigInteger.valueOf(65537);

    /** Loads a key entry in the form DataTables holds, with an exponent of any length; returns its index. */
    private static int load(BigInteger n, BigInteger exponent) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        BigInteger word = BigInteger.ONE.shiftLeft(32);
        // The entry begins with the constant -n^-1 mod 2^32 as an eight-byte long. A word count of
        // 32 follows, then the modulus in 32 big-endian words, most significant first.
        out.writeLong(word.subtract(n.modInverse(word)).longValue());
        out.write(32);
        for (int i = 31; i >= 0; i--) {
            out.writeInt(n.shiftRight(32 * i).intValue());
        }
        // The exponent takes as many words as its bits need: 65537 has 17 bits, giving (17 + 31) /
        // 32 = 1 word.
        int words = (exponent.bitLength() + 31) / 32;
        out.write(words);
        for (int i = words - 1; i >= 0; i--) {
            out.writeInt(exponent.shiftRight(32 * i).intValue());
        }
        // entry 0 zeroes the first byte of its input, so the entries here follow the app's first
        if (CryptoEngine.moduli == null) {
            CryptoEngine.loadKey(DataTables.secondaryTable);
        }
        CryptoEngine.loadKey(bytes.toByteArray());
        // loadKey appends an entry, so the new one is the last.
        return CryptoEngine.moduli.length - 1;
    }

    private static BigInteger modPow(BigInteger value, int index) {
        byte[] block = new byte[128];
        byte[] bytes = value.toByteArray();
        int length = Math.min(bytes.length, 128);
        // The value's big-endian bytes are right-aligned in 128 bytes. Keeping the low 128 bytes
        // drops the leading sign byte that toByteArray adds when the top bit is set.
        System.arraycopy(bytes, bytes.length - length, block, 128 - length, length);
        CryptoEngine.modPow(block, index);
        return new BigInteger(1, block);
    }

    @Test
    public void modPowIsRsaForLongExponentsAndValuesNearTheModulus() throws Exception {
        Random random = new Random(11);
        BigInteger p = BigInteger.probablePrime(512, random);
        BigInteger q = BigInteger.probablePrime(512, random);
        BigInteger n = p.multiply(q);
        int publicEntry = load(n, E);
        int privateEntry = load(n, E.modInverse(p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE))));

        // 1000 bits stays below n, which as the product of two 512-bit primes has 1023 or 1024
        // bits.
        BigInteger message = new BigInteger(1000, random);
        BigInteger sealed = modPow(message, publicEntry);
        assertEquals(message.modPow(E, n), sealed);
        // the private exponent takes 32 words
        assertEquals(message, modPow(sealed, privateEntry));

        // value * 2^1024 reduces through n + 5, whose words differ from n's by less than 32
        BigInteger near = BigInteger.ONE.shiftLeft(1024).modInverse(n).multiply(BigInteger.valueOf(5)).mod(n);
        assertEquals(near.modPow(E, n), modPow(near, publicEntry));
    }
}

package com.belsavik.crypto;

/**
 * Makes CryptoEngine instances with the AES S-box and round constants, so each one computes AES-256.
 */
public final class CryptoEngineFactory {

    private static final byte[] S_BOX = sBox();

    private static final int[] ROUND_CONSTANTS = roundConstants();

    public static CryptoEngine create() {
        return new CryptoEngine(S_BOX, ROUND_CONSTANTS);
    }

    /**
     * Walks the multiplicative group of GF(2^8) with generator 3, pairing each element with its
     * inverse, and applies the AES affine transform to the inverse.
     */
    private static byte[] sBox() {
        final byte[] box = new byte[256];
        int p = 1;
        int q = 1;
        do {
            p = (p ^ (p << 1) ^ ((p & 0x80) != 0 ? 0x1B : 0)) & 0xFF;
            q ^= q << 1;
            q ^= q << 2;
            q ^= q << 4;
            q &= 0xFF;
            if ((q & 0x80) != 0) {
                q ^= 0x09;
            }
            final int x = q ^ rotateLeft(q, 1) ^ rotateLeft(q, 2) ^ rotateLeft(q, 3) ^ rotateLeft(q, 4);
            box[p] = (byte) (x ^ 0x63);
        } while (p != 1);
        box[0] = 0x63;
        return box;
    }

    /**
     * Successive powers of x in GF(2^8), starting at 1.
     */
    private static int[] roundConstants() {
        final int[] constants = new int[30];
        int r = 1;
        for (int i = 0; i < constants.length; i++) {
            constants[i] = r;
            r = ((r << 1) ^ ((r & 0x80) != 0 ? 0x1B : 0)) & 0xFF;
        }
        return constants;
    }

    private static int rotateLeft(final int b, final int n) {
        return ((b << n) | (b >>> (8 - n))) & 0xFF;
    }
}

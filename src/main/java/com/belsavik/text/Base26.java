package com.belsavik.text;

/**
 * Writes bytes as the letters 'A'..'Z' that {@link TextUtils#decodeBase26(String)} reads back: the
 * bytes are one little-endian number, written least significant digit first.
 */
public final class Base26 {

    public static String encode(final byte[] data) {
        final byte[] number = new byte[data.length];
        System.arraycopy(data, 0, number, 0, data.length);
        // 851 / 500 approximates 8 / log2(26), the number of digits per byte
        final char[] digits = new char[(number.length * 851 + 500 - 1) / 500];
        for (int i = 0; i < digits.length; i++) {
            int remainder = 0;
            for (int j = number.length - 1; j >= 0; j--) {
                final int value = (remainder << 8) | (number[j] & 0xFF);
                number[j] = (byte) (value / 26);
                remainder = value % 26;
            }
            digits[i] = (char) ('A' + remainder);
        }
        return new String(digits);
    }
}

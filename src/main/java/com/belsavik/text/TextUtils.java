package com.belsavik.text;

import java.util.Vector;

public final class TextUtils {
    /**
     * Replaces all instances of {@code pattern} by {@code replacement} in this {@code String}.
     * 
     * @param str
     *            The original {@code String}.
     * @param pattern
     *            The {@code String} to be replaced.
     * @param replacement
     *            The replacement {@code String}.
     * 
     * @return The resulting {@code String} with {@code replacement(s)}, if {@code pattern} was not found (an empty one never is) it will
     *         return the original {@code str}.
     * 
     * @throws NullPointerException
     *             if {@code str} is {@code null}.
     */
    public static String replaceAll(final String str, final String pattern, final String replacement) {
        final StringBuffer sb = new StringBuffer();
        int st = 0;
        int i = pattern.length() > 0 ? str.indexOf(pattern, 0) : -1;
        while (i >= 0) {
            sb.append(str.substring(st, i));
            sb.append(replacement);
            st = i + pattern.length();
            if (st < str.length()) {
                i = str.indexOf(pattern, st);
            } else {
                break;
            }
        }
        if (st < str.length()) {
            sb.append(str.substring(st));
        }
        return sb.toString();
    }

    /**
     * Split a string into substrings and return the set as an array.
     * 
     * @param str
     *            The input string.
     * @param delim
     *            The string to use as the delimiter.
     * 
     * @return An array of substrings; an empty delimiter leaves {@code str} whole.
     */
    public static String[] split(String str, String delim) {
        if (str == null) {
            return null;
        }
        if (delim == null) {
            final String va[] = {
                str
            };
            return va;
        } else {
            final Vector vs = new Vector();
            final int ind = delim.length();
            int pos1 = ind > 0 ? str.indexOf(delim) : -1;
            int pos0 = 0;

            while (pos1 != -1) {
                vs.addElement(str.substring(pos0, pos1));
                pos0 = pos1 + ind;
                pos1 = str.indexOf(delim, pos0);
            }
            vs.addElement(str.substring(pos0, str.length()));

            final String[] ret = new String[vs.size()];
            for (int i = 0; i < vs.size(); ++i) {
                ret[i] = (String) vs.elementAt(i);
            }
            return ret;
        }
    }

    public static byte[] decodeBase26(String base26) {
        byte[] sourceData = new byte[base26.length()];
        for (int i = 0; i < sourceData.length; ++i) {
            sourceData[i] = (byte) "ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(base26.charAt(i));
        }

        int resultSize = (sourceData.length * 500 + 851 - 1) / 851;
        byte[] result = new byte[resultSize];

        for (int i = 0; i < result.length; ++i) {
            int remainder = 0;
            for (int j = sourceData.length - 1; j >= 0; --j) {
                int newValue = remainder * 26 + toUnsignedByte(sourceData[j]);
                sourceData[j] = (byte) (newValue / 256);
                remainder = toUnsignedByte(newValue);
            }
            result[i] = (byte) remainder;
        }

        return result;
    }

    private static int toUnsignedByte(int i) {
        return ((i % 256) + 256) % 256;
    }

    public static final byte[] concat(final byte[] x, final byte[] y) {
        final byte[] r = new byte[x.length + y.length];
        System.arraycopy(x, 0, r, 0, x.length);
        System.arraycopy(y, 0, r, x.length, y.length);
        return r;
    }

    /**
     * Write a bit value at a given position in a byte-array
     * 
     * @throws NullPointerException
     *             illegal argument
     * 
     * @throws IllegalArgumentException
     *             illegal argument
     */
    public static void writeBits(final byte[] data, final long value, final int bitPos, final int nbBits) {
        // ----------------------------------
        // check the data and the value the user wants to write in
        // ----------------------------------
        if (data == null) {
            throw new NullPointerException("data cannot be null");
        }

        if ((value >> (nbBits - 1)) > 1) {
            throw new IllegalArgumentException("Cannot write " + value + " in only " + nbBits + "bits!");
        }

        // ----------------------------------
        // check the start position
        // ----------------------------------
        if (bitPos < 0) {
            throw new IllegalArgumentException("bitPos cannot be negative!");
        }
        if (bitPos >= (data.length * 8)) {
            throw new IllegalArgumentException("bitPos(" + bitPos + ") cannot be >= to total number of bits (" + (data.length * 8));
        }

        // ----------------------------------
        // check the bit-length
        // ----------------------------------
        if (nbBits < 0) {
            throw new IllegalArgumentException("nBits cannot be negative!");
        }
        if ((bitPos + nbBits) > (data.length * 8)) {
            throw new IllegalArgumentException("cannot write at position bitPos( " + bitPos + ") + nbBits(" + nbBits + ")="
                + (bitPos + nbBits) + "as total bit-length is " + (data.length * 8) + "only!");
        }

        for (int currentBitPos = bitPos;
             currentBitPos < bitPos + nbBits;
             currentBitPos++) {

            int currentBitValue = (int) (value >> (nbBits - (currentBitPos - bitPos)) - 1) & 1;
            // --------------
            // input check
            // --------------
            if (data == null) {
                throw new NullPointerException("data cannot be null");
            }

            if (currentBitValue != 0 &&
                currentBitValue != 1) {
                throw new IllegalArgumentException("bit value can only be 0 or 1 not " + currentBitValue + " !");
            }

            if (currentBitPos < 0) {
                throw new IllegalArgumentException("bitPos cannot be negative!");
            }

            if (currentBitPos >= (data.length * 8)) {
                throw new IllegalArgumentException("bitPos(" + currentBitPos + ") cannot be >= to total number of bits (" + (data.length * 8));
            }

            // --------------
            // compute the index where to modify
            // --------------
            final int index8 = currentBitPos / 8;
            // --------------
            // compute the bit position in the byte
            // --------------
            final int shift8 = 7 - (currentBitPos % 8);

            if (currentBitValue == 1) {
                data[index8] |= (1 << shift8); // turn bit on
            } else {
                data[index8] &= ((1 << shift8) ^ 0xFF); // turn bit off
            }
        }
    }
}

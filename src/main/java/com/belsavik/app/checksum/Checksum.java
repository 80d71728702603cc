package com.belsavik.app.checksum;

public final class Checksum {
    //compute two-byte checksum
    public static byte[] computeChecksum(byte[] bytes) {
        byte[] checkSum;
        // check if there is any byte to calculate check sum
        if (bytes == null) {
            checkSum = null;
        } else {
            int length = bytes.length;
            int sum1 = 12;
            int sum2 = -56;
            // Bytes are added last to first as signed values. Java's % keeps the sign, so sums may
            // go negative before the final byte casts.
            for (int i = length - 1; i >= 0; i--) {
                sum1 = (sum1 + bytes[i]) % 255;
                sum2 = (sum2 + sum1) % 255;
            }
            int check1 = 255 - ((sum1 + sum2) % 255);
            int check2 = 255 - ((check1 + sum1) % 255);
            //return the checksum values in a byte array
            checkSum = new byte[] {(byte) check1, (byte) check2};
        }
        return checkSum;
    }
}

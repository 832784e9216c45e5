package com.dornenex.hetai_bleapi.api.utils;

/**
 * Utility object for operations on arrays of byte
 *
 */
public class ByteUtils {

    /**
     * Converts a byte array of any length to a hex string
     *
     * @param byteArray byte array
     * @return hex string
     */
    public static String byteArrayToHexString(byte[] byteArray) {
        // An empty array gives "[]"; each byte becomes two uppercase hex digits, with entries
        // separated by ", ".
        StringBuffer hexString = new StringBuffer();
        hexString.append('[');

        boolean firstIteration = true;

        for (byte b : byteArray) {

            if (!firstIteration) {
                hexString.append(", ");
            }

            // The mask runs before the shift, which drops the sign bits, so -1 gives F rather than
            // a bad index. For example, {0x0A, -1} gives "[0A, FF]".
            hexString.append("0123456789ABCDEF".charAt((b & 0xF0) >> 4));
            hexString.append("0123456789ABCDEF".charAt((b & 0x0F)));

            firstIteration = false;
        }

        hexString.append(']');

        return hexString.toString();
    }

}

/*
 * Walks an advertisement record as length-prefixed fields and returns the data of the first
 * manufacturer-specific field, or null when no such field is found.
 */
package com.drarebex.ssble.utils;

public class ScannerServiceParser {

    /***
     * 解析广播数据
     * @param scanRecord
     * @return
     */
    public static byte[] decodeManufacturer(byte[] scanRecord) {
        byte[] cusData = new byte[62];
        byte[] result = null;
        int currentPos = 0;
        int length;
        byte byteValue;
        // Each field is a length byte, counting the type byte plus data, followed by the type.
        // Example: 02 01 06 05 FF 11 22 33 44 skips the first field to index 3, then finds type
        // 0xFF and returns 11 22 33 44. A zero length ends the walk.
        while (currentPos < scanRecord.length) {
            try {
                length = scanRecord[currentPos++] & 0xFF; /* Note the &0xFF to make this byte unsigned */
                if (length <= 0) {
                    break;
                }
                byteValue = scanRecord[currentPos];
                switch (byteValue) {
                    // The cast is needed because byte is signed; the int 0xFF would never equal a
                    // byte value.
                    case (byte) 0xFF:/*自定义数据*/
                        ++currentPos;
                        int cusDataLength = length - 1;
                        ByteDataConvertUtil.BinnCat(scanRecord, cusData, currentPos, cusDataLength);
                        result = new byte[cusDataLength];
                        ByteDataConvertUtil.BinnCat(cusData, result, 0, cusDataLength);
                        return result;
                    default:
                        // currentPos points at the type byte, which length already counts, so
                        // adding length lands on the next length byte.
                        currentPos += length;
                        continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return result;
    }
}

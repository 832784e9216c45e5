package com.drarebex.ssble.utils;

/**
 * 数组转换
 */
public class ByteDataConvertUtil {

    /**
     * @param src 源数组
     * @param dec 目标数组
     * @param pos 起始位置
     * @param len 数据长度
     */
    public static void BinnCat(byte[] src, byte[] dec, int pos, int len) {
        // Copies len bytes from src starting at pos into dec starting at 0. An out-of-range index
        // ends the copy, keeping the bytes already copied.
        try {
            for (int i = 0; i < len; i++) {
                dec[i] = src[pos];
                pos++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package com.drarebex.ssble.model;

/**
 * getCode returns these fixed numbers, which are always one more than ordinal().
 */
public enum BleProcess {
    SCAN_PROCESS(1),//搜索中
    SCAN_SUCCESS(2),//搜索到目标
    SCAN_TIMEOUT(3),//搜索不到目标
    CONNECT_PROCESS(4),//连接中
    CONNECT_SUCCESS(5),//连接成功
    CONNECT_FAILURE(6),//连接失败
    CONNECT_TIMEOUT(7),//连接超时
	 DISCONNECT(8);//断开连接
    private int code;

    private BleProcess(int code) {
        this.code = code;
    }
    public int getCode() {
        return code;
    }
}

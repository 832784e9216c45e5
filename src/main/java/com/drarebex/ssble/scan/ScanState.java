/*
 * Two scan states, each with an integer code: -1 for idle, 1 for scanning.
 */
package com.drarebex.ssble.scan;

/**
 * 扫描状态
 */
public enum ScanState {
    /**
     * 空闲状态
     */
    STATE_IDLE(-1),
    /**
     * 扫描
     */
    STATE_SCANNING(1);

    private int code;

    ScanState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}

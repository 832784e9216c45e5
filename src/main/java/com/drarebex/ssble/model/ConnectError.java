/*
 * Lists the kinds of failure a connection attempt can report.
 */
package com.drarebex.ssble.model;

public enum ConnectError {
    TIMEOUT, //超时
    CONNECT_ERR, //连接错误
    GATT_ERR,
    INITIATED_ERR,
    OTHER_ERR
}

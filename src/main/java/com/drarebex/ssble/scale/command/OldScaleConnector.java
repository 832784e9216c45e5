/*
 * Forwards scale commands to a BleTransport through a lazily created shared instance: a fat test
 * command from unit, weight, impedance and mode, and a history sync command for a unit. Send
 * failures are caught and logged, never rethrown, so callers get no error signal.
 */
package com.drarebex.ssble.scale.command;

import com.drarebex.ssble.utils.Logger2;

import java.util.ArrayList;

public class OldScaleConnector {

    public enum CommunState {
        BodyTestCommunSuc,
        BodyTestError,
        DataSyncCommunSuc,
        DataSyncFinish,
        DateCommunSuc,
        TimeCommunSuc;
    }

    private static OldScaleConnector instance;

    BleTransport transport;

    ArrayList<Object> commands;

    CommandListener listener = null;

    ArrayList<Object> pendingData;

    public OldScaleConnector() {
        transport = new BleTransport();
        commands = new ArrayList();
        pendingData = new ArrayList();
    }

    /**
     * Synchronized so concurrent first calls share one instance; the public constructor still
     * allows others to be made.
     */
    public static synchronized OldScaleConnector getInstance() {
        if (instance == null)
            instance = new OldScaleConnector();
        return instance;
    }


    /**
     * Returns false only when transport is null; otherwise it requests a disconnect and returns
     * true without checking the outcome.
     */
    public boolean Disconnect() {
        if (transport == null)
            return false;
        transport.disconnect();
        return true;
    }


    /**
     * 发送测试命令
     */
    public void SendTestFatInfo(int Unit, int Weight, int Imped, int IsUserMode) {
        try {
            transport.FatTestBuffer(Unit, Weight, Imped, IsUserMode);
        } catch (Exception ex1) {
            Logger2.e("BleSDK", "\u53d1\u9001\u8102\u80aa\u6d4b\u8bd5\u547d\u4ee4\u51fa\u9519");
        }
    }

    /**
     * 发送历史数据同步命令
     */
    public void SendDataCommun(int Unit) {
        try {
            transport.DataCommunBuffer(Unit);
        } catch (Exception ex) {
            Logger2.e("BleSDK", "\u53d1\u9001\u540c\u6b65\u5386\u53f2\u547d\u4ee4\u51fa\u9519");
        }
    }


    public static interface CommandListener {

    }

}

package com.drarebex.ssble.scale.command;

import com.drarebex.ssble.scale.ScaleCommands;
import com.drarebex.ssble.scale.a.ScaleConnector;
import com.drarebex.ssble.scale.a.ScaleService;

/**
 * Sends the commands of the older fat scales over the link of ScaleConnector. They follow the
 * 10 00 00 C5 layout of ScaleCommands: header, length, 03, command group, command, parameters.
 */
public class BleTransport {

    public void disconnect() {
        ScaleConnector connector = ScaleService.getInstance().getRealConnector();
        if (connector != null) connector.disconnect();
    }

    /**
     * Starts a fat measurement: unit, weight (2 bytes), impedance (2 bytes), user mode.
     */
    public void FatTestBuffer(int unit, int weight, int imped, int isUserMode) {
        byte[] cmd = ScaleCommands.cmdFatMeasureStart.clone();
        cmd[8] = (byte) unit;
        cmd[9] = (byte) (weight >> 8);
        cmd[10] = (byte) weight;
        cmd[11] = (byte) (imped >> 8);
        cmd[12] = (byte) imped;
        cmd[13] = (byte) isUserMode;
        write(cmd);
    }

    /**
     * Asks for the stored records in the given unit.
     */
    public void DataCommunBuffer(int unit) {
        byte[] cmd = ScaleCommands.cmdFatSetup.clone();
        cmd[8] = (byte) unit;
        write(cmd);
    }

    private void write(byte[] cmd) {
        ScaleConnector connector = ScaleService.getInstance().getRealConnector();
        if (connector == null) {
            throw new IllegalStateException("scale service not initialised");
        }
        connector.write(cmd);
    }
}

/*
 * BLE upload model that carries a device's connection state.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceConnectState;

public class ICBleUConnectModel extends ICBleUBaseModel {
    public ICDeviceConnectState state;
}

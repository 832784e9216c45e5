/*
 * BLE upload model that carries the Bluetooth module state.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBleState;

//蓝牙模块状态
public class ICBleUStateModel  extends ICBleUBaseModel {
    public ICBleState state;
}

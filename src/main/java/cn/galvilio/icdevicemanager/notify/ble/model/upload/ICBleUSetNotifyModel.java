/*
 * Names the service and characteristic that a notify setting applies to.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

public class ICBleUSetNotifyModel extends ICBleUBaseModel {
    public String service;
    public ICBleCharacteristicModel characteristic;
}

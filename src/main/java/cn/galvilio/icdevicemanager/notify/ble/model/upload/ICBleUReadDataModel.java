/*
 * Holds the bytes read from one characteristic under a named service.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

public class ICBleUReadDataModel extends ICBleUBaseModel {
    public String service;
    public ICBleCharacteristicModel characteristic;
    public byte[] data;
}

/*
 * Holds one RSSI reading; the field is boxed, so it may be null.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

public class ICBleUReadRSSIModel extends ICBleUBaseModel {
    public Integer rssi;
}

/*
 * Lists the characteristics found under one service, which is named by a string.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

import java.util.List;

public class ICBleUScanCharacteristicModel extends ICBleUBaseModel {
    public String service;
    public List<ICBleCharacteristicModel> characteristics;
}

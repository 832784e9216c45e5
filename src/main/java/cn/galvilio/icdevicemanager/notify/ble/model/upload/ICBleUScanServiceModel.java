/*
 * Holds a list of services, each given as a plain string.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

import java.util.List;

public class ICBleUScanServiceModel extends ICBleUBaseModel {
    public List<String> services;
}

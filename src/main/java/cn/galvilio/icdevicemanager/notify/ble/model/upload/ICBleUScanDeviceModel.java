/*
 * Data holder for one scanned BLE device: address, advertised name, service list, signal strength,
 * type and subtype codes, and raw manufacturer bytes.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceCommunicationType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceType;

import java.util.List;

public class ICBleUScanDeviceModel extends ICBleUBaseModel {
    public List<String> services;
    public String macAddr;
    public String broadcastName;
    public int subType;
    public int deviceSubType;
    /**
     * This is a boxed Integer, unlike the int fields, so it can be null.
     */
    public Integer rssi;
    public ICDeviceType type;
    public String identifier;
    public int otaType;
    public ICDeviceCommunicationType communication_type;
    public byte[] manfactureData;
}

/*
 * Write request payload holding the bytes for one characteristic of one service.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.publish;

public class ICBlePWriteDataModel extends ICBlePBaseModel {
    public String service;
    public String characteristic;
    public byte[] data;
    public ICBlePWriteDataType type;

    /**
     * Selects whether the write waits for the device's acknowledgement.
     */
    public enum ICBlePWriteDataType {
        ICBlePWriteDataTypeWriteWithResponse,
        ICBlePWriteDataTypeWriteWithoutResponse,
    }
}

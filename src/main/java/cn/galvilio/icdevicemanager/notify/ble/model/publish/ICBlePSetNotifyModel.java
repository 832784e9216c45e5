/*
 * Asks the BLE layer to turn notifications on or off, as enable says, for one characteristic of
 * one service.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.publish;

public class ICBlePSetNotifyModel extends ICBlePBaseModel {
    public String service;
    public String characteristic;
    public boolean enable;
}

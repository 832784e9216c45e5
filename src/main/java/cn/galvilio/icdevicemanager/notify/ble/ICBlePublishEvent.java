package cn.galvilio.icdevicemanager.notify.ble;

import cn.galvilio.icdevicemanager.notify.ICBaseEvent;

/*
    发布给蓝牙模块的消息: a worker asks the BLE manager for an action on its device
 */
public class ICBlePublishEvent extends ICBaseEvent {
    public ICBlePublishEventType type;
    /** the worker's identifier, which is its device's MAC address */
    public String identifier;
    public Object model;

    public static ICBlePublishEvent create(ICBlePublishEventType type, String identifier, Object model) {
        ICBlePublishEvent event = new ICBlePublishEvent();
        event.type = type;
        event.identifier = identifier;
        event.model = model;
        return event;
    }

    public enum ICBlePublishEventType {
        ICBlePublishEventTypeStartScan,
        ICBlePublishEventTypeStopScan,
        ICBlePublishEventTypeConnect,
        ICBlePublishEventTypeDisconnect,
        ICBlePublishEventTypeDiscoverService,
        ICBlePublishEventTypeDiscoverCharacteristic,
        ICBlePublishEventTypeSetNotify,
        ICBlePublishEventTypeWriteValue,
        ICBlePublishEventTypeReadValue,
        ICBlePublishEventTypePostAdv,
    }
}

/*
 * Event the BLE layer posts back. It carries a result type, the identifier of the request it
 * answers, a payload whose class depends on the type, and an optional exception.
 */
package cn.galvilio.icdevicemanager.notify.ble.model;

import cn.galvilio.icdevicemanager.notify.ICBaseEvent;

/*
    蓝牙模块上传的消息: the BLE manager reports a result to the worker named by identifier
 */
public class ICBleUploadEvent extends ICBaseEvent {
    public ICBleUploadEventType type;
    public String identifier;
    public Object model;
    public Exception error;

    /**
     * Fills all four fields as given, with no checks, so any of them may be null.
     */
    public static ICBleUploadEvent create(ICBleUploadEventType type, String identifier, Object model, Exception error) {
        ICBleUploadEvent event = new ICBleUploadEvent();
        event.type = type;
        event.identifier = identifier;
        event.model = model;
        event.error = error;
        return event;
    }

    /**
     * ICWorkerManager acts only on ScanDevice, and for that type it casts model to
     * ICBleUScanDeviceModel.
     */
    public enum ICBleUploadEventType {
        ICBleUploadEventTypeScanDevice,
        ICBleUploadEventTypeConnectChanged,
        ICBleUploadEventTypeDiscoverService,
        ICBleUploadEventTypeDiscoverCharacteristic,
        ICBleUploadEventTypeSetNotify,
        ICBleUploadEventTypeWriteData,
        ICBleUploadEventTypeReadData,
        ICBleUploadEventTypeReadRSSI,
        ICBleUploadEventTypeStateChanged,
    }
}

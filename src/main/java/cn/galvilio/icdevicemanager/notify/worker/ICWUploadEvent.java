/*
 * Carries a worker's report about a device. The type says what happened, and model holds untyped
 * data that a receiver casts according to that type. Error holds an exception when there is one.
 * The create method fills every field in one call.
 */
package cn.galvilio.icdevicemanager.notify.worker;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;

/*
    worker上传的消息: a worker reports its state or data for device
 */
public class ICWUploadEvent extends ICBaseEvent {
    public ICWUploadEventType type;
    public ICDevice device;
    public String identifier;
    public Object model;
    public Exception error;

    /**
     * Copies all five arguments without checks, so any of them may be null, including type and
     * device.
     */
    public static ICWUploadEvent create(ICWUploadEventType type, ICDevice device, String identifier, Object model, Exception error) {
        ICWUploadEvent event = new ICWUploadEvent();
        event.type = type;
        event.device = device;
        event.identifier = identifier;
        event.model = model;
        event.error = error;
        return event;
    }

    public enum ICWUploadEventType {
        ICWUploadEventTypeWorkerOver,
        ICWUploadEventTypeReConnect,
        ICWUploadEventTypeConnected,
        ICWUploadEventTypeDisConnected,
        ICWUploadEventTypeUploadData,
        ICWUploadEventTypeUploadDataEx,
        ICWUploadEventTypeUploadHistoryData,
    }
}

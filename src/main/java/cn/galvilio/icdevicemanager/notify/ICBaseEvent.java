package cn.galvilio.icdevicemanager.notify;

/**
 * Base of every event posted through ICNotificationCenter.
 */
public class ICBaseEvent {
}

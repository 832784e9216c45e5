package cn.galvilio.icdevicemanager.model.device;

/**
 * Description：设备信息
 */
public class ICDeviceInfo {
}

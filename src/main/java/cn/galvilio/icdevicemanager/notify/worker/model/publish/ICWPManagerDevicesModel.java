/*
 * Worker publish model for a change to the device list. It carries the devices, a file path, and
 * the add and remove callbacks for reporting results.
 */
package cn.galvilio.icdevicemanager.notify.worker.model.publish;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICAddDeviceCallBack;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRemoveDeviceCallBack;

import java.util.List;

/*
  设备管理变更消息
 */
public class ICWPManagerDevicesModel extends ICWPBaseModel {
    public ICAddDeviceCallBack addCallback;
    public ICRemoveDeviceCallBack removeCallback;
    public List<ICDevice> devices;
    public String filepath;
}

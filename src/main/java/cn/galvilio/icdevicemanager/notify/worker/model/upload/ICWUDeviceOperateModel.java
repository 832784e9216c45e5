/*
 * Upload model for an add-device or remove-device operation. It pairs the device with the callback
 * for each kind of operation and the result code to hand that callback.
 */
package cn.galvilio.icdevicemanager.notify.worker.model.upload;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICAddDeviceCallBack;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICAddDeviceCallBackCode;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRemoveDeviceCallBack;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRemoveDeviceCallBackCode;

/*
  对接sdk设备管理操作
 */
public class ICWUDeviceOperateModel extends ICWUBaseModel {
    public ICDevice device;
    public ICAddDeviceCallBack addCallback;
    public ICAddDeviceCallBackCode addCode;
    public ICRemoveDeviceCallBack removeCallback;
    public ICRemoveDeviceCallBackCode removeCode;
}

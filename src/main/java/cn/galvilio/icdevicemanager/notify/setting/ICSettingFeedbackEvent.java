/*
 * Event that reports the result code of a settings operation on a device. Its boxed id can be
 * null.
 */
package cn.galvilio.icdevicemanager.notify.setting;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICSettingCallBackCode;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;

public class ICSettingFeedbackEvent extends ICBaseEvent {

    public ICDevice device;

    public ICSettingCallBackCode code;

    public Integer feedbackEventId;
}

/*
 * Carries one setting to a device's worker. The type picks the setting from the enum, and model
 * holds its value. Model is a plain Object, so the receiver must cast it to match the type. All
 * fields are public and stay null until set.
 */
package cn.galvilio.icdevicemanager.notify.setting;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.notify.ICBaseEvent;

/*
    设置指令: a setting addressed to the worker of device
 */
public class ICSettingPublishEvent extends ICBaseEvent {
    public ICDevice device;
    /**
     * Boxed, so it stays null unless a sender assigns it.
     */
    public Integer eventId;
    public ICSettingPublishCode type;
    public Object model;

    public enum ICSettingPublishCode {
        ICSettingPublishCodeSetScaleUnit,
        ICSettingPublishCodeSetScaleConfigWifi,
        ICSettingPublishCodeSetRulerUnit,
        ICSettingPublishCodeSetRulerMode,
        ICSettingPublishCodeSetRulerBodyPartsType,
        ICSettingPublishCodeSetKitchenScaleUnit,
        ICSettingPublishCodeSetKitchenScaleTareWeight,
        ICSettingPublishCodeSetKitchenScalePowerOff,
        ICSettingPublishCodeSetKitchenScaleWeight,
        ICSettingPublishCodeSetKitchenScaleCMD,
        ICSettingPublishCodeSetKitchenScaleFactory,
    }
}

package cn.galvilio.icdevicemanager;

import cn.galvilio.icdevicemanager.model.other.ICConstant$ICSettingCallBackCode;

/**
 * Description：配置类操作回调
 *
 */
public interface ICDeviceManagerSettingManager$ICSettingCallback {
    /**
     * 参数设置回调
     * @param code 回调值
     */
    void onCallBack(ICConstant$ICSettingCallBackCode code);
}

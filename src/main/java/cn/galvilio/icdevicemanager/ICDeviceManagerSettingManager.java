package cn.galvilio.icdevicemanager;

import cn.galvilio.icdevicemanager.model.other.ICConstant.ICSettingCallBackCode;

/**
 * Description：设备设置
 */
public class ICDeviceManagerSettingManager {

    /**
     * Description：配置类操作回调
     */
    public interface ICSettingCallback {
        /**
         * 参数设置回调
         * @param code 回调值
         */
        void onCallBack(ICSettingCallBackCode code);
    }
}

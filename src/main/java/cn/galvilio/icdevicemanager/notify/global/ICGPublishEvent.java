/*
 * An ICBaseEvent for global broadcasts, so it can go through ICNotificationCenter.post. It pairs a
 * kind tag with an untyped payload.
 */
package cn.galvilio.icdevicemanager.notify.global;

import cn.galvilio.icdevicemanager.notify.ICBaseEvent;

/*
    全局发布消息
 */
public class ICGPublishEvent extends ICBaseEvent {

    public ICGPublishEventType type;
    /**
     * The payload's type is not fixed, so a receiver must cast it according to the type tag.
     */
    public Object           model;

    /**
     * Fills both fields as given. Neither is checked, so either one may be null.
     */
    static public ICGPublishEvent create(ICGPublishEventType type, Object model) {
        ICGPublishEvent event = new ICGPublishEvent();
        event.type = type;
        event.model = model;
        return event;
    }


    public enum ICGPublishEventType {
        // sdk初始化完成
        ICGPublishEventTypeSDKInitFinish,
        //内存警告
        ICGPublishEventTypeMemoryWaring,
        //进入后台
        ICGPublishEventTypeEnterBackground,
        //进入前台
        ICGPublishEventTypeEnterForeground,
        //更新用户信息
        ICGPublishEventTypeUpdateUserInfo,
        //蓝牙开启
        ICGPublishEventTypeEnableBle,
        //蓝牙关闭
        ICGPublishEventTypeDisableBle,
        //更新用户信息列表
        ICGPublishEventTypeUpdateUserInfoList,
    }
}

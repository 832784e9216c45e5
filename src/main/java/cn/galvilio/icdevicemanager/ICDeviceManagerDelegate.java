package cn.galvilio.icdevicemanager;

import cn.galvilio.icdevicemanager.model.data.ICCoordData;
import cn.galvilio.icdevicemanager.model.data.ICKitchenScaleData;
import cn.galvilio.icdevicemanager.model.data.ICRulerData;
import cn.galvilio.icdevicemanager.model.data.ICSkipData;
import cn.galvilio.icdevicemanager.model.data.ICWeightCenterData;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.data.ICWeightHistoryData;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICDeviceInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICBleState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICConfigWifiState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICDeviceConnectState;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICKitchenScaleUnit;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICMeasureStep;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRulerMeasureMode;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRulerUnit;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICUpgradeStatus;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICWeightUnit;

/**
 * Description：变化数据回调
 */
public interface ICDeviceManagerDelegate {
    /**
     * 设备连接状态变化回调
     * @param device 设备
     * @param connectionState 设备连接状态
     */
     void onDeviceConnectionChanged(ICDevice device, ICDeviceConnectState connectionState);

    /**
     * 体重秤历史数据回调
     * @param device 设备
     * @param weightHistoryData 历史数据
     */
     void onReceiveWeightHistoryData(ICDevice device, ICWeightHistoryData weightHistoryData);

    /**
     * 身高仪历史数据回调
     * @param device 设备
     * @param rulerData 历史数据
     */
     void onReceiveRulerHistoryData(ICDevice device, ICRulerData rulerData);

    /**
     * 跳绳历史数据回调
     * @param device 设备
     * @param skipData 历史数据
     */
     void onReceiveHistorySkipData(ICDevice device, ICSkipData skipData);

    /**
     * 跳绳电量回调
     * @param device 设备
     * @param battery 电池电量
     */
     void onReceiveSkipBattery(ICDevice device, int battery);

    /**
     * 跳绳返回数据
     * @param device 设备
     * @param skipData 跳绳数据
     */
     void onReceiveSkipData(ICDevice device, ICSkipData skipData);

    /**
     * 返回测量体重后数据
     * @param device 返回设备
     * @param weightData 体重数据
     */
     void onReceiveWeightData(ICDevice device, ICWeightData weightData);

    /**
     * 坐标数据回调
     * @param device 设备
     * @param data 坐标数据
     */
     void onReceiveCoordData(ICDevice device, ICCoordData data);

    /**
     * 返回配网结果
     * @param device 设备
     * @param state  config 状态
     */
     void onReceiveConfigWifiResult(final ICDevice device, ICConfigWifiState state);

    /**
     * Ruler返回数据
     * @param device 设备
     * @param rdata 数据
     */
     void onReceiveRulerData(ICDevice device, final ICRulerData rdata);

    /**
     * 厨房秤测量数据回调
     * @param device 设备
     * @param data 厨房秤测量数据
     */
     void onReceiveKitchenScaleData(ICDevice device, final ICKitchenScaleData data);

    /**
     * 厨房秤单位改变
     * @param device 设备
     * @param unit 单位值
     */
     void onReceiveKitchenScaleUnitChanged(final ICDevice device, final ICKitchenScaleUnit unit);

    /**
     * 调试数据回调
     * @param device 设备
     * @param type 类型
     * @param data 数据
     */
     void onReceiveDebugData(ICDevice device, int type, Object data);

    /**
     * 尺子单位变化回调
     * @param device 设备
     * @param unit  尺子单位标识
     */
     void onReceiveRulerUnitChanged(ICDevice device, ICRulerUnit unit);

    /**
     * 尺子测量模式回调
     * @param device 设备
     * @param measureMode  尺子测量状态改变
     */
     void onReceiveRulerMeasureModeChanged(ICDevice device, ICRulerMeasureMode measureMode);

    /**
     * 秤的单位变化回调
     * @param device 设备
     * @param unit  计量单位标识
     */
     void onReceiveWeightUnitChanged(ICDevice device, ICWeightUnit unit);

    /**
     * 初始化结果回调
     * @param result 初始化结果
     */
     void onInitFinish(boolean result);

    /**
     * 手机蓝牙状态回调
     * @param bleState 状态值
     */
     void onBleState(ICBleState bleState);
    /**
     * 体重中枢返回数据
     * @param device 设备
     * @param data 数据
     */
     void onReceiveWeightCenterData(final ICDevice device, final ICWeightCenterData data);

    /**
     * 接收的蓝牙设备信息
     * @param device 设备
     * @param info info
     */
     void onReceiveDeviceInfo(ICDevice device, ICDeviceInfo info);

    /**
     * 升级进度变换回调
     * @param device 设备
     * @param status 升级状态
     * @param percent 升级进度
     */
     void onReceiveUpgradePercent(ICDevice device, ICUpgradeStatus status, int percent);

    /**
     * 测量过程中返回
     * @param device 设备
     * @param step 测量过程状态 {@link ICMeasureStep }
     * @param data 返回测量数据
     */
    void onReceiveMeasureStepData(ICDevice device, ICMeasureStep step, Object data);
}

/*
 * Implements the device manager delegate with empty method bodies, so a listener can extend this
 * class and override only the callbacks it needs while the rest do nothing. None of these methods
 * keeps state or calls another, and each returns at once, so an override need not call super. The
 * callbacks cover connection and Bluetooth state, weight, ruler, kitchen-scale and skip readings,
 * history data, unit changes, Wi-Fi setup, upgrade progress and debug data.
 */
package com.galvilio;

import cn.galvilio.icdevicemanager.ICDeviceManagerDelegate;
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
 * ICDeviceManagerDelegate that ignores every callback; subclasses override the ones they need.
 */
public class ICDeviceManagerDelegateAdapter implements ICDeviceManagerDelegate {
    /**
     * A subclass that tracks connections must override this, because here a state change is simply
     * dropped.
     */
    @Override
    public void onDeviceConnectionChanged(ICDevice device, ICDeviceConnectState connectionState) {
    }

    @Override
    public void onReceiveWeightHistoryData(ICDevice device, ICWeightHistoryData weightHistoryData) {
    }

    @Override
    public void onReceiveRulerHistoryData(ICDevice device, ICRulerData rulerData) {
    }

    @Override
    public void onReceiveHistorySkipData(ICDevice device, ICSkipData skipData) {
    }

    @Override
    public void onReceiveSkipBattery(ICDevice device, int battery) {
    }

    @Override
    public void onReceiveSkipData(ICDevice device, ICSkipData skipData) {
    }

    /**
     * Live weight readings arrive here; without an override each reading is discarded.
     */
    @Override
    public void onReceiveWeightData(ICDevice device, ICWeightData weightData) {
    }

    @Override
    public void onReceiveCoordData(ICDevice device, ICCoordData data) {
    }

    @Override
    public void onReceiveConfigWifiResult(final ICDevice device, ICConfigWifiState state) {
    }

    @Override
    public void onReceiveRulerData(ICDevice device, final ICRulerData rdata) {
    }

    @Override
    public void onReceiveKitchenScaleData(ICDevice device, final ICKitchenScaleData data) {
    }

    @Override
    public void onReceiveKitchenScaleUnitChanged(final ICDevice device, final ICKitchenScaleUnit unit) {
    }

    /**
     * data is typed Object, so an override has to check its type before casting it.
     */
    @Override
    public void onReceiveDebugData(ICDevice device, int type, Object data) {
    }

    @Override
    public void onReceiveRulerUnitChanged(ICDevice device, ICRulerUnit unit) {
    }

    @Override
    public void onReceiveRulerMeasureModeChanged(ICDevice device, ICRulerMeasureMode measureMode) {
    }

    @Override
    public void onReceiveWeightUnitChanged(ICDevice device, ICWeightUnit unit) {
    }

    /**
     * The init result, true or false, is ignored unless a subclass overrides this.
     */
    @Override
    public void onInitFinish(boolean result) {
    }

    @Override
    public void onBleState(ICBleState bleState) {
    }

    @Override
    public void onReceiveWeightCenterData(final ICDevice device, final ICWeightCenterData data) {
    }

    @Override
    public void onReceiveDeviceInfo(ICDevice device, ICDeviceInfo info) {
    }

    /**
     * Upgrade status and percent are ignored here, so progress shows nowhere unless overridden.
     */
    @Override
    public void onReceiveUpgradePercent(ICDevice device, ICUpgradeStatus status, int percent) {
    }

    /**
     * As with debug data, data is an Object, and an override must check its type before casting.
     */
    @Override
    public void onReceiveMeasureStepData(ICDevice device, ICMeasureStep step, Object data) {
    }
}

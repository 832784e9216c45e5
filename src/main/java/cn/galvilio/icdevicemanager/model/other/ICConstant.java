/*
 * Collects the SDK's enums and the two device callback interfaces in one holder class. Enums
 * exchanged with devices carry an explicit int code read by getValue; the others are told apart
 * only by name and declaration order. The code-to-constant lookups treat unknown codes
 * differently: weight unit falls back to kg, kitchen unit to grams, and body part returns null.
 * Each lookup is a linear pass over values(), which makes a new array on every call.
 */
package cn.galvilio.icdevicemanager.model.other;

import cn.galvilio.icdevicemanager.model.device.ICDevice;

/**
 * Description：SDK常量
 */
public class ICConstant {

    public enum ICBleState {
        ICBleStateUnknown,
        ICBleStatePoweredOff,
        ICBleStatePoweredOn,
    }

    public enum ICDeviceConnectState {
        ICDeviceConnectStateConnected,
        ICDeviceConnectStateDisconnected,
    }

    public enum ICDeviceCommunicationType {
        ICDeviceCommunicationTypeConnect,
        ICDeviceCommunicationTypeBroadcast,
    }

    public enum ICDeviceType {
        ICDeviceTypeWeightScale,
        ICDeviceTypeFatScale,
        ICDeviceTypeFatScaleWithTemperature,
        ICDeviceTypeBalance,
        ICDeviceTypeKitchenScale,
        ICDeviceTypeRuler,
        ICDeviceTypeSkip,
    }

    public enum ICConfigWifiState {
        ICConfigWifiStateSuccess,
        ICConfigWifiStateFail,
    }

    public enum ICSexType {
        ICSexTypeUnknown,
        ICSexTypeMale,
        ICSexTypeFemal,
    }

    public enum ICPeopleType {
        ICPeopleTypeNormal,
        ICPeopleTypeSportman,
    }

    /**
     * The values are the algorithm numbers the scales report (see ICCommon.getBFAType).
     */
    public enum ICBFAType {
        ICBFATypeWLA02(2),
        ICBFATypeWLA09(9),
        ICBFATypeWLA11(11);

        private final int value;

        ICBFAType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ICWeightUnit {
        /**
         * Codes 0 to 3 happen to equal the ordinals, but lookups go through the stored code, so
         * reordering the constants would not change their meaning.
         */
        ICWeightUnitKg(0),
        ICWeightUnitLb(1),
        ICWeightUnitSt(2),
        ICWeightUnitJin(3);

        private final int value;

        ICWeightUnit(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown codes fall back to kg.
         */
        public static ICWeightUnit valueOf(int value) {
            for (ICWeightUnit unit : values()) {
                if (unit.value == value) return unit;
            }
            return ICWeightUnitKg;
        }
    }

    /**
     * Codes 0 to 7 follow declaration order.
     */
    public enum ICKitchenScaleUnit {
        ICKitchenScaleUnitG(0),
        ICKitchenScaleUnitMl(1),
        ICKitchenScaleUnitLb(2),
        ICKitchenScaleUnitOz(3),
        ICKitchenScaleUnitMg(4),
        ICKitchenScaleUnitMlMilk(5),
        ICKitchenScaleUnitFlOzWater(6),
        ICKitchenScaleUnitFlOzMilk(7);

        private final int value;

        ICKitchenScaleUnit(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown codes fall back to grams.
         */
        public static ICKitchenScaleUnit value(int value) {
            for (ICKitchenScaleUnit unit : values()) {
                if (unit.value == value) return unit;
            }
            return ICKitchenScaleUnitG;
        }
    }

    public enum ICKitchenScaleNutritionFactType {
        ICKitchenScaleNutritionFactTypeCalorie,
        ICKitchenScaleNutritionFactTypeTotalCalorie,
        ICKitchenScaleNutritionFactTypeTotalFat,
        ICKitchenScaleNutritionFactTypeProtein,
        ICKitchenScaleNutritionFactTypeCarbohydrates,
        ICKitchenScaleNutritionFactTypeFiber,
        ICKitchenScaleNutritionFactTypeSugar,
    }

    public enum ICRulerUnit {
        /**
         * Codes 1 and 3, with no 2; there is no lookup back from code to unit.
         */
        ICRulerUnitCM(1),
        ICRulerUnitInch(3);

        private final int value;

        ICRulerUnit(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ICRulerMeasureMode {
        /**
         * Codes 0 and 1; there is no lookup back from code to mode.
         */
        ICRulerMeasureModeLength(0),
        ICRulerMeasureModeGirth(1);

        private final int value;

        ICRulerMeasureMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ICRulerBodyPartsType {
        /**
         * Codes 1 to 7; 0 and anything above 7 name no part.
         */
        ICRulerPartsTypeShoulder(1),
        ICRulerPartsTypeBicep(2),
        ICRulerPartsTypeChest(3),
        ICRulerPartsTypeWaist(4),
        ICRulerPartsTypeHip(5),
        ICRulerPartsTypeThigh(6),
        ICRulerPartsTypeCalf(7);

        private final int value;

        ICRulerBodyPartsType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for a code that names no part.
         */
        public static ICRulerBodyPartsType valueOf(int value) {
            for (ICRulerBodyPartsType type : values()) {
                if (type.value == value) return type;
            }
            return null;
        }
    }

    /**
     * Plain enum with no codes, so only its names and order identify the steps.
     */
    public enum ICMeasureStep {
        ICMeasureStepMeasureWeightData,
        ICMeasureStepMeasureCenterData,
        ICMeasureStepAdcStart,
        ICMeasureStepAdcResult,
        ICMeasureStepHrStart,
        ICMeasureStepHrResult,
        ICMeasureStepMeasureOver,
    }

    public enum ICSettingCallBackCode {
        ICSettingCallBackCodeSuccess,
        ICSettingCallBackCodeFailed,
        ICSettingCallBackCodeFunctionIsNotSupport,
    }

    public enum ICUpgradeStatus {
        ICUpgradeStatusSuccess,
        ICUpgradeStatusUpgrading,
        ICUpgradeStatusFailFileInvalid,
    }

    /**
     * Reported through ICAddDeviceCallBack below, next to the device that was added.
     */
    public enum ICAddDeviceCallBackCode {
        ICAddDeviceCallBackCodeSuccess,
        ICAddDeviceCallBackCodeFailedAndExist,
        ICAddDeviceCallBackCodeFailedAndSDKNotInit,
    }

    /**
     * Reported through ICRemoveDeviceCallBack below.
     */
    public enum ICRemoveDeviceCallBackCode {
        ICRemoveDeviceCallBackCodeSuccess,
        ICRemoveDeviceCallBackCodeFailedAndNotExist,
    }

    public interface ICAddDeviceCallBack {
        void onCallBack(ICDevice device, ICAddDeviceCallBackCode code);
    }

    public interface ICRemoveDeviceCallBack {
        void onCallBack(ICDevice device, ICRemoveDeviceCallBackCode code);
    }
}

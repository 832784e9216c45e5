/*
 * Describes one scanned Bluetooth LE device: the platform device, its raw advertisement bytes,
 * signal strength, a manufacturer-data string and a resolved DeviceType. Static helpers slice a
 * vendor code and a model code out of the manufacturer string and switch on them to pick a
 * DeviceType, and getProtocolType then maps that type to a protocol family. Instances are
 * identified by address for equality and hashing, ordered strongest signal first by the shared
 * Comparator, and passed between components as a Parcelable.
 */
package com.drarebex.ssble.model;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class BleDevice implements Parcelable {

    /**
     * getManuData, getModelID and GetDevice slice this by character position, so its layout must
     * stay fixed.
     */
    private String manuData;
    private String deviceName;
    private        BluetoothDevice bluetoothDevice;
    private        byte[]          broadCast;
    private        int             Rssi;
    private        DeviceType      deviceType;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other corrupts every field after the change.
     */
    public static final Parcelable.Creator<BleDevice> CREATOR = new Parcelable.Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            BleDevice device = new BleDevice();
            device.bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
            device.manuData = in.readString();
            device.deviceName = in.readString();
            device.deviceType = (DeviceType) in.readSerializable();
            device.Rssi = in.readInt();
            // The array is sized from the length int written just before it, so readByteArray gets
            // an array of the written size; a null broadCast comes back as an empty array, not
            // null.
            byte[] bs = new byte[in.readInt()];
            in.readByteArray(bs);
            device.broadCast = bs;
            return device;
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }

    };

    public byte[] getBroadCast() {
        return broadCast;
    }

    /**
     * Splits manuData at character 22, so a 30-character string gives parts of 22 and 8 characters
     * and exactly 22 gives an empty second part; null or shorter input returns null.
     */
    public String[] getManuData() {
        if (manuData!=null){
            String[] split =new String[]{"",""};
            if (manuData.length()>=22){
                split[0] = manuData.substring(0,22);
                split[1] = manuData.substring(22,manuData.length());
                return split;
            }
        }
        return null;
    }

    public void setManuData(String manuData) {
        this.manuData = manuData;
    }

    public int getRssi() {
        return Rssi;
    }

    /**
     * Returns characters 6 to 9, the same slice GetDevice treats as the model code; strings of 10
     * characters or fewer give an empty string.
     */
    public String getModelID() {
        String s = "";

        if (manuData != null && manuData.length() > 10) {
            s = manuData.substring(6, 10);
        }
        return s;
    }

    public enum ProtocolType {
        BLE_DEFAULT,
        BLE_OLD,
        BLE_QiHoo,
        BROAD_DEFAULT
    }

    /**
     * Groups device types into protocol families; a null type or any type not listed, such as
     * NullScale, yields null, so callers must handle null.
     */
    public ProtocolType getProtocolType() {
        if (getDeviceType() == null) {
            return null;
        }
        switch (getDeviceType()) {
            case BroadBodyScale://BLE-IB_A3
            case BroadFatScaleAC://BLE-IF_B7A
            case BroadFatScaleDC://BLE-IF_B7
            case BroadWeightScale:
                return ProtocolType.BROAD_DEFAULT;
            case BleFatScaleAC://BLE-IF_B2A、IF_B6A
            case BleFatScaleDC://BLE-IF_B2、IF_B6
            case BleWeightScale://BLE-IB_A2
            case CloudScale://BLE-ib_a2,if_b2,if_b2a,if_b6,if_b6a,if_b7,ib_a3
            case BleFatSuperScale2:// IF_B8A
                return ProtocolType.BLE_DEFAULT;
            case FatScale:
            case BleFatSuperScale:
                return ProtocolType.BLE_OLD;
            case QihooScale:
                return ProtocolType.BLE_QiHoo;
        }
        return null;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Equality rests only on the Bluetooth address, so repeated scan results of one device compare
     * equal whatever their RSSI or advertisement bytes.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof BleDevice) {
            BleDevice device = (BleDevice) o;
            return this.bluetoothDevice.getAddress().equals(device.getBluetoothDevice().getAddress());
        } else {
            return super.equals(o);
        }

    }

    /**
     * Hashes the address to stay consistent with equals, falling back to identity hashing when
     * there is no device or address.
     */
    @Override
    public int hashCode() {
        if (bluetoothDevice == null || bluetoothDevice.getAddress() == null) {
            return super.hashCode();
        }
        return bluetoothDevice.getAddress().hashCode();
    }

    /**
     * Sorts by RSSI descending so the strongest signal comes first, e.g. -40 against -70 returns
     * -1 and -40 sorts ahead.
     */
    public static Comparator Comparator = new Comparator<BleDevice>() {
        @Override
        public int compare(BleDevice o1, BleDevice o2) {
            if (o1.getRssi() < o2.getRssi()) {
                return 1;
            }
            if (o1.getRssi() > o2.getRssi()) {
                return -1;
            }
            return 0;
        }
    };

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    /**
     * manuData and deviceType stay null until their setters run, so getProtocolType returns null
     * until then.
     */
    public BleDevice(BluetoothDevice device, byte[] bytes, int rssi) {
        bluetoothDevice = device;
        broadCast = bytes;
        Rssi = rssi;
    }



    public BleDevice() {
    }



    @Override
    public String toString() {
        return getBluetoothDevice().getAddress();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * This order defines what CREATOR reads; the explicit length goes ahead of the bytes so the
     * reader can allocate the array first.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(bluetoothDevice, flags);
        parcel.writeString(manuData);
        parcel.writeString(deviceName);
        parcel.writeSerializable(deviceType);
        parcel.writeInt(Rssi);
        byte[] bs = broadCast != null ? broadCast : new byte[0];
        parcel.writeInt(bs.length);
        parcel.writeByteArray(bs);
    }

    /**
     * Takes characters 0 to 3 as vendor code and 6 to 9 as model code, so content needs at least
     * 10 characters or substring throws; e.g. content starting "01A8", two more characters, then
     * "0303" resolves to BleFatScaleAC. Null content gives NullScale.
     */
    public static BleDevice.DeviceType GetDevice(String content) {
        if (content != null) {
            String vendorCode = content.substring(0, 4);
            String mode = content.substring(6, 10);
            return GetDeviceForVendorAndModel(vendorCode, mode);
        } else {
            return BleDevice.DeviceType.NullScale;
        }
    }

    /**
     * Only the five listed vendor codes reach the model switch; an unknown model hits the inner
     * default, falls through to the outer default and returns NullScale, as does any other vendor
     * code.
     */
    public static BleDevice.DeviceType GetDeviceForVendorAndModel(String vendorCode, String mode) {
        switch (vendorCode) {
            case "0001":
            case "0002":
            case "0003":
            case "0004":
            case "01A8":
                switch (mode) {
                    case "0113":
                    case "0115":
                    case "0116":
                    case "0225":
                    case "0301":
                    case "0302":
                        return BleDevice.DeviceType.BleFatScaleDC;
                    case "0126":
                    case "0303":
                    case "0304":
                        return BleDevice.DeviceType.BleFatScaleAC;
                    case "0308":
                    case "0309":
                        return BleDevice.DeviceType.BleFatSuperScale2;
                    case "0312":
                        return BleDevice.DeviceType.BroadFatScaleAC;
                    case "0311":
                    case "0313":
                    case "1D07":
                    case "7431":
                        return BleDevice.DeviceType.BroadFatScaleDC;
                    default:
                }
            default:
                return BleDevice.DeviceType.NullScale;
        }
    }

    /**
     * TypeIndex values repeat (BodyBroadScale and BleFatScaleDC both use 1), so TypeIndex alone
     * does not identify a constant; BroadCasterName is empty for some types.
     */
    public enum DeviceType {
        NullScale(-1, ""),
        BodyBroadScale(1, "ifit scale-drarebex body"),
        BodyScale(7, ""),
        FatScale(2, "ble to uart_2-drarebex fat-jointown"),
        FoodScale(3, "drarebex food"),
        GrowthScale(4, "drarebex growth-aguscales"),
        FatAlarmScale(5, "drarebex fat_a"),
        EightBodyScale(6, "drarebex fat pro"),
        BodyAlarmScale(8, "drarebex body_a"),
        Eqi99Scale(9, "eqi-99"),
        Eqi912Scale(10, "eqi-912"),
        SportScale(11, "moving-id101-id107-iw5913b-iw5915b"),
        CloudScale(12, "drarebex cloud-ib_a2-if_b2-if_b6-if_b2a-if_b6a-if_b7-if_b7a drarebex fat " +
                "ib_a3"),
        WiFiFatScale(13, ""),

        BleWeightScale(0, "IB_A2"), BleFatScaleDC(1, "DRAREBEX CLOUD IF_B2 IF_B6 WANBU BW326"),
        BleFatScaleAC(2, " IF_B2A  IF_B6A  drarebex fat WANBU BW326P"), BroadWeightScale(3, "IB_A3 DRAREBEX BODY_A"),
        BroadFatScaleAC(4, "IF_B7A"), BroadFatScaleDC(5, "IF_B7"), BroadBodyScale(6, "IB_A3"),

        QihooScale(18, "360"),
        BleFatSuperScale(19, "DRAREBEX FAT_S DRAREBEX FAT PRO  B8A"),
        BleFatSuperScale2(21, "IF_B8A  WANBU CW618"),
        BleFatHeartScale(20, "DRAREBEX Heart");


        public int TypeIndex;
        public String BroadCasterName;

        DeviceType() {
        }

        DeviceType(int index, String broadCasterName) {
            TypeIndex = index;
            BroadCasterName = broadCasterName;
        }
    }

}

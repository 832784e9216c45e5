package com.dornenex.hetai_bleapi.api.helper;

import com.dornenex.hetai_bleapi.api.bean.Records;
import com.dornenex.hetai_bleapi.api.service.BluetoothLeService;
import com.fenroro.libHTBodyfat.HTPeopleModel;
import com.evvolor.logger.Logger;

import java.util.UUID;

/**
 * Commands to the scale and the decoding of its frames (hex text, as BluetoothLeService sends it).
 * <ul>
 * <li>Scale service FFF0: the app writes FFF1, the scale notifies FFF4. Health ("heal...") scales
 * use service FEB3, writing FED5 and notifying FED6.</li>
 * <li>Profile command: FE, group, sex (1 male), level, height cm, age, unit, XOR of the six.</li>
 * <li>Health scale command: AC, command, unit code, low byte of command + unit.</li>
 * <li>Result frame "cf": CF, group, weight in 0.1 kg (2 bytes), impedance in ohm (2 bytes), XOR
 * of the five bytes after CF.</li>
 * <li>Result frame "0306": 03, 06, weight in 0.01 kg (2 bytes), impedance in ohm (2 bytes),
 * stable flag (0 while the weight settles), display unit, XOR of the six data bytes.</li>
 * </ul>
 * A frame whose check byte does not match, or a "0306" frame of a weight still settling, decodes
 * to null.
 */
public class BleHelper {
    private static final String TAG = "BleHelper";
    public static final UUID SCALE_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID SCALE_WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID SCALE_NOTIFY = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    public static final UUID ALI_SERVICE = UUID.fromString("0000feb3-0000-1000-8000-00805f9b34fb");
    public static final UUID ALI_WRITE = UUID.fromString("0000fed5-0000-1000-8000-00805f9b34fb");
    public static final UUID ALI_NOTIFY = UUID.fromString("0000fed6-0000-1000-8000-00805f9b34fb");

    private static BleHelper instance;

    public static synchronized BleHelper getInstance() {
        if (instance == null) {
            instance = new BleHelper();
        }
        return instance;
    }

    public static String getCommand(int group, int sex, int level, int height, int age, int unit) {
        int[] data = {group, sex, level, height, age, unit};
        int xor = 0;
        StringBuilder cmd = new StringBuilder("fe");
        for (int value : data) {
            xor ^= value & 0xFF;
            cmd.append(String.format("%02x", value & 0xFF));
        }
        return cmd.append(String.format("%02x", xor)).toString();
    }

    public void listenAliScale(BluetoothLeService service) {
        if (!service.setCharacteristicNotification(ALI_SERVICE, ALI_NOTIFY, true)) {
            Logger.w(TAG, "no health scale service");
        }
    }

    public String assemblyAliData(String unit, String command) {
        int sum = (Integer.parseInt(command, 16) + Integer.parseInt(unit, 16)) & 0xFF;
        return "ac" + command + unit + String.format("%02x", sum);
    }

    /**
     * Writes to the scale service, or to the health scale service when the scale has no other.
     */
    public void sendDateToScale(BluetoothLeService service, String cmd) {
        byte[] data = bytes(cmd);
        if (!service.writeCharacteristic(SCALE_SERVICE, SCALE_WRITE, data)
                && !service.writeCharacteristic(ALI_SERVICE, ALI_WRITE, data)) {
            Logger.w(TAG, "no characteristic to write " + cmd);
        }
    }

    /**
     * A "cf" frame as a plain weight.
     */
    public Records parseElectronicScale(String data) {
        byte[] f = checked(data, 1, 5);
        return f == null ? null : new Records(u16(f, 2) / 10.0, 1);
    }

    /**
     * A "cf" frame of a health scale, with the body figures from its impedance.
     */
    public Records parseDLScaleMeaage(String data, int height, int sex, int age, int peopleType) {
        byte[] f = checked(data, 1, 5);
        return f == null ? null : body(u16(f, 2) / 10.0, u16(f, 4), height, sex, age, peopleType);
    }

    /**
     * A "0306" frame, with the body figures from its impedance.
     */
    public Records parseScaleData(String data, int height, int sex, int age, int peopleType) {
        byte[] f = checked(data, 2, 6);
        return f == null || f[6] == 0 ? null : body(u16(f, 2) / 100.0, u16(f, 4), height, sex, age, peopleType);
    }

    private static Records body(double weight, int impedance, int height, int sex, int age, int peopleType) {
        HTPeopleModel people = new HTPeopleModel(weight, height, sex, age, impedance, peopleType);
        if (height <= 0 || people.getBodyfatParameters() != HTPeopleModel.HTBodyfatErrorNone) {
            return new Records(weight, 2);
        }
        return new Records(weight, 2, people.htBMR, people.htBodyfatPercentage, people.htWaterPercentage,
                people.htMusclePercentage, people.htBoneKg, people.htVFAL);
    }

    /**
     * The frame's bytes when the XOR of count bytes from start equals the byte after them.
     */
    private static byte[] checked(String data, int start, int count) {
        byte[] f;
        try {
            f = bytes(data);
        } catch (NumberFormatException e) {
            return null;
        }
        if (f.length < start + count + 1) return null;
        int xor = 0;
        for (int i = start; i < start + count; i++) xor ^= f[i] & 0xFF;
        return xor == (f[start + count] & 0xFF) ? f : null;
    }

    private static byte[] bytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        return data;
    }

    private static int u16(byte[] f, int o) {
        return ((f[o] & 0xFF) << 8) | (f[o + 1] & 0xFF);
    }
}

/*
 * Pairs an advertised name with a MAC address for one scan result; both are fixed at construction
 * and are returned as given, null included.
 */
package cn.galvilio.icdevicemanager.model.device;

/**
 * Description：扫描到的设备信息
 */
public class ICScanDeviceInfo {
    private final String name;
    private final String macAddr;

    public ICScanDeviceInfo(String name, String macAddr) {
        this.name = name;
        this.macAddr = macAddr;
    }

    public String getName() {
        return name;
    }

    public String getMacAddr() {
        return macAddr;
    }
}

package cn.galvilio.icdevicemanager.model.device;

/**
 * A device is known to the SDK by its MAC address only.
 */
public class ICDevice {
    public String macAddr;

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    @Override
    public String toString() {
        return "ICDevice{macAddr=" + macAddr + "}";
    }
}

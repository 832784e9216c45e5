package cn.galvilio.icbleprotocol;

/**
 * Result of ICBleProtocol.addData: a whole packet (Perfect) or why there is none yet.
 */
public class ICBleProtocolPacketData {
    public ICBlePacketStatus status;
    public byte[] data;

    public ICBleProtocolPacketData(ICBlePacketStatus status, byte[] data) {
        this.status = status;
        this.data = data;
    }

    public enum ICBlePacketStatus {
        /** a whole packet with a good checksum is in data */
        ICBlePacketStatusPerfect,
        /** more bytes are needed */
        ICBlePacketStatusImperfect,
        /** the bytes hold no packet start */
        ICBlePacketStatusError,
        /** a whole packet whose checksum does not match */
        ICBlePacketStatusVerifyError,
    }
}

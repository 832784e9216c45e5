/*
 * Common supertype of upload payloads, also holding the flag values used for characteristic
 * properties.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

public class ICBleUBaseModel {

    /**
     * Bits of ICBleCharacteristicModel.property.
     */
    public enum ICBleCharacteristicProperty {
        ICBleCharacteristicPropertyWriteWithoutResponse(1),
        ICBleCharacteristicPropertyWrite(2),
        ICBleCharacteristicPropertyNotify(4);

        private final int value;

        ICBleCharacteristicProperty(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}

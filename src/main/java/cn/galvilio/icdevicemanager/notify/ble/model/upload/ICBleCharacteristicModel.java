/*
 * Reports one discovered characteristic; for example, a property of 5 means write without response
 * plus notify, and as a boxed Integer it can be null.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.upload;

public class ICBleCharacteristicModel extends ICBleUBaseModel {
    public String characteristic;
    /** ICBleCharacteristicProperty bits */
    public Integer property;
}

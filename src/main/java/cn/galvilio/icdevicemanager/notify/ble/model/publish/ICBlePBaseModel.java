/*
 * Empty common supertype of the request payloads declared in this package.
 */
package cn.galvilio.icdevicemanager.notify.ble.model.publish;

public class ICBlePBaseModel {
}

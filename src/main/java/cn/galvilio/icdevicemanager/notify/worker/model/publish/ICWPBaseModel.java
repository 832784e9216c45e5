/*
 * An empty base type with no members, used for publish-side worker models.
 */
package cn.galvilio.icdevicemanager.notify.worker.model.publish;

public class ICWPBaseModel {
}

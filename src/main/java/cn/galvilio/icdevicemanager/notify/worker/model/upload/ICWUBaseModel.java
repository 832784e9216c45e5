/*
 * An empty base type for upload models, extended by ICWUUploadDataExModel.
 */
package cn.galvilio.icdevicemanager.notify.worker.model.upload;

public class ICWUBaseModel {
}

package cn.galvilio.icdevicemanager.notify.worker.model.upload;

import cn.galvilio.icdevicemanager.model.other.ICConstant.ICMeasureStep;

/*
    测量过程数据: one step of a measurement and its data
 */
public class ICWUUploadDataExModel extends ICWUBaseModel {
    public ICMeasureStep step;
    public Object model;
}

package cn.galvilio.icdevicemanager.model.data;

/**
 * Description：体重秤历史数据, a stored reading with its time from the scale.
 */
public class ICWeightHistoryData extends ICWeightData {
    public ICWeightCenterData centerData;
}

package cn.galvilio.icdevicemanager.model.data;

/**
 * Description：跳绳数据
 */
public class ICSkipData {
}

/*
 * Settings holder with an Android Context and a flag, false by default, for filling adc data.
 */
package cn.galvilio.icdevicemanager.model.other;

import android.content.Context;

public class ICDeviceManagerConfig {
    //上下文
    public Context context;
    //是否填充adc数据
    public boolean is_fill_adc = false;
}

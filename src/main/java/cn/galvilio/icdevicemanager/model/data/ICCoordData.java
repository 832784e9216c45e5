/*
 * Holds one timestamped x/y point from a balance scale; only setters are declared, so nothing
 * reads the values back in this class.
 */
package cn.galvilio.icdevicemanager.model.data;

/**
 * Description：平衡秤坐标数据
 */
public class ICCoordData {
    private long time;
    private int x;
    private int y;

    public void setTime(long time) {
        this.time = time;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}

package com.evvolor.iscale;

/**
 * IScale Controller
 * Standardised method by extracting the shared method from the three different Scale Controller
 */

public interface IScaleController {
    /**
     * ScaleControllerWrapper stores each of these values and replays them after switching SDK.
     */
    void setUnit(int unit);
    void setHeight(int height);
    void setAge(int age);
    void setGender(int gender);
    void onDestroy();
    void connect();
}

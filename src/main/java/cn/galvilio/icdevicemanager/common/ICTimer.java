/*
 * One-shot delay that posts a fixed Runnable to the shared work Handler, so the callback runs on
 * the work thread.
 */
package cn.galvilio.icdevicemanager.common;

/**
 * One-shot timer whose callback runs on the work thread.
 */
public class ICTimer {
    private final long delayMs;
    private final Runnable runnable;

    public interface ICTimerCallBack {
        void onCallBack();
    }

    private ICTimer(long delayMs, ICTimerCallBack callBack) {
        this.delayMs = delayMs;
        // The Runnable is built once and kept, so stop's removeCallbacks matches the exact object
        // that start posted.
        this.runnable = callBack::onCallBack;
    }

    public static ICTimer create(long delayMs, ICTimerCallBack callBack) {
        return new ICTimer(delayMs, callBack);
    }

    /**
     * Each call posts again, so calling start twice without stop fires the callback twice.
     */
    public void start() {
        ICThreadManager.shared().getWorkHandler().postDelayed(runnable, delayMs);
    }

    public void stop() {
        ICThreadManager.shared().getWorkHandler().removeCallbacks(runnable);
    }
}

/*
 * A static publish-subscribe hub keyed by exact event class. subscribe appends a callback to the
 * list stored for a class, post hands an event to every callback in the list for its runtime
 * class, and unsubscribe removes the callback from each list. All three methods share one static
 * map and return at once if it is null. initCenter recreates the map only in that case.
 */
package cn.galvilio.icdevicemanager.notify;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ICNotificationCenter {

    public static void initCenter() {
        if (notifyCenterMap == null) {
            notifyCenterMap = new HashMap<>();
        }
    }

    private static HashMap<Class, List<ICNotificationCallBack>> notifyCenterMap = new HashMap<>();

    public interface ICNotificationCallBack {
        void onNotificationCallBack(ICBaseEvent event);
    }


    static public void post(ICBaseEvent event) {
        if (notifyCenterMap == null) return;
        // An exception thrown by any callback is caught here and printed, and the remaining
        // callbacks for this event are not called.
        try {
            // Lookup uses the runtime class, so a callback subscribed under a superclass does not
            // receive events of a subclass.
            Class key = event.getClass();
            // The list is copied before the loop, so a callback that subscribes or unsubscribes
            // while an event is being delivered does not disturb this iteration.
            if (notifyCenterMap.containsKey(key)) {
                //获取列表
                List<ICNotificationCallBack> callBacks = new ArrayList<>(notifyCenterMap.get(key));
                //遍历回调
                for (int i = 0; i < callBacks.size(); i++) {
                    ICNotificationCallBack callBack = callBacks.get(i);
                    callBack.onNotificationCallBack(event);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static public void subscribe(Class key, ICNotificationCallBack callBack) {
        if (notifyCenterMap == null) return;

        List<ICNotificationCallBack> callBacks = null;

        if (notifyCenterMap.containsKey(key)) {
            callBacks = notifyCenterMap.get(key);
        } else {
            callBacks = new ArrayList<ICNotificationCallBack>();
            notifyCenterMap.put(key, callBacks);
        }

        // Duplicates are not checked: a callback subscribed twice for a class is stored twice and
        // called twice per event.
        callBacks.add(callBack);
    }

    static public void unsubscribe(ICNotificationCallBack callBack) {
        if (notifyCenterMap == null) return;

        if (notifyCenterMap.size() > 0) {
            //寻找key所有
            Collection<List<ICNotificationCallBack>> collection = notifyCenterMap.values();
            for (List<ICNotificationCallBack> list : collection) {
                //遍历list
                for (int i = 0; i < list.size(); i++) {
                    ICNotificationCallBack cb = list.get(i);
                    // Only the first equal entry in each list is removed before the break, so a
                    // callback added twice to one list stays there once.
                    if (cb.equals(callBack)) {
                        //移除
                        list.remove(callBack);
                        break;
                    }
                }
            }
        }
    }
}

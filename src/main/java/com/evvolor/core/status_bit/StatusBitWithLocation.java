package com.evvolor.core.status_bit;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.evvolor.core.ApplicationLifecycleManager;
import com.evvolor.core.SDKsLink;
import com.evvolor.core.api.callbacks.GeneralCallback;
import com.evvolor.locationtracker.LocationListener;
import com.evvolor.locationtracker.LocationTracker;
import com.evvolor.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Callback;

/**
 * Singleton that queues status sends on its own handler thread. Each status goes out with the
 * latest location, or with none once location fails or 5000 ms pass. The thread and tracker are
 * torn down when no send is still waiting for a response.
 */
public class StatusBitWithLocation {

    private static StatusBitWithLocation sInstance;

    private boolean mDuringConnectionToLocationTracker;
    private LocationTracker mLocationTracker;
    private Location mLastLocation;
    /**
     * Number of sends not yet answered. send raises it and StatusBitCallback lowers it; when it
     * reaches 0 the handler thread is stopped.
     */
    private volatile int counter;
    private volatile StatusBitHandler mHandler;
    private volatile Looper mServiceLooper;


    private StatusBitWithLocation() {
        Logger.d("StatusBitWithLocation", "create()");
    }

    /**
     * Pending status codes with their wrapped callbacks. They are added and drained only by
     * handler messages.
     */
    private final List<Pair<Integer, GeneralCallback<JSONObject>>> mStatuses
            = Collections.synchronizedList(new ArrayList<Pair<Integer, GeneralCallback<JSONObject>>>());

    private final LocationListener mLocationCallback = new LocationListener() {


        @Override
        public void onLocationReceived(Location location, long locationAge) {
            Logger.d("StatusBitWithLocation", "onLocationReceived() location:" + location);
            // Cached so later SEND messages go out at once instead of waiting for the timeout.
            mLastLocation = location;
            if (mHandler != null) {
                Message message = Message.obtain(mHandler, LOCATION, location);
                mHandler.sendMessage(message);
            }
        }

        @Override
        public void onMissingLocationPermission() {
            // Without permission an empty LOCATION still flushes the queue, with a null location.
            Logger.d("StatusBitWithLocation", "requestLocation()");
            if (mHandler != null) {
                mHandler.sendEmptyMessage(LOCATION);
            }
        }

        @Override
        public void onConnectionFailed(int location) {
            Logger.d("StatusBitWithLocation", "onConnectionFailed() " + location);
            if (mHandler != null) {
                mHandler.sendEmptyMessage(LOCATION);
            }
        }
    };

    /**
     * Sends every queued status with the given location, which may be null, then empties the
     * queue. Returns true only if something was queued.
     */
    private boolean sendAll(Location location) {
        Logger.d("StatusBitWithLocation", "send()"
                + "statuses:" + mStatuses.size()
                + ", location:" + location
                + ""
        );

        if (!mStatuses.isEmpty()) {
            for (Pair<Integer, GeneralCallback<JSONObject>> pair : mStatuses) {
                StatusBit.getInstance().sendStatus(pair.first, location, pair.second);
            }
            mStatuses.clear();
            return true;
        }
        return false;
    }

    public synchronized void send(Context context, int status, final Callback<JSONObject> callback) {
        Logger.d("StatusBitWithLocation", "send()"
                        + " status:" + status
        );

        // The thread is created lazily, and again after stopSelf has cleared it.
        if (mServiceLooper == null) {
            Logger.d("StatusBitWithLocation", "create ServiceLooper");
            HandlerThread thread = new HandlerThread("HandlerThread[StatusBitWithLocation]");
            thread.start();
            mServiceLooper = thread.getLooper();
            mHandler = new StatusBitHandler(mServiceLooper);
        }

        if (mLocationTracker == null) {
            Logger.d("StatusBitWithLocation", "create LocationTracker");
            mLocationTracker = new LocationTracker();
        }

        counter++;
        Logger.d("StatusBitWithLocation", "counter:" + counter);

        // Queued through the handler so mStatuses is only touched on the handler thread.
        mHandler.sendMessage(Message.obtain(mHandler, SEND, status, 0, callback));


        // Tracker init and request run only once until stopSelf resets the flag. Later sends reuse
        // the cached location or wait for the pending request.
        if (!mDuringConnectionToLocationTracker) {
            Logger.d("StatusBitWithLocation", "init LocationTracker");
            mDuringConnectionToLocationTracker = true;

            // The background flag is true only when the app is not in the foreground.
            mLocationTracker.init(
                    context,
                    !ApplicationLifecycleManager.isAppInForeground(),
                    mLocationCallback
            );
            mLocationTracker.request(
                    2,
                    ApplicationLifecycleManager.isAppInForeground() ? false : true);
        }
    }

    private synchronized void stopSelf() {
        Logger.d("StatusBitWithLocation","stopSelf()");
        if (counter != 0) {
            return;
        }
        // Pending messages are dropped before quitting so no queued timeout or location runs
        // afterwards. The cleared fields make the next send start fresh.
        mHandler.removeCallbacksAndMessages(null);
        if (mServiceLooper != null) {
            mServiceLooper.quit();
        }
        mHandler = null;
        mServiceLooper = null;
        mLocationTracker = null;
        mLastLocation = null;
        mDuringConnectionToLocationTracker = false;
    }


    /**
     * Lazily created; synchronized so concurrent first calls share one instance.
     */
    public synchronized static StatusBitWithLocation getInstance() {
        if( sInstance == null ) {
            sInstance = new StatusBitWithLocation();
        }
        return sInstance;
    }


    private static final int SEND = 0;
    private static final int SEND_COMPLETE = 1;
    private static final int LOCATION = 2;
    private static final int LOCATION_CONNECTION_TIME_OUT = 3;

    private class StatusBitHandler extends Handler {

        StatusBitHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {


                case SEND: {
                    Logger.d("StatusBitWithLocation", "SEND");
                    // The wrapper lowers counter on either outcome before the caller's callback
                    // runs.
                    mStatuses.add(Pair.create(msg.arg1,
                            new StatusBitCallback((GeneralCallback<JSONObject>) msg.obj)));
                    if (mLastLocation != null) {
                        Logger.d("StatusBitWithLocation", "mLastLocation not null");
                        sendAll(mLastLocation);
                    } else {
                        // wait for a location, but send anyway once the timeout fires
                        sendEmptyMessageDelayed(LOCATION_CONNECTION_TIME_OUT, 5000);
                    }
                    break;
                }

                case SEND_COMPLETE: {
                    // arg1 is the counter value taken when the response arrived; stopSelf checks
                    // the current value, which a send since then has raised.
                    int counter = msg.arg1;
                    Logger.d("StatusBitWithLocation", "SEND_COMPLETE counter:" + counter);
                    if (counter == 0) {
                        stopSelf();
                    }
                    break;
                }

                case LOCATION_CONNECTION_TIME_OUT: {
                    Logger.d("StatusBitWithLocation", "LOCATION_CONNECTION_TIME_OUT");
                    sendAll(mLastLocation);
                    break;
                }

                case LOCATION: {
                    Logger.d("StatusBitWithLocation", "LOCATION");
                    // Every pending timeout is removed, including ones queued by several SENDs,
                    // because the queue is flushed here.
                    removeMessages(LOCATION_CONNECTION_TIME_OUT);

                    // obj is null when permission is missing or the connection failed. Queued
                    // statuses are then sent without a location.
                    if (!(msg.obj instanceof Location)) {
                        sendAll(null);
                        break;
                    }

                    Location location = (Location) msg.obj;
                    sendAll(location);

                    SDKsLink.getInstance().handle("LAST_LOCATION");

                    break;
                }

            }
        }
    }

    /**
     * Wraps a caller's callback so each response or failure lowers counter and posts SEND_COMPLETE
     * with the new value.
     */
    private class StatusBitCallback extends GeneralCallback<JSONObject> {

        private final GeneralCallback<JSONObject> innerCallback;

        private StatusBitCallback(GeneralCallback<JSONObject> callback){
            this.innerCallback = callback;
        }

        @Override
        public void onResponse(JSONObject response) {
            synchronized (StatusBitWithLocation.this) {
                counter--;
                Logger.d("StatusBitWithLocation", "onResponse() counter:" + counter);
                mHandler.sendMessage(Message.obtain(mHandler, SEND_COMPLETE, counter, 0));
            }
            if( innerCallback != null ) {
                innerCallback.onResponse(response);
            }
        }

        @Override
        public void failure(String info) {
            synchronized (StatusBitWithLocation.this) {
                counter--;
                Logger.d("StatusBitWithLocation", "failure() counter:" + counter);
                mHandler.sendMessage(Message.obtain(mHandler, SEND_COMPLETE, counter, 0));
            }
            if( innerCallback != null ) {
                innerCallback.failure(info);
            }
        }
    }

}

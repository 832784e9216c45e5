/*
 * Presents three scale SDK controllers behind one IScaleController, holding whichever one
 * availableScales[position] selects. Each setter caches its value and forwards it, so reload can
 * replay unit, height, age and gender onto a freshly built controller. The inner callback forwards
 * results and failures to the caller's callback, shows a progress UI for each new connection
 * state, and launches Bluetooth or location permission requests that reconnect on success. It also
 * swaps SDK when a discovered scale name maps to a different position. connect always starts again
 * from the first SDK.
 */
package com.evvolor.digitalscale;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvilio.ICScaleController;
import com.evvolor.bendascale.BendaScaleController;
import com.evvolor.iscale.BasicScaleCallback;
import com.evvolor.iscale.ConnectionState;
import com.evvolor.iscale.IScaleController;
import com.evvolor.iscale.ScaleCallback;
import com.evvolor.iscale.ScaleResult;
import com.evvolor.logger.Logger;
import com.evvolor.scale.ScaleController;

import java.util.ArrayList;
import java.util.List;

/**
 * Scale controller wrapper deals the three different scale classes with a common interface
 * Provides coherent hooks to handle events like setting the unit, age gender and height
 * Scale Controller wrapper also provides callbacks to manage different scenario and user
 * interaction.
 */

public class ScaleControllerWrapper implements IScaleController {
    /**
     * Last scale name and address reported through onAnother; initScale passes both to
     * ICScaleController and the address to BendaScaleController. Both stay null until the first
     * report.
     */
    private String name;
    private String address;

    /**
     * SDK identifiers indexed by position: 0 holds 1 (ScaleController), 1 holds 3
     * (ICScaleController), 2 holds 6 (BendaScaleController).
     */
    private final List<Integer> availableScales = new ArrayList<>();

    private final ScaleCallback scaleControllerCallback;
    private IScaleController scaleController;
    /**
     * Last state handed to showProgress, used to skip repeats; connect clears it on an SDK reset
     * so the next state shows progress again.
     */
    private ConnectionState lastState;
    private ProgressUi progressUi;
    /**
     * Cached user settings that reload replays onto each newly built controller; they stay 0 until
     * their setters run.
     */
    private int unitsForUser;
    private int heightUser;
    /**
     * Index into availableScales of the active SDK; starting at 0 makes ScaleController the first
     * controller.
     */
    private int position = 0;
    private final Activity activity;

    private int age;
    private int gender;
    private ProgressUiFactory progressUiFactory;

    private final ActivityResultLauncher<Intent> getBluetoothPermission;
    private final ActivityResultLauncher<String> getLocationPermission;

    public ScaleControllerWrapper(@NonNull Activity activity,
                                  @NonNull BasicScaleCallback callback,
                                  @NonNull ActivityResultCaller launchPermission,
                                  @Nullable ProgressUiFactory progressUiFactory) {
        this.activity = activity;
        this.progressUiFactory = progressUiFactory;

        scaleControllerCallback = new ScaleCallbackWrapper(callback) {
            @Override
            public void onScaleFailed() {
                super.onScaleFailed();
                if (progressUi != null) {
                    progressUi.dismiss();
                }
            }

            @Override
            public void onResult(@NonNull ScaleResult result) {
                if (progressUi != null) {
                    progressUi.dismiss();
                }
                super.onResult(result);
            }

            @Override
            public void onAnother(String name, String address) {
                setName(name);
                setAddress(address);

                int newPosition;
                // For example, a scale named IF_B7 maps to position 2 (BendaScaleController); any
                // other name, including the two listed, maps to position 1 (ICScaleController).
                switch (name) {
                    case "IF_B7":
                        newPosition = 2;
                        break;
                    case "WBS-Mini":
                    case "honista":
                    default:
                        newPosition = 1;
                        break;
                }

                // Restarts only when the position changes, so a repeated report for the SDK
                // already in use does not rebuild it; name and address are updated either way.
                if (newPosition != position) {
                    position = newPosition;
                    tryAnotherSdk();
                }
            }

            @Override
            public void onBluetoothTurnOnRequire() {
                // On RESULT_OK, the launcher registered in the constructor calls connect on
                // whichever controller is current at that moment.
                getBluetoothPermission.launch(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            }

            @Override
            public void onLocationPermissionMissing() {
                getLocationPermission.launch(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            @Override
            public void onConnectionStateChange(ConnectionState connectionState) {
                showProgress(connectionState);
            }
        };

        // registerForActivityResult must run before the caller reaches STARTED, so this wrapper
        // has to be constructed early, for example in onCreate.
        this.getBluetoothPermission = launchPermission.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        scaleController.connect();
                    }
                });

        this.getLocationPermission = launchPermission.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                granted -> { if (granted) scaleController.connect(); });

        availableScales.add(1);
        availableScales.add(3);
        availableScales.add(6);

        // Builds the position-0 controller so the setters and connect work right after
        // construction; name and address are still null here.
        initScale();
    }

    void setAddress(String address) {
        this.address = address;
    }

    void setName(String name) {
        this.name = name;
    }

    /**
     * Order matters: the old controller is destroyed before the new one is built, then reload
     * replays the cached settings, and only then is connect called, so the new SDK starts with the
     * user's unit, height, age and gender.
     */
    private void tryAnotherSdk() {
        scaleController.onDestroy();
        initScale();
        reload();
        scaleController.connect();
    }

    private void initScale() {
        switch (availableScales.get(position)) {
            case 3:
                scaleController = new ICScaleController(activity, scaleControllerCallback, name, address);
                break;
            case 6:
                scaleController = new BendaScaleController(activity, scaleControllerCallback, address);
                break;
            case 1:
            default:
                scaleController = new ScaleController(activity, scaleControllerCallback);
        }
    }

    /**
     * Goes through the public setters, which store the same cached values again and forward them
     * to the current controller.
     */
    private void reload() {
        setUnit(unitsForUser);
        setHeight(heightUser);
        setAge(age);
        setGender(gender);
    }

    /**
     * Set the object unit type
     *
     * @param unit The unit type.
     */
    @Override
    public void setUnit(int unit) {
        unitsForUser = unit;
        scaleController.setUnit(unit);
    }

    /**
     * Set the body height
     *
     * @param height Body height
     */
    @Override
    public void setHeight(int height) {
        heightUser = height;
        scaleController.setHeight(height);
    }

    public int getHeight() {
        return heightUser;
    }

    /**
     * Set body age
     *
     * @param age body age
     */
    @Override
    public void setAge(int age) {
        this.age = age;
        scaleController.setAge(age);
    }

    public int getAge() {
        return age;
    }

    /**
     * Set user sex
     *
     * @param sex The sex.
     */
    @Override
    public void setGender(int sex) {
        this.gender = sex;
        scaleController.setGender(sex);
    }

    public int getGender() {
        return gender;
    }

    /**
     * To be called on activity ON_DESTROY for memory cleaning
     */
    @Override
    public void onDestroy() {
        if (progressUi != null) {
            progressUi.dismiss();
        }
        // Only the current controller needs destroying; each controller replaced earlier was
        // destroyed when tryAnotherSdk or connect swapped it out.
        scaleController.onDestroy();
    }

    /**
     * All steps needed to extract data from the scale
     */
    @Override
    public void connect() {
        // Any earlier SDK switch is undone here: the current controller is destroyed, position
        // returns to 0, lastState is cleared and the settings are replayed before connecting.
        if (position != 0) {
            lastState = null;
            position = 0;
            scaleController.onDestroy();
            initScale();
            reload();
        }

        scaleController.connect();
    }

    /**
     * Display the progress dialog if the connectionState is changed
     * @param connectionState The current state of the scanner
     */
    private void showProgress(ConnectionState connectionState) {
        // Repeated reports of the same state are ignored so the dialog is not recreated; a null
        // lastState never matches, so the first state always passes.
        if (connectionState.equals(lastState)) {
            return;
        }

        Logger.d("ScaleControllerWrapper", "showProgress: " + connectionState);
        if (progressUi != null) {
            progressUi.dismiss();
        }

        lastState = connectionState;
        // Without a factory no UI is shown, but lastState still advances and any earlier dialog
        // has already been dismissed.
        if (progressUiFactory != null) {
            progressUi = progressUiFactory.createProgressUi(lastState);
            progressUi.show();
        }
    }
}

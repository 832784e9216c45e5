/*
 * Activity that reads an NFC sensor tag and then moves on to a configured screen. onCreate
 * finishes at once unless a stored preference enables the feature; otherwise it looks up the NFC
 * adapter and tries to read the launching intent. onResume and onPause turn foreground dispatch on
 * and off, so tags scanned while the activity is in front arrive in onNewIntent. doReading passes
 * each discovered tag to SensorAsyncTask. When that completes, it vibrates, opens the activity
 * class named in preferences if there is one, and finishes.
 */
package co.dalnorex.terra.fsl;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import co.dalnorex.terra.R;
import co.dalnorex.terra.fsl.models.FSLSensorDetails;

import java.util.concurrent.ArrayBlockingQueue;

public class FSLSensor extends Activity {
    private String devId;
    private SharedPreferences preferencesEn;
    /**
     * These exception instances are created once per activity and rethrown by initialiseSensor.
     */
    private final NFCNotAvailable nfcNotAvailableError = new NFCNotAvailable();
    private final NFCDisabled nfcDisabledError = new NFCDisabled();
    private NfcAdapter nfcAdapter;
    /**
     * The queue holds one item and is static, so every instance of this activity shares it across
     * reads.
     */
    private static final ArrayBlockingQueue<FSLSensorDetails> oliverQueue = new ArrayBlockingQueue<>(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferencesEn = getSharedPreferences(
                "co.dalnorex.terra.prefs", Context.MODE_PRIVATE);

        setContentView(R.layout.nfc_reader);

        if (!preferencesEn.getBoolean("co.dalnorex.terra.fslsdk", false)) {
            finish();
        } else {
            // A missing or disabled NFC adapter is only logged, and the launching intent is still
            // examined. When NFC is missing, nfcAdapter stays null, so onResume and onPause skip
            // dispatch.
            try {
                initialiseSensor(this);
            } catch (NFCNotAvailable | NFCDisabled e) {
                Log.e("FSLSensor", e.getMessage());
            }
            // Covers the case where the activity itself was launched by a tag intent.
            doReading(getIntent());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            setupForegroundDispatch(this, nfcAdapter);
        }
    }

    @Override
    protected void onPause() {
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Tags reach this method through the single-top pending intent registered in
        // setupForegroundDispatch.
        if (preferencesEn.getBoolean("co.dalnorex.terra.fslsdk", false)) {
            doReading(intent);
        }
        super.onNewIntent(intent);
    }

    void doReading(Intent intent) {
        // The device id is read again on every read, so an id stored after onCreate is still
        // picked up. With no id stored, nothing happens.
        devId = getSharedPreferences("co.dalnorex.co.devid", Context.MODE_PRIVATE).getString("co.dalnorex.co.devid", null);
        preferencesEn = getSharedPreferences("co.dalnorex.terra.prefs", Context.MODE_PRIVATE);

        // A read starts only for tech- or tag-discovered intents and only when a device id is stored.
        if ((NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())
                || NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) && devId != null) {
            Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            final Vibrator v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            // A one-second one-shot vibration at amplitude 60, on the 1 to 255 scale.
            VibrationEffect vibe = VibrationEffect.createOneShot(1000, 60);

            // The completion handler receives the failure cause or null but does not inspect it,
            // so the vibration, navigation and finish happen after both success and failure.
            new SensorAsyncTask(devId, this).readData(oliverQueue, tagFromIntent).invokeOnCompletion( (e) -> {
                v.vibrate(vibe);

                // A fully qualified activity class name. When it is absent, the activity simply
                // finishes after the read.
                String onSuccessDestination = preferencesEn.getString("co.dalnorex.terra.fslsdkscan", null);
                if (onSuccessDestination != null) {
                    try {
                        // An unknown class name is printed and ignored, and finish still runs
                        // afterwards.
                        Class<?> clazz = Class.forName(onSuccessDestination);
                        Intent open = new Intent(this, clazz);
                        startActivity(open);
                    } catch (ClassNotFoundException cnfe) {
                        cnfe.printStackTrace();
                    }
                }

                finish();
                return null;
            });
        }
    }

    public static void setupForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        final Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
        // Single-top makes a tag that arrives while this activity is on top go to onNewIntent
        // instead of starting a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_MUTABLE lets the system add the tag extras to this pending intent when it delivers
        // a scan.
        final PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, PendingIntent.FLAG_MUTABLE);
        final IntentFilter[] filters = new IntentFilter[1];
        final String[][] techList = new String[][]{};

        filters[0] = new IntentFilter();
        filters[0].addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
        filters[0].addCategory(Intent.CATEGORY_DEFAULT);

        // Android requires this call while the activity is resumed. That is why onResume enables
        // it and onPause disables it before calling super.
        adapter.enableForegroundDispatch(activity, pendingIntent, filters, techList);
    }

    public void initialiseSensor(Context context) throws NFCNotAvailable, NFCDisabled {
        nfcAdapter = NfcAdapter.getDefaultAdapter(context);

        if (nfcAdapter == null) {
            // NFC is not available on this device
            throw nfcNotAvailableError;
        }

        if (!nfcAdapter.isEnabled()) {
            // NFC is disabled
            throw nfcDisabledError;
        }
    }
}

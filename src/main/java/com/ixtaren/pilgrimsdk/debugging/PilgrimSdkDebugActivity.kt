/*
 * Shows the Pilgrim SDK's debug log in a filterable list and offers menu tools for testing the
 * SDK. Logs are loaded off the main thread by LogFetchTask, which hands them to the adapter. While
 * tailing is on, each finished fetch schedules the next one on tailHandler, so the list refreshes
 * every 15 seconds until tailing is turned off or the activity stops. Search text, the level
 * spinner and the type dialog each narrow what the adapter shows. Other menu items email the logs
 * as attachments, send test visit notifications, check in, restart the SDK or clear the log.
 */
package com.ixtaren.pilgrimsdk.debugging

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.app.ShareCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chuckerteam.chucker.api.Chucker
import com.ixtaren.internal.util.DateTimeUtils
import com.ixtaren.pilgrim.DebugLogItem
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimNotificationTester
import com.ixtaren.pilgrim.PilgrimSdk

import java.lang.ref.WeakReference

/**
 * The background tasks hold the activity only through a WeakReference. Their results are dropped
 * if the activity has been collected by the time they finish.
 */
class PilgrimSdkDebugActivity : AppCompatActivity() {

    private lateinit var adapter: LogAdapter
    private val tailHandler = Handler()
    /**
     * Read by LogFetchTask after each fetch to decide whether to schedule another one.
     */
    private var tailing = false
    /**
     * Runs fetchLogs, whose task re-posts this same runnable while tailing is true, forming the
     * refresh loop.
     */
    private val tailRunnable = object : Runnable {
        override fun run() {
            fetchLogs()
        }
    }

    private val onQueryTextListener = object : SearchView.OnQueryTextListener {
        // Returning false leaves submit handling to the SearchView, since filtering already
        // happens on every change.
        override fun onQueryTextSubmit(s: String) = false

        // Each keystroke re-filters the adapter, and an empty string is passed through like any
        // other query.
        override fun onQueryTextChange(s: String): Boolean {
            adapter.getFilter().filter(s)
            return true
        }
    }

    /**
     * Changes apply as each box is ticked, not when the dialog closes, so the positive button only
     * dismisses it.
     */
    private fun showFilterDialog() {
        val filterTypes = listOf("trigger", "moving", "stop", "everything else")
        val activeFilterTypes = adapter.filterTypes
        // The checked state is built from the adapter's current set, in the same order as
        // filterTypes, so index i in the callback maps back to filterTypes[i].
        val filters = booleanArrayOf(
                activeFilterTypes.contains(filterTypes[0]),
                activeFilterTypes.contains(filterTypes[1]),
                activeFilterTypes.contains(filterTypes[2]),
                activeFilterTypes.contains(filterTypes[3]))
        AlertDialog.Builder(this)
                .setMultiChoiceItems(filterTypes.toTypedArray<CharSequence>(), filters
                ) { di, i, b ->
                    val type = filterTypes[i]
                    // Copy to a list, edit it, then store it as a set, which drops any duplicate
                    // add.
                    val list = adapter.filterTypes.toMutableList()
                    if (!b) {
                        list.remove(type)
                    } else {
                        list.add(type)
                    }
                    adapter.filterTypes = list
                            .toSet()
                }
                .setPositiveButton(R.string.pilgrim_action_filter, null)
                .show()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pilgrim_sdk_debug)

        val rvLogs = findViewById<RecyclerView>(R.id.rvLogs)
        rvLogs.layoutManager = LinearLayoutManager(this)
        adapter = LogAdapter()
        rvLogs.adapter = adapter

        val filterButton = findViewById<ImageButton>(R.id.filterButton)
        filterButton.setOnClickListener { showFilterDialog() }

        val filterSpinner = findViewById<Spinner>(R.id.filterSpinner)
        val statusSpinnerAdapter = ArrayAdapter(
                this,
                android.R.layout.simple_spinner_item,
                LogLevel.values())
        statusSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        filterSpinner.adapter = statusSpinnerAdapter
        filterSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // The spinner items are the LogLevel values themselves, so the selected item can be
            // cast straight back to a LogLevel.
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
                val level = adapterView.adapter.getItem(i) as LogLevel
                adapter.setLevel(level)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        }
    }

    /**
     * Reloads the list each time the activity returns to the foreground. If tailing was left on,
     * this fetch restarts the refresh loop.
     */
    override fun onResume() {
        super.onResume()
        fetchLogs()
    }

    override fun onStop() {
        super.onStop()
        // Removes only a pending refresh and leaves tailing as it is, so a later onResume resumes
        // tailing.
        tailHandler.removeCallbacks(tailRunnable)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(
                R.menu.menu_activity_pilgrim_debug, menu)
        // Sets which items are visible regardless of the menu resource's defaults.
        menu.findItem(R.id.action_send_third_party_checkin)
                .isVisible = true
        menu.findItem(R.id.action_restart_pilgrim).isVisible = true
        menu.findItem(R.id.action_network_logs).isVisible = false

        val searchMenuItem = menu.findItem(R.id.action_search)
        val searchArg = searchMenuItem.actionView
        // The search item's action view is cast to a SearchView, so the menu resource must declare
        // it as one.
        val debugSearchView = searchArg as SearchView

        debugSearchView.setOnQueryTextListener(onQueryTextListener)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_network_logs) {
            val chuckerIntent = Chucker.getLaunchIntent(this, Chucker.SCREEN_HTTP)
            startActivity(chuckerIntent)
        } else if (id == R.id.action_email) {
            sendRadarLogEmail()
        } else if (id == R.id.action_params) {
            AlertDialog.Builder(this)
                    .setTitle(R.string.pilgrim_debug_info_title)
                    .setMessage(PilgrimSdk.getDebugInfo())
                    .show()
        } else if (id == R.id.action_send_notif) {
            sendNotification()
        } else if (id == R.id.action_send_third_party_checkin) {
            PilgrimSdk.checkInWithVenueId("4ef0e7cf7beb5932d5bdeb4e")
        } else if (id == R.id.action_restart_pilgrim) {
            PilgrimSdk.stop(this)
            PilgrimSdk.start(this)
        } else if (id == R.id.action_tail) {
            // Turning tailing off removes nothing. An already scheduled refresh still runs once,
            // then stops because tailing is false when it finishes.
            tailing = !tailing
            if (tailing) {
                tailHandler.post(tailRunnable)
                item.setTitle(R.string.pilgrim_action_stop_tail)
            } else {
                item.setTitle(R.string.pilgrim_action_tail)
            }
        } else if (id == R.id.action_clear_logs) {
            // Clears the SDK's stored log, then refetches so the list empties too.
            PilgrimSdk.clearDebugLogs()
            fetchLogs()
        } else {
            return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun fetchLogs() {
        LogFetchTask(this).execute()
    }

    private fun sendRadarLogEmail() {
        // The log list is read here on the main thread, and only the file building runs in the
        // background.
        EmailDataFetchTask(this, PilgrimSdk.getDebugLogs())
                .execute()
    }

    /**
     * Works in two steps. The first run asks for coordinates and stores them, and a later run
     * offers to reuse them.
     */
    private fun sendNotification() {
        val prefs = getSharedPreferences("PilgrimSdkPrefs", Context.MODE_PRIVATE)
        // The empty-string default marks that no previous location was saved.
        val lastStopCoords = prefs.getString("pilgrim_debug_last_stop", "")

        if (lastStopCoords != "") {
            AlertDialog.Builder(this)
                    .setTitle(R.string.pilgrim_create_departure_title)
                    .setMessage(R.string.pilgrim_create_departure_message)
                    .setPositiveButton(R.string.yes) { _, _ ->
                        val coords = TextUtils.split(lastStopCoords, ",")
                        // This path passes true, while the manual-entry path below passes false.
                        PilgrimNotificationTester.sendTestVisitArrivalAtLocation(
                                this,
                                java.lang.Double.parseDouble(coords[0]),
                                java.lang.Double.parseDouble(coords[1]),
                                true)
                        // The stored stop is cleared after one use, so the next run asks for a
                        // location again.
                        prefs.edit()
                                .remove("pilgrim_debug_last_stop")
                                .apply()
                    }
                    .setNegativeButton(R.string.no) { _, _ ->
                        prefs.edit()
                                .remove("pilgrim_debug_last_stop")
                                .apply()
                        // The preference is now gone, so this recursive call falls into the
                        // manual-entry branch.
                        sendNotification()
                    }
                    .show()
        } else {
            val input = EditText(this)
            input.setHint(R.string.pilgrim_enter_location_hint)
            val r = resources
            // Converts 16dp to pixels for the current screen density so the padding looks the same
            // on any display.
            val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, r.displayMetrics).toInt()
            input.setPadding(px, px, px, px)

            AlertDialog.Builder(this)
                    .setTitle(R.string.pilgrim_enter_location_title)
                    .setMessage(R.string.pilgrim_enter_location_message)
                    .setView(input)
                    .setPositiveButton(R.string.pilgrim_action_send) { _, _ ->
                        val value = input.text.toString().trim { it <= ' ' }
                        // The text must contain a comma, and both parts must parse as numbers.
                        if (!value.contains(",")) {
                            Toast.makeText(this@PilgrimSdkDebugActivity, R.string.pilgrim_enter_location_error, Toast.LENGTH_LONG).show()
                        } else {
                            // Only the first two parts are read. For example, "1,2,3" uses 1 and 2
                            // and keeps the full text when saving.
                            val coords = TextUtils.split(value, ",")
                            // Each part is trimmed before parsing, so " 40.7 , -74.0 " gives 40.7
                            // and -74.0. An empty or non-numeric part gives null.
                            val lat = coords[0].trim().toDoubleOrNull()
                            val lng = coords[1].trim().toDoubleOrNull()
                            if (lat == null || lng == null) {
                                Toast.makeText(this@PilgrimSdkDebugActivity, R.string.pilgrim_enter_location_error, Toast.LENGTH_LONG).show()
                                return@setPositiveButton
                            }
                            PilgrimNotificationTester.sendTestVisitArrivalAtLocation(
                                    this@PilgrimSdkDebugActivity,
                                    lat,
                                    lng,
                                    false)
                            // The raw entered text is saved, and the next sendNotification call
                            // offers it for reuse.
                            prefs.edit()
                                    .putString("pilgrim_debug_last_stop", value)
                                    .apply()
                        }
                    }
                    .show()
        }
    }

    /**
     * Fetches the debug log off the main thread and, while tailing, schedules the next fetch.
     */
    class LogFetchTask(activity: PilgrimSdkDebugActivity) : AsyncTask<Void, Void, List<DebugLogItem>>() {
        private val activityRef: WeakReference<PilgrimSdkDebugActivity?>

        init {
            activityRef = WeakReference(activity)
        }

        override fun doInBackground(vararg params: Void): List<DebugLogItem> {
            return PilgrimSdk.getDebugLogs()
        }

        /**
         * Runs on the main thread, so it can update the adapter and the handler directly.
         */
        override fun onPostExecute(debugLogItems: List<DebugLogItem>) {
            super.onPostExecute(debugLogItems)
            val activity = activityRef.get()
            if (activity != null) {
                activity.adapter.logs = debugLogItems
                if (activity.tailing) {
                    // 15000 ms is 15 seconds, the delay between refreshes while tailing.
                    activity.tailHandler.postDelayed(activity.tailRunnable, 15000)
                }
            }
        }
    }

    /**
     * Builds log files from a list captured when the task is created, then opens a share chooser
     * to send them.
     */
    class EmailDataFetchTask(activity: PilgrimSdkDebugActivity, private val logs: List<DebugLogItem>) : AsyncTask<Void, Void, List<Uri>>() {

        private val activityRef: WeakReference<PilgrimSdkDebugActivity?>

        /**
         * Fixed when the task is created, so the email subject shows when sending started, not
         * when the files were done.
         */
        private val dateString = DateTimeUtils.getNowStringInFormat("yyyyMMddHHmmss")

        init {
            activityRef = WeakReference(activity)
        }

        override fun doInBackground(vararg voids: Void): List<Uri> {
            // If the activity is gone, the task skips building files and returns an empty list.
            val activity = activityRef.get()
            return if (activity != null) {
                LogFileHelper.buildLogs(activity.applicationContext, logs)
            } else {
                emptyList()
            }
        }

        override fun onPostExecute(debugUrilResultsList: List<Uri>) {
            super.onPostExecute(debugUrilResultsList)
            val activity = activityRef.get()
            if (activity != null) {
                // An empty list, whether from a failed build or a collected activity, shows a
                // toast instead of the chooser.
                if (debugUrilResultsList.isEmpty()) {
                    Toast.makeText(activity, "Unable to generate all logs", Toast.LENGTH_SHORT).show()
                } else {
                    presentEmailShareSheet(activity, debugUrilResultsList)
                }
            }
        }

        private fun presentEmailShareSheet(activity: PilgrimSdkDebugActivity, urls: List<Uri>) {
            val builder = ShareCompat.IntentBuilder.from(activity)
                    .setSubject("Pilgrim SDK Logs (Android) - $dateString")
                    .setType("plain/text")
            for (uri in urls) {
                builder.addStream(uri)
            }
            val shareIntent = builder.createChooserIntent()
            // Lets the app picked in the chooser read the attached file URIs.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(shareIntent)
        }
    }

    companion object
}

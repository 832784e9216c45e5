/*
 * Checks that a night measurement written straight into the app's database is read back through
 * its DAO and then posted to the fake backend by a one-time measurement request. The inserts,
 * reads and the request's enqueue run as one task on a single-thread executor. The test blocks on
 * that task with get(), then polls the backend for the request's arrival.
 */
package com.evvolor.app.db

import backend.Backend
import com.evvolor.app.api.request.OneTimeMeasurementRequest
import com.evvolor.await
import com.evvolor.logIn
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class EvvolorDBTest {

    @Test
    fun aStoredNightMeasurementIsReadBackAndSent() {
        useBackend()
        logIn()
        // Database work runs on a worker thread. Future.get() waits for the task and rethrows any
        // assertion failure raised inside it.
        val worker = Executors.newSingleThreadExecutor()
        worker.submit {
            val db = EvvolorDB.getInstance()
            db.openHelper.writableDatabase.execSQL("INSERT INTO one_time_night (id, time) VALUES (?, ?)", arrayOf<Any>(3, "23:30"))
            db.openHelper.writableDatabase.execSQL("INSERT INTO vds (id, extended) VALUES (?, ?)", arrayOf<Any>(1, 1))
            assertEquals("23:30", db.oneTimeMeasurementDao().getAllSync().single().time)
            // The vds row is read back with a raw query. moveToFirst must run before getInt can
            // read column 0.
            db.query("SELECT extended FROM vds WHERE id = ?", arrayOf<Any>(1)).use { assertEquals(1, it.apply { moveToFirst() }.getInt(0)) }
            val request = OneTimeMeasurementRequest()
            request.enqueue(request.defaultCallback)
        }.get()

        // The request is enqueued asynchronously, so the test polls until the backend has logged a
        // body at this path before reading its night_measurement field.
        await("the night measurement") { Backend.received("/user/v-2/personal-night-measurement/1").isNotEmpty() }
        assertEquals("23:30", Backend.received("/user/v-2/personal-night-measurement/1").single().getString("night_measurement"))
    }
}

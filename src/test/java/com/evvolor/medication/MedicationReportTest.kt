package com.evvolor.medication

import androidx.work.workDataOf
import backend.Backend
import com.evvolor.await
import com.evvolor.background
import com.evvolor.logIn
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.models.MedicationMeasurement.Status
import com.evvolor.medication.worker.MedicationReportWorker
import com.evvolor.runWorker
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MedicationReportTest {

    @Test
    fun aDoseTakenFromTheNotificationIsStoredAndReported() {
        useBackend()
        logIn()
        val dose = """[{"medication_id":2,"reported_for":"2024-05-01","tier_id":2,"time":"09:00"}]"""
        runWorker(MedicationReportWorker::class.java, workDataOf("MEDICATIONS_DATA" to dose, "status_id" to Status.Taken.ordinal))

        await("the report") { Backend.received("/medication/medication-reports/store").isNotEmpty() }
        val sent = Backend.received("/medication/medication-reports/store").single().getJSONArray("items").getJSONObject(0)
        assertEquals(Status.Taken.ordinal, sent.getInt("status_id"))
        assertEquals(2, sent.getInt("source_id"))
        val stored = { background { MedicationsDatabase.getInstance().medications().getMedicationMeasurement(2, "09:00", "2024-05-01") } }
        await("the server id stored") { stored()?.serverId != null }
        assertEquals(Status.Taken.ordinal, stored()!!.status)
    }
}

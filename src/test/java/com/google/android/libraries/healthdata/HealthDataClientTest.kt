package com.google.android.libraries.healthdata

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import co.dalnorex.terra.samsung.HealthStoreManager
import com.evvolor.await
import com.google.android.libraries.healthdata.data.*
import com.google.android.libraries.healthdata.impl.permission.ProviderPermissionActivity
import com.google.android.libraries.healthdata.notification.DataChange
import com.google.android.libraries.healthdata.notification.DataChangeNotificationRequest
import com.google.android.libraries.healthdata.permission.Permission
import com.samsung.android.service.health.HealthDataStandInService
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class HealthDataClientTest {
    @Test
    fun theClientGetsPermissionsInsertsReadsAndHearsOfChanges() {
        val app = RuntimeEnvironment.getApplication()
        ShadowBuild.setManufacturer("samsung")
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.samsung.android.service.health.data.hsp.BIND").setPackage("com.samsung.android.service.health"),
            ComponentName("com.samsung.android.service.health", HealthDataStandInService::class.java.name),
            Robolectric.setupService(HealthDataStandInService::class.java).onBind(Intent()))
        val weight = SampleDataTypes.WEIGHT
        val permissions = setOf(Permission.create(weight, 0), Permission.create(weight, 1))
        val store = HealthStoreManager(HealthDataService.getClient(app))

        // the provider's screen opens through ProviderPermissionActivity; the user grants both
        store.requestPermission(permissions)
        await("the permission screen") { shadowOf(app).peekNextStartedActivity()?.component?.className == ProviderPermissionActivity::class.java.name }
        val screen = Robolectric.buildActivity(ProviderPermissionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        HealthDataStandInService.granted += permissions
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivity, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("granted_permissions", ArrayList(permissions)))
        assertEquals(permissions.filter { it.accessType == 0 }.toSet(), store.checkPermissionsAcquired())

        val client = store.healthDataStore
        val heard = mutableListOf<Intent>()
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { heard += intent }
        }, IntentFilter("weight.changed"), Context.RECEIVER_NOT_EXPORTED)
        val changes = PendingIntent.getBroadcast(app, 0, Intent("weight.changed").setPackage(app.packageName), PendingIntent.FLAG_MUTABLE)
        client.requestDataChangeNotification(DataChangeNotificationRequest.create(weight, changes)).get()
        val at = Instant.now().minusSeconds(600)
        val uid = client.insertData(InsertDataRequest.builder().addSampleData(SampleData.builder(weight).setTime(at)
            .setDoubleValues(mapOf(weight.weight to 72.5)).build()).build()).get().sampleUids.single()
        await("the change notification") { heard.isNotEmpty() }
        val change = heard.single().getParcelableExtra<DataChange>("data_change")!!
        assertEquals(listOf(uid), change.uids)

        val read = client.readData(ReadDataRequest.builder().addSampleReadSpec(SampleReadSpec.builder(weight).build())
            .setTimeSpec(TimeSpec.builder().setStartTime(at.minusSeconds(60)).setEndTime(Instant.now()).build()).build()).get()
        assertEquals(72.5, read.sampleDataSets.single().data.single().getDoubleValue(weight.weight)!!, 0.0)
    }
}

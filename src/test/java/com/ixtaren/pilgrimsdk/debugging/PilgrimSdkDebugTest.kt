package com.ixtaren.pilgrimsdk.debugging

import androidx.recyclerview.widget.RecyclerView
import com.evvolor.activityrecognition.pilgrim.PilgrimAdapter
import com.evvolor.await
import com.evvolor.core.Core
import com.evvolor.core.SDKsLink
import com.evvolor.useBackend
import com.ixtaren.internal.pilgrim.PilgrimComponents
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimSdk
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PilgrimSdkDebugTest {

    @Test
    fun theDebugScreenListsTheSdksLog() {
        useBackend()
        Core.instance.sharedPreferences.edit().putString(PilgrimAdapter.clientIdKey, "client-1")
            .putString(PilgrimAdapter.clientSecretKey, "secret-1").commit()
        SDKsLink.getInstance().handle("PILGRIM_INIT")
        val logger = PilgrimComponents.getInstance()!!.logger()
        logger.log(LogLevel.INFO, "stop detected", null)
        logger.log(LogLevel.ERROR, "location off", null)
        val logs = PilgrimSdk.getDebugLogs()
        assertTrue(logs.any { it.notes == "stop detected" })

        val screen = Robolectric.buildActivity(PilgrimSdkDebugActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvLogs)
        await("the log listed") { list.adapter!!.itemCount == logs.size }
    }
}

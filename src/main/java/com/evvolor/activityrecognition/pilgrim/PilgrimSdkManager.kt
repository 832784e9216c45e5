package com.evvolor.activityrecognition.pilgrim

object PilgrimSdkManager {

    @JvmStatic
    val instance: PilgrimAdapter = PilgrimAdapter()

}

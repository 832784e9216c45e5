package com.evvolor.app.version.model

import com.google.gson.annotations.SerializedName

/**
 * The remote "force_update" value: the versions that must be, and should be, installed.
 */
data class VersionOS(
    @SerializedName("version")
    val version: Version
)

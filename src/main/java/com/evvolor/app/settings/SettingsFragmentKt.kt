@file:JvmName("SettingsFragmentKt")

package com.evvolor.app.settings

import kotlin.collections.arrayListOf

/**
 * One list shared by every SettingsFragment instance as its segment tag.
 */
val SettingsTag = arrayListOf("settings")

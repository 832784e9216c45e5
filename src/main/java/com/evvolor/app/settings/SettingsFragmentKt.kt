/*
 * Exposes one shared settings tag list under several Kotlin and Java names.
 */
@file:JvmName("SettingsFragmentKt")

package com.evvolor.app.settings

import kotlin.collections.arrayListOf

@JvmField
val SettingsTag = arrayListOf("settings")
val settingsTag get() = SettingsTag
/**
 * The JVM name is changed because the settingsTag property getter already compiles to
 * getSettingsTag.
 */
@JvmName("settingsTagList")
fun getSettingsTag() = SettingsTag

/*
 * Holds the analytics segment tag list shared by the sensor domain screen.
 */
@file:JvmName("CgmDomainFragmentKt")

package com.evvolor.app.domains.cgm

import kotlin.collections.arrayListOf

val sensorTag = arrayListOf<String>("sensor")

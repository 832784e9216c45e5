/*
 * Exposes grey theme colors to Compose, each looked up from an Android color resource whenever a
 * composable reads it.
 */
@file:JvmName("ColorKt")

package com.evvolor.app.presentation.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource

import com.abbott.adc.freestyle.mfs.us.R

@get:Composable
val Grey_1: Color
    get() = colorResource(id = R.color.grey_1)

@get:Composable
val Grey_4: Color
    get() = colorResource(id = R.color.grey_4)

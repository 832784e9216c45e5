/*
 * Gives each condition its drawable by looking up its id.
 */
package com.evvolor.app.healthProfile.model

fun ConditionsData.getIcon(): Int = ConditionsDataExt.getHealthIcon(id)

/*
 * Reads and writes Serving.calcium through a property reference object; set stores the value cast
 * to a nullable Float, so null is allowed.
 */
package com.evvolor.app.presentation.nutrition.model.wheel

import com.evvolor.mealslibrary.models.Serving

import kotlin.jvm.internal.MutablePropertyReference1Impl

object CalciumProperty : MutablePropertyReference1Impl(Serving::class.java, "calcium", "getCalcium()Ljava/lang/Float;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Serving).calcium
    override fun set(receiver: Any?, value: Any?) { (receiver as Serving).calcium = value as Float? }
}

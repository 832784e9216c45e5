/*
 * Property reference object for Serving.monounsaturated_fat; both get and set cast the receiver to
 * Serving, and set also requires a Float or null value.
 */
package com.evvolor.app.presentation.nutrition.model.wheel

import com.evvolor.mealslibrary.models.Serving

import kotlin.jvm.internal.MutablePropertyReference1Impl

object MonounsaturatedFatProperty : MutablePropertyReference1Impl(Serving::class.java, "monounsaturated_fat", "getMonounsaturated_fat()Ljava/lang/Float;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Serving).monounsaturated_fat
    override fun set(receiver: Any?, value: Any?) { (receiver as Serving).monounsaturated_fat = value as Float? }
}

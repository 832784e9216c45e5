/*
 * Reads and writes Serving.sugar through a singleton property reference; set casts the value to
 * Float?, so passing null clears it.
 */
package com.evvolor.app.presentation.nutrition.model.wheel

import com.evvolor.mealslibrary.models.Serving

import kotlin.jvm.internal.MutablePropertyReference1Impl

object SugarProperty : MutablePropertyReference1Impl(Serving::class.java, "sugar", "getSugar()Ljava/lang/Float;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Serving).sugar
    override fun set(receiver: Any?, value: Any?) { (receiver as Serving).sugar = value as Float? }
}

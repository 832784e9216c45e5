/*
 * Mutable property reference to Serving.sodium; both get and set cast the receiver to Serving, and
 * set accepts only Float or null.
 */
package com.evvolor.app.presentation.nutrition.model.wheel

import com.evvolor.mealslibrary.models.Serving

import kotlin.jvm.internal.MutablePropertyReference1Impl

object SodiumProperty : MutablePropertyReference1Impl(Serving::class.java, "sodium", "getSodium()Ljava/lang/Float;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Serving).sodium
    override fun set(receiver: Any?, value: Any?) { (receiver as Serving).sodium = value as Float? }
}

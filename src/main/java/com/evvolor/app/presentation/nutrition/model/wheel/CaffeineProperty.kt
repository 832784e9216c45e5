/*
 * Singleton mutable reference to Serving.caffeine; a receiver that is not a Serving, or a
 * non-Float value, fails with ClassCastException.
 */
package com.evvolor.app.presentation.nutrition.model.wheel

import com.evvolor.mealslibrary.models.Serving

import kotlin.jvm.internal.MutablePropertyReference1Impl

object CaffeineProperty : MutablePropertyReference1Impl(Serving::class.java, "caffeine", "getCaffeine()Ljava/lang/Float;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Serving).caffeine
    override fun set(receiver: Any?, value: Any?) { (receiver as Serving).caffeine = value as Float? }
}

/*
 * Mutable property reference object for Serving.fiber; get casts the receiver to Serving and
 * returns the field as a nullable Float.
 */
package com.evvolor.app.presentation.nutrition.model.wheel

import com.evvolor.mealslibrary.models.Serving

import kotlin.jvm.internal.MutablePropertyReference1Impl

object FiberProperty : MutablePropertyReference1Impl(Serving::class.java, "fiber", "getFiber()Ljava/lang/Float;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Serving).fiber
    override fun set(receiver: Any?, value: Any?) { (receiver as Serving).fiber = value as Float? }
}

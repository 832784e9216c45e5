/*
 * Singleton reference to Serving.iron; set casts the incoming value to Float? and assigns it, so
 * passing null clears the field.
 */
package com.evvolor.app.presentation.nutrition.model.wheel

import com.evvolor.mealslibrary.models.Serving

import kotlin.jvm.internal.MutablePropertyReference1Impl

object IronProperty : MutablePropertyReference1Impl(Serving::class.java, "iron", "getIron()Ljava/lang/Float;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Serving).iron
    override fun set(receiver: Any?, value: Any?) { (receiver as Serving).iron = value as Float? }
}

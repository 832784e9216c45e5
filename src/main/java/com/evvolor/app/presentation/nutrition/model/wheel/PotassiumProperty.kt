/*
 * Generic get and set access to Serving.potassium; the receiver is cast to Serving in both calls,
 * so any other object throws ClassCastException.
 */
package com.evvolor.app.presentation.nutrition.model.wheel

import com.evvolor.mealslibrary.models.Serving

import kotlin.jvm.internal.MutablePropertyReference1Impl

object PotassiumProperty : MutablePropertyReference1Impl(Serving::class.java, "potassium", "getPotassium()Ljava/lang/Float;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Serving).potassium
    override fun set(receiver: Any?, value: Any?) { (receiver as Serving).potassium = value as Float? }
}

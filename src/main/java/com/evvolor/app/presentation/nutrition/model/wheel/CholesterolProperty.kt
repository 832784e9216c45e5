/*
 * Singleton reference exposing Serving.cholesterol for generic get and set; a receiver that is not
 * a Serving throws ClassCastException in either call.
 */
package com.evvolor.app.presentation.nutrition.model.wheel

import com.evvolor.mealslibrary.models.Serving

import kotlin.jvm.internal.MutablePropertyReference1Impl

object CholesterolProperty : MutablePropertyReference1Impl(Serving::class.java, "cholesterol", "getCholesterol()Ljava/lang/Float;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Serving).cholesterol
    override fun set(receiver: Any?, value: Any?) { (receiver as Serving).cholesterol = value as Float? }
}

/*
 * Singleton mutable reference to Serving.polyunsaturated_fat; get returns the nullable field, and
 * set assigns a Float or null, throwing ClassCastException for other types.
 */
package com.evvolor.app.presentation.nutrition.model.wheel

import com.evvolor.mealslibrary.models.Serving

import kotlin.jvm.internal.MutablePropertyReference1Impl

object PolyunsaturatedFatProperty : MutablePropertyReference1Impl(Serving::class.java, "polyunsaturated_fat", "getPolyunsaturated_fat()Ljava/lang/Float;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Serving).polyunsaturated_fat
    override fun set(receiver: Any?, value: Any?) { (receiver as Serving).polyunsaturated_fat = value as Float? }
}

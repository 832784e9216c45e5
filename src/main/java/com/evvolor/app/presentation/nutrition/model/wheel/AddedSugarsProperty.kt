/*
 * Singleton mutable property reference to Serving.added_sugars; get reads it and set writes a
 * Float or null, with both casting the receiver to Serving.
 */
package com.evvolor.app.presentation.nutrition.model.wheel

import com.evvolor.mealslibrary.models.Serving

import kotlin.jvm.internal.MutablePropertyReference1Impl

object AddedSugarsProperty : MutablePropertyReference1Impl(Serving::class.java, "added_sugars", "getAdded_sugars()Ljava/lang/Float;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Serving).added_sugars
    override fun set(receiver: Any?, value: Any?) { (receiver as Serving).added_sugars = value as Float? }
}

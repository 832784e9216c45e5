/*
 * Property reference object for Serving.protein; set writes the value cast to Float?, so null
 * clears the field and non-Floats throw.
 */
package com.evvolor.app.presentation.nutrition.model.wheel

import com.evvolor.mealslibrary.models.Serving

import kotlin.jvm.internal.MutablePropertyReference1Impl

object ProteinProperty : MutablePropertyReference1Impl(Serving::class.java, "protein", "getProtein()Ljava/lang/Float;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Serving).protein
    override fun set(receiver: Any?, value: Any?) { (receiver as Serving).protein = value as Float? }
}

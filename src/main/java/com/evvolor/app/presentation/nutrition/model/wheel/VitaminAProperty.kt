/*
 * Property reference object for Serving.vitamin_a; get returns the field as a nullable Float, and
 * set throws ClassCastException for a non-Float value.
 */
package com.evvolor.app.presentation.nutrition.model.wheel

import com.evvolor.mealslibrary.models.Serving

import kotlin.jvm.internal.MutablePropertyReference1Impl

object VitaminAProperty : MutablePropertyReference1Impl(Serving::class.java, "vitamin_a", "getVitamin_a()Ljava/lang/Float;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Serving).vitamin_a
    override fun set(receiver: Any?, value: Any?) { (receiver as Serving).vitamin_a = value as Float? }
}

/*
 * Singleton mutable reference to Serving.vitamin_c; a receiver that is not a Serving makes both
 * get and set throw ClassCastException.
 */
package com.evvolor.app.presentation.nutrition.model.wheel

import com.evvolor.mealslibrary.models.Serving

import kotlin.jvm.internal.MutablePropertyReference1Impl

object VitaminCProperty : MutablePropertyReference1Impl(Serving::class.java, "vitamin_c", "getVitamin_c()Ljava/lang/Float;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Serving).vitamin_c
    override fun set(receiver: Any?, value: Any?) { (receiver as Serving).vitamin_c = value as Float? }
}

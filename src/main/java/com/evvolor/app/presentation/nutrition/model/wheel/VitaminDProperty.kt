/*
 * Generic read and write access to Serving.vitamin_d; set assigns the value cast to Float?, so
 * null clears the field and other types throw.
 */
package com.evvolor.app.presentation.nutrition.model.wheel

import com.evvolor.mealslibrary.models.Serving

import kotlin.jvm.internal.MutablePropertyReference1Impl

object VitaminDProperty : MutablePropertyReference1Impl(Serving::class.java, "vitamin_d", "getVitamin_d()Ljava/lang/Float;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Serving).vitamin_d
    override fun set(receiver: Any?, value: Any?) { (receiver as Serving).vitamin_d = value as Float? }
}

/*
 * Property reference object for Serving.carbohydrate; get returns the nullable Float, and set
 * casts both the receiver and the new value before assigning.
 */
package com.evvolor.app.presentation.nutrition.model.wheel

import com.evvolor.mealslibrary.models.Serving

import kotlin.jvm.internal.MutablePropertyReference1Impl

object CarbohydrateProperty : MutablePropertyReference1Impl(Serving::class.java, "carbohydrate", "getCarbohydrate()Ljava/lang/Float;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Serving).carbohydrate
    override fun set(receiver: Any?, value: Any?) { (receiver as Serving).carbohydrate = value as Float? }
}

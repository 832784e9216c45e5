/*
 * Groups three enum classes, none with entries; their constructor parameters lack val, so nothing
 * is stored.
 */
package com.evvolor.app.onboarding.generic

object Transitions {

    enum class Improve(code: Int, first: String, second: String)

    enum class ReadySetGoal(code: Int, first: String, second: String, third: String, count: Int)

    enum class SetGoal(code: Int, first: String, second: String)
}

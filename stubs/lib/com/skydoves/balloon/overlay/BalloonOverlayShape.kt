// Stand-in for com.github.skydoves:balloon (no registry serves it): the overlay shapes and animations the app names.
package com.skydoves.balloon.overlay

sealed class BalloonOverlayShape

object BalloonOverlayRect : BalloonOverlayShape()

class BalloonOverlayRoundRect(val radiusX: Float, val radiusY: Float) : BalloonOverlayShape()

enum class BalloonOverlayAnimation { NONE, FADE }

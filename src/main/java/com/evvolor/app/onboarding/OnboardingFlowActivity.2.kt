package com.evvolor.app.onboarding

/**
 * Top-level and mutable: the val fixes the reference, not the list contents.
 */
val OnboardingTag = arrayListOf("onboarding")

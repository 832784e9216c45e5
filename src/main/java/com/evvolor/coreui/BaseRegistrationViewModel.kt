package com.evvolor.coreui

import androidx.lifecycle.ViewModel

/**
 * A basic view model for the registration steps.
 */
abstract class BaseRegistrationViewModel : ViewModel()

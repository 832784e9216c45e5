/*
 * A domain fragment variant for bottom-bar screens that only passes its layout through.
 */
package com.evvolor.app.domains

import androidx.annotation.LayoutRes

abstract class BottomBarDomainFragment(@LayoutRes layoutId: Int) : DomainFragment(layoutId)

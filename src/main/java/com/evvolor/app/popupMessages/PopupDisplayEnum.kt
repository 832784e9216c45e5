package com.evvolor.app.popupMessages

/**
 * An interface used to describe a pop-up
 */
interface PopupDisplayEnum

/*
 * Lists four bond states a device can be in, including an error case.
 */
package com.meldalio.bluecandy.api

enum class BondState {
    BONDED,
    BONDING,
    NONE,
    ERROR
}

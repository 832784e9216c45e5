/*
 * Location permission level: granted always, only while in use, or denied.
 */
package com.ixtaren.internal.api.types

enum class LocationAuthorization {
    ALWAYS, WHEN_IN_USE, DENIED
}

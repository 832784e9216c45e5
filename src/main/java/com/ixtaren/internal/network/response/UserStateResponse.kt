/*
 * User-state reply: the state, metadata, trigger match and changed components, without the base
 * response fields.
 */
package com.ixtaren.internal.network.response

import com.ixtaren.api.types.FoursquareType
import com.ixtaren.pilgrim.UserState

class UserStateResponse : FoursquareType {
    val state: UserState? = null
    val metadata: String? = null
    val matchedTrigger: Boolean = false
    val changeEvents: List<UserState.Component>? = null
}

package com.ixtaren.internal.pilgrim

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.pilgrim.UserState

/**
 * The last user state the server sent and where the user was then.
 */
class LastKnownUserState(val state: UserState, val location: FoursquareLocation)

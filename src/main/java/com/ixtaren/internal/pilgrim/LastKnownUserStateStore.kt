/*
 * Reads the LastKnownUserState stored as JSON in "user_state.json" and returns whatever
 * FileUtils.readJson yields, which may be null.
 */
package com.ixtaren.internal.pilgrim

import android.content.Context
import com.ixtaren.internal.util.FileUtils
import com.google.gson.reflect.TypeToken

internal object LastKnownUserStateStore {
    @JvmStatic
    fun loadUserState(context: Context): LastKnownUserState? {
        val file = FileUtils.readJson(context,
                "user_state.json",
                0,
                TypeToken.get(LastKnownUserState::class.java), false)

        return file
    }
}

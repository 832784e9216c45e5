package com.ixtaren.pilgrim

/**
 * Free-form user fields sent with every request; the user id is one of them.
 */
class PilgrimUserInfo : HashMap<String, String>() {
    fun setUserId(userId: String) {
        put("userId", userId)
    }

    fun getUserId(): String? = get("userId")
}

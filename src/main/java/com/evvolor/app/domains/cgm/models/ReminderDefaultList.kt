/*
 * Declares a single LocalList of ReminderDefault named "CGMReminderDefault", with its Gson list
 * type.
 */
package com.evvolor.app.domains.cgm.models

import com.google.gson.reflect.TypeToken
import com.evvolor.app.lib.LocalList

object ReminderDefaultList :
    LocalList<ReminderDefault>("CGMReminderDefault", object : TypeToken<List<ReminderDefault>>() {}.type)

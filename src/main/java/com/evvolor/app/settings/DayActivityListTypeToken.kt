/*
 * Gives Gson the full generic type List<DayActivityEntity> for reading JSON lists.
 */
package com.evvolor.app.settings

import com.google.gson.reflect.TypeToken
import com.evvolor.activityrecognition.entities.DayActivityEntity

internal class DayActivityListTypeToken : TypeToken<List<DayActivityEntity>>()

/*
 * Passes LocalList the name cravings_list and the Gson type List<String>, as one shared instance.
 */
package com.evvolor.app.presentation.nutrition.model.craving

import com.google.gson.reflect.TypeToken
import com.evvolor.app.lib.LocalList

object CravingsList : LocalList<String>("cravings_list", object: TypeToken<List<String>>(){}.type)

/*
 * A named TypeToken subclass, so Gson keeps the List<FoursquareLocation> element type.
 */
package com.ixtaren.internal.workers.immediate

import com.google.gson.reflect.TypeToken
import com.ixtaren.api.FoursquareLocation

internal class FoursquareLocationListTypeToken : TypeToken<List<FoursquareLocation>>()

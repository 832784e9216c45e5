/*
 * Lets callers check whether network or all location is off, and fetch one location or null.
 */
package app.location

import android.content.Context
import com.ixtaren.api.FoursquareLocation

interface LocationProvider {
    fun isNetworkProviderDisabled(context: Context): Boolean

    fun isAllLocationDisabled(context: Context): Boolean

    fun fetchLocation(context: Context): FoursquareLocation?
}

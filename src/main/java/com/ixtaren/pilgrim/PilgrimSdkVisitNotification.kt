/*
 * Pairs a visit with the location handed to handleVisit.
 */
package com.ixtaren.pilgrim

import com.ixtaren.api.FoursquareLocation

class PilgrimSdkVisitNotification(val visit: Visit, val location: FoursquareLocation)

package com.ixtaren.api.types

/**
 * Marks the types the SDK's server returns inside a [ResponseV2].
 */
interface FoursquareType

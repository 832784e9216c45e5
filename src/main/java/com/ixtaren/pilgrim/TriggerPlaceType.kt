/*
 * Which part of a venue a Trigger compares with its id. ALL ignores the id.
 */
package com.ixtaren.pilgrim

enum class TriggerPlaceType {
    ALL, CATEGORY, CHAIN, PLACE
}

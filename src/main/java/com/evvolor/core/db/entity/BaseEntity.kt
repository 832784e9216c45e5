package com.evvolor.core.db.entity

/**
 * Bound for BaseDao's type parameter: every entity has an integer id.
 */
abstract class BaseEntity {
    abstract var id: Int
}

package com.evvolor.core.db.entity

/**
 * Bound for BaseDao's type parameter. It has no members.
 */
abstract class BaseEntity

/*
 * A venue and its categories and chains, each an id-name pair; all fields nullable.
 */
package com.ixtaren.api.types

data class Venue(
    val id: String?,
    val name: String?,
    val categories: List<Category>?,
    val chains: List<Chain>?
) {
    data class Category(val id: String?, val name: String?)

    data class Chain(val id: String?, val name: String?)
}

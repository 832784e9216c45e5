/*
 * Row contract: a view type, a content comparison, and a name that defaults to empty.
 */
package com.evvolor.app.educational.content.adapter

interface EducationalAdapterItem {
    val viewType: EducationalAdapter.ViewType
    fun isContentTheSame(oldItem: EducationalAdapterItem): Boolean
    fun getItemName(): String = ""
}

/*
 * Lets the adapter bind any row holder without knowing its concrete class.
 */
package com.evvolor.app.educational.content.adapter

interface EducationalVH {
    fun bind(educationalItem: EducationalAdapterItem, position: Int, onClickListener: (EducationalAdapterItem) -> Unit, adapter: EducationalAdapter?)
}

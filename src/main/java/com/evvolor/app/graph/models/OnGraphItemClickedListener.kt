/*
 * Single-method callback that receives a nullable item of any type.
 */
package com.evvolor.app.graph.models

interface OnGraphItemClickedListener {
    fun onClicked(item: Any?)
}

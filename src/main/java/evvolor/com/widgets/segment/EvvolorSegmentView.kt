/*
 * Declares a segment name, optional tags and a default name that is null unless overridden.
 */
package evvolor.com.widgets.segment

import java.util.ArrayList

interface EvvolorSegmentView {

    var segmentName: String

    fun getSegmentDefaultName(): String? = null

    val segmentTag: ArrayList<String>?
}

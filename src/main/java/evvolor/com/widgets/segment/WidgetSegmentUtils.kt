/*
 * Reads segment attributes from a styled TypedArray, turning missing names and tags into empty
 * strings while a missing value stays null.
 */
package evvolor.com.widgets.segment

import android.content.res.TypedArray
import java.util.Locale
import evvolor.com.widgets.R

fun TypedArray.getSegmentVersion(): SegmentVersion =
    getString(R.styleable.EvvolorSegment_segment_version)?.uppercase(Locale.getDefault())?.let { version ->
        SegmentVersion.fromValue(version)
    } ?: SegmentVersion.VERSION1

fun TypedArray.getSegmentName(): String = getString(R.styleable.EvvolorSegment_segment_name).orEmpty()
fun TypedArray.getSegmentValue(): String? = getString(R.styleable.EvvolorSegment_segment_value)
fun TypedArray.getSegmentTag(): String = getString(R.styleable.EvvolorSegment_segment_tag).orEmpty()

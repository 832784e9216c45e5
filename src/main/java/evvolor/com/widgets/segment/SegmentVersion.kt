/*
 * Maps a version string to a SegmentVersion by exact match on its value, returning null when
 * nothing matches.
 */
package evvolor.com.widgets.segment

enum class SegmentVersion(private val value: String) {

    VERSION1("1"), VERSION2("2");

    companion object {

        fun fromValue(version: String): SegmentVersion? {
            values().forEach {
                if (it.value == version) return it
            }

            return null
        }
    }
}

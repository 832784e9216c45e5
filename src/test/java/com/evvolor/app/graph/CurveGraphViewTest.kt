/*
 * Renders a CurveGraphView off-screen with three readings and one activity range. It then checks
 * that the points are placed by time and value, that the lowest-point callback reports the lowest
 * reading's x, and that a tap inside the range reports that range to the click listener.
 */
package com.evvolor.app.graph

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.util.Pair
import android.view.MotionEvent
import android.view.View
import com.evvolor.app.graph.models.GraphData
import com.evvolor.app.graph.models.OnGraphItemClickedListener
import com.evvolor.app.graph.models.OnLowestPointLocationDetected
import com.evvolor.app.graph.models.PointMap
import com.evvolor.app.graph.models.RangeData
import com.evvolor.app.graph.models.RangeType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CurveGraphViewTest {

    @Test
    fun theDayGraphPlacesMeasurementsAndReportsTheLowestPointAndTappedRanges() {
        val context = RuntimeEnvironment.getApplication()
        // readings at 06:00 (110), 12:30 (65) and 18:00 (190), x = hour / 2 as the BGM day screen builds it
        val pointMap = PointMap()
        // x = hour / 2 + minutes / 120 gives 06:00 → 3, 12:30 → 6.25 and 18:00 → 9; point ids
        // start at 1.
        listOf(Triple(6, 0, 110f), Triple(12, 30, 65f), Triple(18, 0, 190f)).forEachIndexed { i, (h, m, bg) ->
            pointMap.addPoint(i + 1, Pair(h / 2f + m / 120f, bg), "$bg mg/dL")
        }
        val data = GraphData.builder(context).setPointMap(pointMap).setGraphStroke(android.R.color.black)
            .setStraightLine(true).animateLine(false).setPointColor(android.R.color.black).setPointRadius(16).build()
        // The range covers x 4 to 4.5, which on this scale is 08:00 to 09:00.
        val walk = RangeData(4f, 4.5f, 0xFF00FF00.toInt(), true, RangeType.ACTIVITY, "walk", null)

        var lowestX = -1f
        var clicked: Any? = null
        val graph = CurveGraphView(context)
        graph.configure()
        graph.setOnGraphItemClickedListener(object : OnGraphItemClickedListener {
            override fun onClicked(item: Any?) { clicked = item }
        })
        // Both listeners only record their values; lowestX and clicked are read after drawing and
        // after the touch.
        graph.setData(0, 13, 240f, Pair(180, 70), arrayListOf(walk), object : OnLowestPointLocationDetected {
            override fun onXLocationLocated(x: Float) { lowestX = x }
        }, data)
        graph.measure(View.MeasureSpec.makeMeasureSpec(1240, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        graph.layout(0, 0, 1240, 600)
        // Drawing onto a bitmap canvas fills data.points and the range's real x positions, which
        // the assertions below read.
        graph.draw(Canvas(Bitmap.createBitmap(1240, 600, Bitmap.Config.ARGB_8888)))

        val (morning, noon, evening) = data.points
        assertEquals(noon.x, lowestX)
        assertTrue(morning.x < noon.x && noon.x < evening.x)
        // Screen y grows downward, so 190 is drawn above 110 and 65 lowest.
        assertTrue("a higher reading is drawn higher", evening.y < morning.y && morning.y < noon.y)

        // The tap lands in the middle of the range's drawn x span at mid-height; an ACTION_UP
        // event alone triggers the click.
        val x = (walk.xRealFromPosition + walk.xRealToPosition) / 2f
        graph.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 300f, 0))
        assertSame(walk, clicked)
    }
}

package com.evvolor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.core.dictionary.Dictionary
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper in 100 ms steps: posted work runs and the windows' frames lay the views out. */
fun frames(millis: Long = 1000) = repeat((millis / 100).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

/** A user sees the view: it is shown, laid out with a size, and an image view shows an image. */
val View.seen: Boolean
    get() = isShown && width > 0 && height > 0 && (this !is ImageView || drawable != null)

/** The view, drawn as it draws itself, is not see-through at its middle (read under @GraphicsMode(NATIVE)). */
val View.drawnOpaque: Boolean
    get() = Color.alpha(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }.getPixel(width / 2, height / 2)) != 0

/** Taps the view as a user does, once it is seen, and lets the app answer. */
fun View.tap() {
    assertTrue("$this is not seen", seen)
    performClick()
    frames()
}

/** Scrolls the page that holds the view (its scrolling parent) until the whole view is on the screen, where a user swipes to it. */
fun View.scrollIntoView() {
    requestRectangleOnScreen(Rect(0, 0, width, height), true)
    frames()
}

/** Texts that show a raw key ("missing key:…", "%fallback%") and buttons or options with no word, among the views shown. */
fun faults(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> view.text.toString().let { text ->
        listOfNotNull(text.takeIf { "missing key" in it || Regex("^%.*%$").matches(it) },
            "${if (view.id == View.NO_ID) view.javaClass.simpleName else view.resources.getResourceEntryName(view.id)} has no word".takeIf { view is Button && text.isBlank() })
    }
    view is ViewGroup -> (0 until view.childCount).flatMap { faults(view.getChildAt(it)) }
    else -> emptyList()
}

/** The list's rows that are laid out and shown, top to bottom. */
val RecyclerView.rows: List<View> get() = (0 until childCount).map { getChildAt(it) }.filter { it.isShown && it.height > 0 }

/** A finger's tap on the window at the middle of the view's visible part: the window hands it to whatever lies on top there. */
fun View.touchMiddle() {
    val visible = Rect().also { assertTrue("$this is not on the screen", getGlobalVisibleRect(it)) }
    val x = visible.exactCenterX()
    val y = visible.exactCenterY()
    val window = rootView
    val time = SystemClock.uptimeMillis()
    window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
    window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    frames()
}

/** Opens the home page's More tab and taps the row that reads the label. */
fun HomePageActivity.tapMoreRow(labelKey: String) {
    findViewById<View>(R.id.more_tab).tap()
    val label = Dictionary.getOrNull(labelKey) ?: labelKey
    findViewById<RecyclerView>(R.id.moreRV).rows.first { it.findViewById<TextView>(R.id.moreTextItem).text.toString() == label }.tap()
}

/** Every fragment the manager holds, with the ones they hold, depth first. */
val FragmentManager.allFragments: List<Fragment> get() = fragments.flatMap { listOf(it) + it.childFragmentManager.allFragments }

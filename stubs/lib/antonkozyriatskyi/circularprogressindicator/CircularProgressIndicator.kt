// Stand-in for antonkozyriatskyi:CircularProgressIndicator (served only by JitPack): a ring filled to
// progress / maxProgress, with a dot at the progress end when shouldDrawDot is set.
package antonkozyriatskyi.circularprogressindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class CircularProgressIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    var progress = 0.0
        private set
    var maxProgress = 100.0
        private set
    var shouldDrawDot = true
        set(value) { field = value; invalidate() }

    private val stroke = 8 * resources.displayMetrics.density
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = stroke; color = Color.LTGRAY }
    private val progressPaint = Paint(ringPaint).apply { color = Color.rgb(0x1A, 0x5F, 0xA8); strokeCap = Paint.Cap.ROUND }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x1A, 0x5F, 0xA8) }

    fun setProgress(current: Double, max: Double) {
        maxProgress = max
        progress = current.coerceIn(0.0, if (max > 0) max else 0.0)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = min(width, height) / 2f - stroke
        if (radius <= 0) return
        val oval = RectF(width / 2f - radius, height / 2f - radius, width / 2f + radius, height / 2f + radius)
        canvas.drawOval(oval, ringPaint)
        val sweep = if (maxProgress > 0) (360 * progress / maxProgress).toFloat() else 0f
        canvas.drawArc(oval, -90f, sweep, false, progressPaint)
        if (shouldDrawDot) {
            val angle = Math.toRadians((sweep - 90).toDouble())
            canvas.drawCircle(oval.centerX() + radius * cos(angle).toFloat(), oval.centerY() + radius * sin(angle).toFloat(), stroke, dotPaint)
        }
    }
}

// Stand-in for com.github.skydoves:balloon (no registry serves it): a tooltip popup with the builder members the
// app calls. Its body is a rounded box of the given colour with the text, an optional icon and arrow, shown in a
// PopupWindow above or at the centre of an anchor (the window's content view is that body, id `balloon`), dismissed on
// touch, click, pause or after a duration.
package com.skydoves.balloon

import android.content.Context
import android.content.res.Resources
import android.graphics.Path
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.PathShape
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.skydoves.balloon.overlay.BalloonOverlayAnimation
import com.skydoves.balloon.overlay.BalloonOverlayShape

enum class ArrowOrientation { BOTTOM, TOP, START, END }

enum class ArrowOrientationRules { ALIGN_ANCHOR, ALIGN_FIXED }

enum class ArrowPositionRules { ALIGN_BALLOON, ALIGN_ANCHOR }

enum class BalloonAnimation { NONE, ELASTIC, FADE, CIRCULAR, OVERSHOOT }

enum class IconGravity { START, END, TOP, BOTTOM }

class Balloon private constructor(private val context: Context, private val builder: Builder) {

    private val arrowView = View(context)
    private val textView = TextView(context)
    val contentView: ViewGroup = LinearLayout(context)
    val bodyWindow: PopupWindow
    var isShowing = false
        private set
    private val handler = Handler(Looper.getMainLooper())

    init {
        val density = Resources.getSystem().displayMetrics.density
        textView.apply {
            text = builder.text
            textSize = builder.textSize
            setTextColor(builder.textColor)
            builder.textTypeface?.let { typeface = it }
            gravity = builder.textGravity
            val pad = (builder.padding * density).toInt()
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply {
                setColor(builder.backgroundColor)
                cornerRadius = builder.cornerRadius * density
            }
            builder.iconDrawableRes?.let { res ->
                val icon = ContextCompat.getDrawable(context, res)
                when (builder.iconGravity) {
                    IconGravity.START -> setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
                    IconGravity.END -> setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null)
                    IconGravity.TOP -> setCompoundDrawablesRelativeWithIntrinsicBounds(null, icon, null, null)
                    IconGravity.BOTTOM -> setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, icon)
                }
            }
        }
        val arrowSize = (12 * density).toInt()
        arrowView.layoutParams = LinearLayout.LayoutParams(arrowSize, arrowSize / 2).apply { gravity = Gravity.CENTER_HORIZONTAL }
        arrowView.visibility = if (builder.isVisibleArrow) View.VISIBLE else View.GONE
        (contentView as LinearLayout).apply {
            orientation = LinearLayout.VERTICAL
            id = context.resources.getIdentifier("balloon", "id", context.packageName)
            // A body given as a view or a layout resource replaces the text box entirely, so it
            // gets none of the background colour, corner radius or padding that the library draws
            // around a custom layout.
            val body = builder.layout ?: builder.layoutRes?.let { View.inflate(context, it, null) } ?: textView
            // the body fills a balloon of a given width ratio and wraps its content otherwise
            val bodyWidth = if (builder.widthRatio > 0f) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
            addView(body, LinearLayout.LayoutParams(bodyWidth, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        setArrow(builder.arrowOrientation)
        val width = if (builder.widthRatio > 0f) (context.resources.displayMetrics.widthPixels * builder.widthRatio).toInt()
        else ViewGroup.LayoutParams.WRAP_CONTENT
        bodyWindow = PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT)
        bodyWindow.isOutsideTouchable = builder.dismissWhenTouchOutside
        bodyWindow.setOnDismissListener {
            isShowing = false
            builder.onDismiss?.invoke()
        }
        // Only FADE gets an animation, the platform's toast style; ELASTIC, CIRCULAR and OVERSHOOT
        // show and hide with none here, whereas the library animates each of them.
        if (builder.balloonAnimation == BalloonAnimation.FADE) bodyWindow.animationStyle = android.R.style.Animation_Toast
        if (builder.dismissWhenClicked) contentView.setOnClickListener { dismiss() }
        if (builder.dismissWhenLifecycleOnPause) {
            (context as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_PAUSE) dismiss()
            })
        }
        builder.lifecycleOwner?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) dismiss()
        })
    }

    /**
     * START and END draw the same downward triangle below the body as BOTTOM does, whereas the
     * library puts the arrow on the body's side.
     */
    private fun setArrow(orientation: ArrowOrientation) {
        val w = 12f
        val h = 6f
        val path = Path().apply {
            if (orientation == ArrowOrientation.TOP) {
                moveTo(0f, h); lineTo(w / 2, 0f); lineTo(w, h)
            } else {
                moveTo(0f, 0f); lineTo(w / 2, h); lineTo(w, 0f)
            }
            close()
        }
        arrowView.background = ShapeDrawable(PathShape(path, w, h)).apply { paint.color = builder.backgroundColor }
        contentView.removeView(arrowView)
        if (orientation == ArrowOrientation.TOP) contentView.addView(arrowView, 0) else contentView.addView(arrowView)
    }

    /** Places the arrow on the side facing the anchor; ALIGN_ANCHOR moves it over the anchor's centre. */
    fun initializeArrow(anchor: View) {
        setArrow(builder.arrowOrientation)
        arrowView.visibility = if (builder.isVisibleArrow) View.VISIBLE else View.GONE
        if (builder.arrowPositionRules == ArrowPositionRules.ALIGN_ANCHOR) {
            val anchorLocation = IntArray(2).also { anchor.getLocationOnScreen(it) }
            val bodyLocation = IntArray(2).also { contentView.getLocationOnScreen(it) }
            arrowView.translationX = (anchorLocation[0] + anchor.width / 2f) - (bodyLocation[0] + contentView.width / 2f)
        }
    }

    private fun measure() {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    }

    /**
     * The overlay is a plain full-window colour: overlayShape and overlayAnimation are stored but
     * never read, so no cut-out around the anchor is drawn and nothing animates, unlike the
     * library.
     */
    private val overlayWindow = PopupWindow(View(context).apply { setBackgroundColor(builder.overlayColor) },
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    private fun showOverlay(anchor: View) {
        if (builder.isVisibleOverlay && !overlayWindow.isShowing) {
            overlayWindow.isOutsideTouchable = builder.dismissWhenOverlayClicked
            if (builder.dismissWhenOverlayClicked) overlayWindow.contentView.setOnClickListener { dismiss() }
            overlayWindow.showAtLocation(anchor.rootView, Gravity.NO_GRAVITY, 0, 0)
        }
    }

    fun showAlignTop(anchor: View, xOff: Int = 0, yOff: Int = 0) {
        anchor.post {
            showOverlay(anchor)
            measure()
            initializeArrow(anchor)
            val x = (anchor.width - contentView.measuredWidth) / 2 + xOff
            val y = -(contentView.measuredHeight + anchor.height) + yOff
            bodyWindow.showAsDropDown(anchor, x, y)
            onShown()
        }
    }

    /**
     * Shows no overlay even when one is set, unlike showAlignTop here and the library.
     */
    fun showAtCenter(anchor: View, xOff: Int = 0, yOff: Int = 0) {
        anchor.post {
            measure()
            initializeArrow(anchor)
            val x = (anchor.width - contentView.measuredWidth) / 2 + xOff
            val y = -(contentView.measuredHeight + anchor.height) / 2 + yOff
            bodyWindow.showAsDropDown(anchor, x, y)
            onShown()
        }
    }

    private fun onShown() {
        isShowing = true
        if (builder.autoDismissDuration > 0) handler.postDelayed({ dismiss() }, builder.autoDismissDuration)
    }

    fun dismiss() {
        handler.removeCallbacksAndMessages(null)
        if (bodyWindow.isShowing) bodyWindow.dismiss()
        if (overlayWindow.isShowing) overlayWindow.dismiss()
    }

    class Builder(private val context: Context) {
        internal var text: CharSequence = ""
        internal var textSize = 12f
        internal var textColor = 0xFFFFFFFF.toInt()
        internal var textTypeface: Typeface? = null
        internal var textGravity = Gravity.CENTER
        internal var backgroundColor = 0xFF000000.toInt()
        internal var cornerRadius = 5f
        internal var padding = 0
        internal var arrowOrientation = ArrowOrientation.BOTTOM
        /**
         * Stored but never read, so the arrow keeps the orientation it was given; in the library,
         * ALIGN_ANCHOR can turn it to face the anchor.
         */
        internal var arrowOrientationRules = ArrowOrientationRules.ALIGN_ANCHOR
        internal var arrowPositionRules = ArrowPositionRules.ALIGN_BALLOON
        internal var isVisibleArrow = true
        internal var isVisibleOverlay = false
        internal var dismissWhenTouchOutside = true
        internal var dismissWhenClicked = false
        internal var dismissWhenOverlayClicked = true
        internal var dismissWhenLifecycleOnPause = false
        internal var lifecycleOwner: LifecycleOwner? = null
        internal var autoDismissDuration = -1L
        internal var balloonAnimation = BalloonAnimation.FADE
        internal var widthRatio = 0f
        internal var iconGravity = IconGravity.START
        internal var iconDrawableRes: Int? = null
        internal var onDismiss: (() -> Unit)? = null
        internal var layout: View? = null
        internal var layoutRes: Int? = null
        internal var overlayColor = 0x80000000.toInt()
        internal var overlayShape: BalloonOverlayShape? = null
        internal var overlayAnimation = BalloonOverlayAnimation.NONE

        fun setText(value: CharSequence) = apply { text = value }
        fun setTextSize(value: Float) = apply { textSize = value }
        fun setTextColor(value: Int) = apply { textColor = value }
        fun setTextTypeface(value: Typeface) = apply { textTypeface = value }
        fun setTextGravity(value: Int) = apply { textGravity = value }
        fun setBackgroundColor(value: Int) = apply { backgroundColor = value }
        fun setBackgroundColorResource(value: Int) = apply { backgroundColor = ContextCompat.getColor(context, value) }
        fun setCornerRadius(value: Float) = apply { cornerRadius = value }
        fun setPadding(value: Int) = apply { padding = value }
        fun setArrowOrientation(value: ArrowOrientation) = apply { arrowOrientation = value }
        fun setArrowOrientationRules(value: ArrowOrientationRules) = apply { arrowOrientationRules = value }
        fun setArrowPositionRules(value: ArrowPositionRules) = apply { arrowPositionRules = value }
        fun setIsVisibleArrow(value: Boolean) = apply { isVisibleArrow = value }
        fun setVisibleArrow(value: Boolean) = apply { isVisibleArrow = value }
        fun setLayout(value: View) = apply { layout = value }
        fun setLayoutRes(value: Int) = apply { layoutRes = value }
        fun setOverlayColorResource(value: Int) = apply { overlayColor = ContextCompat.getColor(context, value) }
        fun setOverlayShape(value: BalloonOverlayShape) = apply { overlayShape = value }
        fun setBalloonOverlayAnimation(value: BalloonOverlayAnimation) = apply { overlayAnimation = value }
        fun setIsVisibleOverlay(value: Boolean) = apply { isVisibleOverlay = value }
        fun setDismissWhenTouchOutside(value: Boolean) = apply { dismissWhenTouchOutside = value }
        fun setDismissWhenClicked(value: Boolean) = apply { dismissWhenClicked = value }
        fun setDismissWhenOverlayClicked(value: Boolean) = apply { dismissWhenOverlayClicked = value }
        fun setDismissWhenLifecycleOnPause(value: Boolean) = apply { dismissWhenLifecycleOnPause = value }
        fun setLifecycleOwner(value: LifecycleOwner) = apply { lifecycleOwner = value }
        fun setAutoDismissDuration(value: Long) = apply { autoDismissDuration = value }
        fun setBalloonAnimation(value: BalloonAnimation) = apply { balloonAnimation = value }
        fun setWidthRatio(value: Float) = apply { widthRatio = value }
        fun setIconGravity(value: IconGravity) = apply { iconGravity = value }
        fun setIconDrawableResource(value: Int) = apply { iconDrawableRes = value }
        fun setOnBalloonDismissListener(block: () -> Unit) = apply { onDismiss = block }
        fun build() = Balloon(context, this)
    }
}

fun View.showAlignTop(balloon: Balloon, xOff: Int = 0, yOff: Int = 0) = balloon.showAlignTop(this, xOff, yOff)

// Stand-in for androidx.camera:camera-view's PreviewView (not served), as far as the app calls it: no camera
// device is reached; the preview shows what the view draws and its picture is that drawing.
package androidx.camera.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.FrameLayout

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    var controller: CameraController? = null

    /** The picture shown, or null while the preview has no size. */
    val bitmap: Bitmap?
        get() = if (width == 0 || height == 0) null
        else Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
}

package com.evvolor.app.util.managers

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.File

/**
 * The camera of the food photo: a controller bound to the owner's lifecycle shows the camera in the
 * preview, and a photo is the preview's current picture, posted to bitmapLiveData.
 */
class CameraManager(private val context: Context, private val lifecycleOwner: LifecycleOwner) {
    private val _bitmapLiveData = MutableLiveData<Bitmap>()
    val bitmapLiveData: LiveData<Bitmap> get() = _bitmapLiveData

    private var controller: LifecycleCameraController? = null
    private var previewView: PreviewView? = null

    /**
     * A tap on the preview focuses there (the controller's tap-to-focus) and moves the focus
     * indicator to it.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun startCamera(previewView: PreviewView, focusIndicatorView: View, onCameraReady: () -> Unit) {
        val cameraController = LifecycleCameraController(context)
        cameraController.bindToLifecycle(lifecycleOwner)
        previewView.controller = cameraController
        previewView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                focusIndicatorView.x = previewView.x + event.x - focusIndicatorView.width / 2f
                focusIndicatorView.y = previewView.y + event.y - focusIndicatorView.height / 2f
                focusIndicatorView.visibility = View.VISIBLE
            }
            false
        }
        controller = cameraController
        this.previewView = previewView
        cameraController.initializationFuture.addListener({ onCameraReady() }, ContextCompat.getMainExecutor(context))
    }

    fun takePhoto(onError: () -> Unit) {
        val bitmap = previewView?.bitmap
        if (bitmap == null) onError() else _bitmapLiveData.value = bitmap
    }

    fun enableTorch(enabled: Boolean) {
        controller?.enableTorch(enabled)
    }

    fun shutdown() {
        controller?.unbind()
        controller = null
        previewView = null
    }

    companion object {
        fun deleteImageFile(file: File): Boolean = file.exists() && file.delete()
    }
}

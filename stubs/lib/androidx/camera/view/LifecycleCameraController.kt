// Stand-in for androidx.camera:camera-view's camera controllers (not served), as far as the app calls them:
// the controller is ready at once and keeps the torch state and the lifecycle it is bound to.
package androidx.camera.view

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

abstract class CameraController internal constructor(val context: Context) {
    val initializationFuture: ListenableFuture<Void?> = Futures.immediateFuture(null)

    var isTorchOn = false
        private set

    fun enableTorch(torchEnabled: Boolean): ListenableFuture<Void?> {
        isTorchOn = torchEnabled
        return Futures.immediateFuture(null)
    }
}

class LifecycleCameraController(context: Context) : CameraController(context) {
    var lifecycleOwner: LifecycleOwner? = null
        private set

    fun bindToLifecycle(lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner
    }

    fun unbind() {
        lifecycleOwner = null
    }
}

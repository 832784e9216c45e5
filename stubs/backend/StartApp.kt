package backend

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evvolor.core.Core
import com.evvolor.core.api.ApiManager
import com.evvolor.logIn
import com.evvolor.grantPermissions
import com.evvolor.useBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: the app under Robolectric (the host) from its manifest, its
 * Application class first, then its launcher activity and each screen that one starts, with the
 * stand-in backend as its server. Saves a screenshot of the screen that shows and prints its texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    /** A new user: the welcome screen. */
    @Test
    fun start() = run("start-screen")

    /** A user who logged in before and granted the permissions: the home page. */
    @Test
    fun loggedIn() {
        useBackend()
        logIn()
        Core.instance.sharedPreferences.edit().putBoolean("KEY_USED_EVVOLOR_2", true).commit()
        grantPermissions()
        run("start-home")
    }

    private fun run(name: String) {
        val app = RuntimeEnvironment.getApplication()
        println("Application started: ${app.javaClass.name}; Core app type ${Core.instance.appType}")
        val url = Backend.start()
        Core.instance.sharedPreferences.edit().putString("base_url", url).commit()
        ApiManager.clearApis()
        println("Backend (stubs/backend) on $url")

        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val launcher = intent?.component?.className
        if (launcher == null || runCatching { Class.forName(launcher) }.isFailure) {
            println("The launcher activity ($launcher) is not in the build yet: only the Application class started.")
            return
        }
        var screen: Activity? = null
        while (intent != null) {
            println("Starting ${intent.component?.className}")
            screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }
            intent = shadowOf(app).nextStartedActivity
        }
        val root = screen!!.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${screen.javaClass.name}; screenshot ${file.absolutePath}")
        texts(root).forEach { println("  text: $it") }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

package com.tordato.countryradios.start

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.garlano.ituner.application.AppState
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.MediaService2Test
import com.garlano.testing.SessionTransportControls
import com.garlano.mytuner.dataprovider.api.ApiClient
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tordato.localserver.LocalContentServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import kotlinx.coroutines.runBlocking
import java.io.File

/**
 * Starts the program in Robolectric the way Android would, and shows where it ends up:
 *
 *     mvn -B -ntp test -Dtest=StartProgram [-Dstart.intent=countryradios://radio/123]
 *
 * The local content API server (stubs/) is started where the app's content API base URL setting
 * points. Robolectric creates the Application from the manifest. The activity comes from the manifest's
 * intent filters: the LAUNCHER one, or the one that takes the intent given in `start.intent` (a URI
 * is sent as ACTION_VIEW). Every activity the program starts is followed while the main looper
 * runs, until the screen settles. The visible screen is printed (texts and view tree with ids) and
 * saved as target/start-screen.png. The device's country comes from the server's geolocation.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [SessionTransportControls::class])
class StartProgram {

    @Test
    fun start() {
        // The local content API server listens where the app's base URL setting points.
        val apiUrl = Uri.parse(ApiClient.baseUrl)
        val server = LocalContentServer(apiUrl.port).start()
        println("Local content API server: ${server.baseUrl()}")
        try {
            reloadGeolocation()
            val screen = startProgram(System.getProperty("start.intent").orEmpty())
            println(describe(screen))
            boundServices.filterIsInstance<MediaService2>().forEach { service ->
                val playing = shadowOf(service).lastForegroundNotification?.extras?.getCharSequence("android.title")
                println("Media service: ${playing?.let { "playing $it" } ?: "not playing"}")
            }
            val png = savePng(screen, File(System.getProperty("start.png", "target/start-screen.png")))
            println("Screen saved as ${png.absolutePath}")
        } finally {
            server.stop()
        }
    }

    companion object {
        private const val SETTLE_MILLIS = 15_000L

        /**
         * Robolectric creates the Application, which sends its geolocation request, before a test can
         * start the server: once that request has ended, the Application's load is run again.
         */
        fun reloadGeolocation() {
            runBlocking { AppState.awaitGeolocation(3000L) }
            AppState.loadGeolocation(RuntimeEnvironment.getApplication())
        }

        /** The intent Android would send: the launcher's, or the one given on the command line. */
        fun launchIntent(given: String): Intent {
            val app = RuntimeEnvironment.getApplication()
            val intent = if (given.isBlank()) {
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            } else if (given.startsWith("#Intent") || given.startsWith("intent:")) {
                Intent.parseUri(given, Intent.URI_INTENT_SCHEME)
            } else {
                Intent(Intent.ACTION_VIEW, Uri.parse(given)).addCategory(Intent.CATEGORY_BROWSABLE)
            }
            val target = app.packageManager.queryIntentActivities(intent, 0).firstOrNull()
                ?: error("No activity of the program takes $intent")
            return Intent(intent).setClassName(app, target.activityInfo.name)
        }

        /**
         * Starts the activity for [given] and follows the activities it starts until none is
         * started and the main looper is idle; returns the last one.
         */
        fun startProgram(given: String): Activity {
            bindProgramServices()
            var intent: Intent? = launchIntent(given)
            var current: Activity? = null
            val deadline = System.currentTimeMillis() + SETTLE_MILLIS
            while (intent != null && System.currentTimeMillis() < deadline) {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(intent.component!!.className) as Class<out Activity>
                println("Starting ${cls.name} with $intent")
                current = try {
                    Robolectric.buildActivity(cls, intent).setup().get()
                } catch (e: Throwable) {
                    println("${cls.name} did not start: $e")
                    e.cause?.let { println("  caused by: $it") }
                    current ?: throw e
                    break
                }
                intent = runUntilNextActivity(current, deadline)
            }
            shadowOf(Looper.getMainLooper()).idle()
            return current!!
        }

        /** The service instances that binds of the program reach. */
        val boundServices = mutableListOf<Service>()

        /**
         * Binding a service of the program reaches a running instance, as on a device: each
         * service the manifest declares with intent filters is created, and the binder its onBind
         * gives for each of its actions answers binds to that action and component.
         */
        fun bindProgramServices() {
            boundServices.clear()
            val app = RuntimeEnvironment.getApplication()
            val services = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES).services.orEmpty()
            for (info in services) {
                val component = ComponentName(app.packageName, info.name)
                val actions = shadowOf(app.packageManager).getIntentFiltersForService(component)
                    .flatMap { filter -> (0 until filter.countActions()).map(filter::getAction) }
                if (actions.isEmpty()) continue
                @Suppress("UNCHECKED_CAST")
                val service = Robolectric.buildService(Class.forName(info.name) as Class<out Service>).create().get()
                boundServices += service
                // The screens' play commands reach the media service's session (under the shadow that start uses).
                if (service is MediaService2) SessionTransportControls.session = MediaService2Test.sessionCallback(service)
                for (action in actions) {
                    val intent = Intent(action).setComponent(component)
                    val binder = service.onBind(intent) ?: continue
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder)
                }
            }
        }

        /**
         * Runs the main looper (background work goes on meanwhile) until [activity] starts another
         * activity, finishes, or its screen has settled; returns the started intent, if any.
         */
        fun runUntilNextActivity(activity: Activity, deadline: Long = System.currentTimeMillis() + SETTLE_MILLIS): Intent? {
            val app = RuntimeEnvironment.getApplication()
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                shadowOf(app).nextStartedActivity?.let { return it }
                if (activity.isFinishing || screenSettled(activity)) return null
                Thread.sleep(50)
            }
            return null
        }

        /** Settled: past the splash, the main looper idle and no loading indicator shown. */
        private fun screenSettled(activity: Activity): Boolean =
            activity.javaClass.simpleName != "SplashActivity" &&
                shadowOf(Looper.getMainLooper()).isIdle &&
                !showsProgress(activity.window.decorView)

        private fun showsProgress(view: View): Boolean = when {
            !view.isShown -> false
            view is ProgressBar -> true
            view is ViewGroup -> (0 until view.childCount).any { showsProgress(view.getChildAt(it)) }
            else -> false
        }

        fun describe(activity: Activity): String {
            val out = StringBuilder("Screen: ${activity.javaClass.name}\n")
            val root = activity.window.decorView
            root.measure(
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
            )
            root.layout(0, 0, 1080, 1920)
            val texts = mutableListOf<String>()
            fun walk(view: View, depth: Int) {
                if (depth > 0 && view.visibility != View.VISIBLE) return
                val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
                val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
                text?.let(texts::add)
                if (view is BottomNavigationView) {
                    for (i in 0 until view.menu.size()) texts.add("[tab] " + view.menu.getItem(i).title)
                }
                out.append("  ".repeat(depth)).append(view.javaClass.simpleName)
                id?.let { out.append(" #").append(it) }
                text?.let { out.append(" \"").append(it).append('"') }
                out.append('\n')
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i), depth + 1)
            }
            walk(root, 0)
            out.append("Texts:\n")
            texts.forEach { out.append("  ").append(it).append('\n') }
            return out.toString()
        }

        fun savePng(activity: Activity, file: File): File {
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            file.absoluteFile.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return file
        }
    }
}

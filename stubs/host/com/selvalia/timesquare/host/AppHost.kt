// The host side of the stand-ins: starts the REST stand-in where the app's api_base_url setting
// points, launches the app like the phone's launcher does, and reads and works its screens (views,
// Compose nodes and dialogs) as a user would.
package com.selvalia.timesquare.host

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.toSize
import androidx.drawerlayout.widget.DrawerLayout
import androidx.startup.InitializationProvider
import com.selvalia.timesquare.TSApplication
import com.selvalia.timesquare.activities.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URI
import java.time.Duration

object AppHost {

    private var runningServer: RestStandIn? = null
    val server get() = checkNotNull(runningServer)

    /** Before each app start: the stand-in server with its data as in the file; closing it stops the one running. */
    @JvmStatic
    fun beforeAppStart(): AutoCloseable {
        startServer()
        return AutoCloseable { stopServer() }
    }

    /** Starts the stand-in where the app's api_base_url setting points, with its data as in the file. */
    fun startServer() {
        val setting = Regex("name=\"api_base_url\"[^>]*>([^<]+)<").find(File("src/main/res/values/strings.xml").readText())!!.groupValues[1]
        runningServer = RestStandIn(File(System.getProperty("timesquare.data", "stubs/data.json")), URI(setting).port).start()
    }

    /** Takes the server away, as when the phone is offline. */
    fun stopServer() {
        runningServer?.stop()
        runningServer = null
    }

    /** Starts MainActivity as the launcher would, after the providers the manifest names. */
    fun launch(intent: Intent = Intent()): ActivityController<MainActivity> {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.selvalia.timesquare.androidx-startup")
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { settle() }
    }

    /**
     * The app leaves the screen. The process counts as in the background once ProcessLifecycleOwner's
     * delay has passed on the main looper's clock, so that much of it passes.
     */
    fun background(controller: ActivityController<MainActivity>) {
        controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        settle()
    }

    /** Runs the main thread (network answers, frames, animations) until the condition holds. */
    fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out; the screen shows: ${texts()}" }
            step()
        }
    }

    /** Lets pending work and a short while of frames run. */
    fun settle(millis: Long = 500) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) step()
    }

    /**
     * One frame's time on the main thread, then what the phone's renderer does as it draws: the
     * scroll step of each view, which moves a sliding drawer on, and the layout Compose leaves to
     * the draw, which composes a lazy list's items.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        (RuntimeEnvironment.getApplication() as TSApplication).mainActivity?.let { roots() }?.forEach { root ->
            views(root).forEach { view ->
                view.computeScroll()
                (view as? ViewRootForTest)?.measureAndLayoutForTest()
            }
        }
        Thread.sleep(10)
    }

    val activity: MainActivity get() = checkNotNull((RuntimeEnvironment.getApplication() as TSApplication).mainActivity)

    val dialog: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The roots a user sees: the showing dialog over the activity's window. */
    private fun roots(): List<View> = listOfNotNull(activity.window.decorView, dialog?.window?.decorView)

    /** The views a user can see: a closed drawer is left out. */
    private fun views(view: View): Sequence<View> = sequence {
        if (view.visibility != View.VISIBLE) return@sequence
        val drawerLayout = view.parent as? DrawerLayout
        if (drawerLayout != null && (view.layoutParams as DrawerLayout.LayoutParams).gravity != Gravity.NO_GRAVITY && !drawerLayout.isDrawerVisible(view)) return@sequence
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
    }

    private fun nodes(): List<SemanticsNode> = roots().flatMap { views(it).toList() }.filterIsInstance<ViewRootForTest>()
        .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    private fun SemanticsNode.label(): String {
        val text = (config.getOrNull(SemanticsProperties.EditableText)?.let { listOf(it) } ?: config.getOrNull(SemanticsProperties.Text).orEmpty())
            .joinToString(" ") + config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().joinToString(" ")
        val state = when (config.getOrNull(SemanticsProperties.ToggleableState)) {
            ToggleableState.On -> "[x] "
            ToggleableState.Off -> "[ ] "
            else -> ""
        }
        val disabled = if (SemanticsProperties.Disabled in config) " (disabled)" else ""
        return "$state$text$disabled"
    }

    /** What the screen shows: the texts of views and Compose nodes, in order, then the dialog's. */
    fun texts(): List<String> = roots().flatMap { root ->
        views(root).mapNotNull { view ->
            when {
                view is EditText -> "[${view.text.ifEmpty { view.hint ?: "" }}]"
                view is TextView -> view.text.toString().takeIf { it.isNotBlank() }
                    ?.let { if (view.isClickable && !view.isEnabled) "$it (disabled)" else it }
                view is ViewRootForTest -> view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
                    .map { it.label() }.filter { it.isNotBlank() }.joinToString(" | ").takeIf { it.isNotBlank() }
                else -> null
            }
        }.toList()
    }

    fun shows(text: String) = texts().any { text in it }

    /** Where the node lies, also when scrolled out of sight (boundsInRoot is clipped to the screen). */
    private val SemanticsNode.box get() = Rect(positionInRoot, size.toSize())

    /** A disabled node can't be tapped, as a disabled view can't. */
    private val SemanticsNode.tappable get() = SemanticsActions.OnClick in config && SemanticsProperties.Disabled !in config

    /** Taps the view or Compose node whose text contains this text (a toggle's state prefix aside), or whose click label is this text. */
    fun tap(text: String) {
        val view = roots().flatMap { views(it).toList() }
            .lastOrNull { ((it is TextView && it.text.contains(text)) || it.contentDescription?.contains(text) == true) && it.isEnabled }
        if (view != null) {
            generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() || it.parent !is View }.performClick()
        } else {
            val node = nodes().lastOrNull { it.tappable && (it.label().contains(text) || it.config[SemanticsActions.OnClick].label == text) }
                ?: nodes().firstOrNull { it.label().contains(text) }?.let { labelled ->
                    // A toggle beside its label, as in a labelled check box
                    nodes().filter { it.tappable && it.box.top < labelled.box.bottom && it.box.bottom > labelled.box.top }
                        .minByOrNull { kotlin.math.abs(it.box.center.x - labelled.box.center.x) }
                }
                ?: error("Nothing to tap shows \"$text\"; the screen shows: ${texts()}")
            node.config[SemanticsActions.OnClick].action!!.invoke()
        }
        settle()
    }

    /** Replaces the text of the field (view or Compose) that now shows, or hints, this text. */
    fun type(field: String, value: String) {
        val editText = roots().flatMap { views(it).toList() }.filterIsInstance<EditText>()
            .firstOrNull { it.text.toString() == field || it.hint?.toString() == field }
        if (editText != null) {
            editText.setText(value)
        } else {
            val node = nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.EditableText)?.text == field }
                ?: error("No field shows \"$field\"; the screen shows: ${texts()}")
            node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        }
        settle()
    }

    fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
    }

    /** The screens of the back stack, root first. */
    fun backStack(): List<String> = activity.navigator.backStack.map { it.javaClass.simpleName }
}

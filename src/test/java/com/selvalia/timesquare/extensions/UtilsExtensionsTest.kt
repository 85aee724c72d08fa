/*
 * Checks the window helpers and safeLet on the window of a real activity that Robolectric builds
 * under the app runner. Before each flag test, a second flag or appearance is already set, which
 * shows that the helper changes only its own bit and leaves the other one as it was.
 */
package com.selvalia.timesquare.extensions

import android.app.Activity
import android.view.View
import android.view.WindowInsetsController
import com.selvalia.timesquare.host.AppRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AppRunner::class)
@Suppress("DEPRECATION")
class UtilsExtensionsTest {

    private val window = Robolectric.buildActivity(Activity::class.java).setup().get().window

    @Test
    fun lightStatusBarChangesOnlyItsOwnBit() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        // Starting from only the fullscreen flag, turning the light status bar on adds its bit,
        // and turning it off gives back exactly the fullscreen flag.
        window.setEnableLightStatusBar(true)
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, window.decorView.systemUiVisibility)
        window.setEnableLightStatusBar(false)
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, window.decorView.systemUiVisibility)
    }

    @Test
    fun navigationBarIconsUseTheInsetsControllerOnAndroid11AndUp() {
        val controller = window.decorView.windowInsetsController!!
        // The light status appearance is set first, so the later assertions prove that
        // navigationBarIconsDark adds and removes only the navigation bit.
        controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
        window.navigationBarIconsDark(true)
        assertEquals(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, controller.systemBarsAppearance)
        window.navigationBarIconsDark(false)
        assertEquals(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, controller.systemBarsAppearance)
    }

    @Test
    fun safeLetRunsOnlyWithEveryValue() {
        // safeLet returns the block's result only when every argument is present: three ints sum
        // to 6 and five strings join to "abcde".
        assertEquals(6, safeLet(1, 2, 3) { a, b, c -> a + b + c })
        // With one null among the arguments the result is null; the explicit lambda types and the
        // cast let the compiler type the parameters when a null literal is passed.
        assertNull(safeLet(1, null, 3) { a: Int, b: Int, c: Int -> a + b + c })
        assertEquals("abcde", safeLet("a", "b", "c", "d", "e") { a, b, c, d, e -> a + b + c + d + e })
        assertNull(safeLet("a", "b", "c", "d", null as String?) { a, b, c, d, e -> a + b + c + d + e })
    }
}

package com.selvalia.timesquare.extensions

import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowInsetsController
import android.view.inputmethod.InputMethodManager
import nl.selvalia.selvalia_extensions.sdk11OrNewer
import nl.selvalia.selvalia_extensions.sdkMarshmallowOrNewer

/**
 * Build-type switches; nothing in this file reads isDebug or isBeta.
 */
val isDebug: Boolean = false
val isBeta: Boolean = false
val isMarshmallowOrAbove = true

// Flavor helpers
fun isMainTimeSquareApp(): Boolean = "timesquare".contentEquals("timesquare")
val isFestivalDekmantelApp: Boolean
    get() = "timesquare".contentEquals("festivalDekmantel")

/**
 * Sets or clears only the light-status-bar bit and leaves every other systemUiVisibility flag as
 * it was. Nothing changes unless isMarshmallowOrAbove is true.
 */
fun Window.setEnableLightStatusBar(enabled: Boolean) {
    if (isMarshmallowOrAbove) {
        if (enabled) {
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // AND with the inverted flag clears this one bit, so other flags such as fullscreen or
            // layout flags survive.
            decorView.systemUiVisibility = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}

/**
 * Dark icons mean the "light navigation bar" appearance. Below Marshmallow this does nothing.
 */
fun Window.navigationBarIconsDark(dark: Boolean) {
    if (sdkMarshmallowOrNewer()) {
        // The mask argument limits the change to the light-navigation-bar appearance, so passing 0
        // clears only that bit. If windowInsetsController is null, the safe call skips the change.
        if (sdk11OrNewer()) {
            // For Android 11+ use the new method to set navigation bar appearance
            decorView.windowInsetsController?.setSystemBarsAppearance(
                if (dark) WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS else 0,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
            )
        } else {
            // For Android 6-10 use the legacy method
            if (dark) {
                // OR keeps the existing flags and adds only the light-navigation-bar bit.
                decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            } else {
                decorView.systemUiVisibility = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
            }
        }
    }
}

/**
 * toggleSoftInput flips the current state, so calling this while the keyboard is already showing
 * can hide it. SHOW_FORCED keeps it open until it is hidden explicitly.
 */
fun Context.openKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
}

/**
 * Executes the given [block] if all provided values are non-null, otherwise returns null.
 */
inline fun <T1: Any, T2: Any, R> safeLet(
    p1: T1?,
    p2: T2?,
    block: (T1, T2) -> R?
): R? = if (p1 != null && p2 != null) block(p1, p2) else null

/**
 * Executes the given [block] if all provided values are non-null, otherwise returns null.
 */
inline fun <T1: Any, T2: Any, T3: Any, R> safeLet(
    p1: T1?,
    p2: T2?,
    p3: T3?,
    block: (T1, T2, T3) -> R?
): R? = if (p1 != null && p2 != null && p3 != null) block(p1, p2, p3) else null

/**
 * Executes the given [block] if all provided values are non-null, otherwise returns null.
 */
inline fun <T1: Any, T2: Any, T3: Any, T4: Any, R> safeLet(
    p1: T1?,
    p2: T2?,
    p3: T3?,
    p4: T4?,
    block: (T1, T2, T3, T4) -> R?
): R? = if (p1 != null && p2 != null && p3 != null && p4 != null) block(p1, p2, p3, p4) else null

/**
 * Executes the given [block] if all provided values are non-null, otherwise returns null.
 */
inline fun <T1: Any, T2: Any, T3: Any, T4: Any, T5: Any, R> safeLet(
    p1: T1?,
    p2: T2?,
    p3: T3?,
    p4: T4?,
    p5: T5?,
    block: (T1, T2, T3, T4, T5) -> R?
): R? = if (p1 != null && p2 != null && p3 != null && p4 != null && p5 != null) block(p1, p2, p3, p4, p5) else null

package com.selvalia.timesquare.screens.base

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.selvalia.timesquare.R
import nl.galdelor.viewnavigation.Screen

/**
 * A screen view with a toolbar at its top.
 */
interface ToolbarScreenView {
    val toolbar: Toolbar?
}

abstract class BaseScreen<V : View> : Screen<V>() {

    /**
     * Titles the view's toolbar. With goesBack its navigation button goes back; the screen picks
     * the icon, and without one the button doesn't show.
     */
    fun setupToolbar(goesBack: Boolean, title: String) {
        val toolbar = (view as? ToolbarScreenView)?.toolbar ?: return
        toolbar.title = title
        if (goesBack) toolbar.setNavigationOnClickListener { navigator.goBack() }
    }

    /**
     * The dialog of a failed request, unless the activity is closing. It can't be dismissed: Retry
     * runs onRetry, Cancel goes back.
     */
    fun showRequestErrorDialog(onRetry: () -> Unit) {
        val activity = context as? Activity
        if (activity == null || !activity.isFinishing) {
            AlertDialog.Builder(context).apply {
                setCancelable(false)
                setTitle(R.string.request_error_title)
                setMessage(R.string.request_error)
                setNegativeButton(R.string.cancel) { _, _ -> navigator.goBack() }
                setPositiveButton(R.string.retry) { _, _ -> onRetry() }
                show()
            }
        }
    }
}

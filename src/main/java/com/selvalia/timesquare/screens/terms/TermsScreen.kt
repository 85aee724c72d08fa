/*
 * Shows the terms screen, opens the full terms text on request, and on continue posts the user's
 * acceptance choice to the server. The third callback passed to perform moves on to the app. The
 * fourth shows a dialog whose retry calls submit again and whose cancel still continues.
 * Continuing stores the same choice in shared preferences and replaces this screen with
 * followingScreen.
 */
package com.selvalia.timesquare.screens.terms

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.coroutineScope
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.addAppUserHeader
import com.selvalia.timesquare.extensions.setJsonBody
import com.selvalia.timesquare.extensions.setTermsAccepted
import com.selvalia.timesquare.screens.base.BaseComposeScreen
import com.selvalia.timesquare.screens.terms.textpage.TermsTextPageScreen
import io.ktor.client.request.post
import io.ktor.client.request.url
import nl.galdelor.viewnavigation.Screen
import nl.selvalia.selvalia_extensions.sharedPreferences
import nl.selvalia.selvalia_extensions.string

class TermsScreen(
    private val followingScreen: Screen<*>
) : BaseComposeScreen<TermsScreenView>() {

    override fun createView() = TermsScreenView(context, this)

    override fun viewCreated() {
        super.viewCreated()

        view.onTermsClicked = {
            navigator.navigateTo(TermsTextPageScreen())
        }

        view.onContinueClicked = {
            submit()
        }
    }

    private fun submit() {
        view.request.perform(
            lifecycle.coroutineScope,
            { client ->
                client.post {
                    url("v1/appuser/terms")
                    addAppUserHeader()
                    // The current value of isTermsAccepted is sent whether it is true or false;
                    // nothing here stops continuing when it is false.
                    setJsonBody("accepted" to view.isTermsAccepted)
                }
            },
            { },
            {
                continueToApp()
            },
            {
                val title = context.string(R.string.request_error_title)
                val message = context.string(R.string.request_error)
                val retry = context.string(R.string.retry)
                val cancel = context.string(R.string.cancel)

                // Skip the dialog when the hosting activity is already finishing
                val activity = context as? Activity
                if (activity == null || !activity.isFinishing) {
                    AlertDialog.Builder(context).apply {
                        // Not cancelable, so the dialog only closes through retry or cancel.
                        setCancelable(false)
                        setTitle(title)
                        setMessage(message)
                        // Cancel still proceeds and stores the choice locally, even though the
                        // server did not receive it.
                        setNegativeButton(cancel) { _, _ -> continueToApp() }
                        // Retry re-runs the whole request, so another failure shows this dialog
                        // again.
                        setPositiveButton(retry) { _, _ -> submit() }
                    }.show()
                }
            }
        )
    }

    private fun continueToApp() {
        // The preference is saved before navigating, so it holds the same value that was posted.
        context.sharedPreferences().setTermsAccepted(view.isTermsAccepted)
        navigator.replaceCurrentScreen(followingScreen)
    }
}

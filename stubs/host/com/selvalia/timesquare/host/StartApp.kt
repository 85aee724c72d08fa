// The start command's entry (see README): starts the app under Robolectric against the REST
// stand-in, with the intent extras and link given as system properties, then runs the steps and
// prints what the screen shows, where the app navigated and the apps it opened after each.
package com.selvalia.timesquare.host

import android.content.Intent
import android.net.Uri
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class StartApp {

    @Test
    fun run() {
        val intent = Intent()
        // start.extras: name=value;... where a value is a string, or name:long / name:boolean for those types
        System.getProperty("start.extras").orEmpty().split(';').filter { '=' in it }.forEach {
            val (name, value) = it.split('=', limit = 2)
            when {
                name.endsWith(":long") -> intent.putExtra(name.removeSuffix(":long"), value.toLong())
                name.endsWith(":boolean") -> intent.putExtra(name.removeSuffix(":boolean"), value.toBoolean())
                else -> intent.putExtra(name, value)
            }
        }
        System.getProperty("start.link")?.let { intent.data = Uri.parse(it) }

        val controller = AppHost.launch(intent)
        AppHost.settle(1500)
        show("start")

        // start.steps: tap:TEXT | type:FIELD=VALUE | back | background | foreground | wait, separated by ';'
        System.getProperty("start.steps").orEmpty().split(';').filter { it.isNotBlank() }.forEach { step ->
            val (action, argument) = (step.split(':', limit = 2) + "").let { it[0] to it[1] }
            when (action) {
                "tap" -> AppHost.tap(argument)
                "type" -> argument.split('=', limit = 2).let { AppHost.type(it[0], it[1]) }
                "back" -> AppHost.back()
                "background" -> AppHost.background(controller)
                "foreground" -> controller.restart().resume()
                "wait" -> {}
                else -> error("Unknown step $step")
            }
            AppHost.settle(1500)
            show(step)
        }
    }

    private var requestsShown = 0

    private fun show(step: String) {
        println("== after $step")
        println("requests: ${AppHost.server.requests.drop(requestsShown).joinToString()}")
        requestsShown = AppHost.server.requests.size
        println("screens: ${AppHost.backStack().joinToString(" > ")}")
        AppHost.texts().forEach { println("  $it") }
        AppHost.dialog?.let { println("  (dialog showing)") }
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.forEach {
            println("  (app started: ${listOfNotNull(it.action, it.dataString, it.type).joinToString(" ")})")
        }
    }
}

package com.selvalia.timesquare.activities

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import nl.galdelor.viewnavigation.Navigator

/**
 * An activity whose pages are screens of a Navigator. Back goes back in the navigator; at its root
 * it leaves the activity.
 */
abstract class TSViewNavigationActivity : AppCompatActivity() {

    lateinit var navigator: Navigator
        private set

    /** The content view, holding the container the navigator shows its screens in. */
    abstract fun createView(): View

    /** Runs after createView, with the first screen to show. */
    abstract fun createNavigator(): Navigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(createView())
        navigator = createNavigator()

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (!navigator.goBack()) finish()
            }
        })
    }
}

/*
 * Sets up app-wide services once per process and reacts to the whole process moving between
 * foreground and background. onCreate calls initApp, which is guarded by appInitDone and
 * configures logging, crash collection, the default Realm, networking, image loading, Branch and
 * the lifecycle observer, then checks that encrypted shared preferences can be opened. On each
 * ON_START the app notifies mainActivity, asks the server for the app status and, when an update
 * is available, shows a dialog on mainActivity; ON_STOP sets appFromBackground. The fields
 * mainActivity, dialog and call are shared between these steps.
 */
package com.selvalia.timesquare

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.mapbox.mapboxsdk.Mapbox
import com.squareup.picasso.Picasso
import com.selvalia.timesquare.activities.MainActivity
import com.selvalia.timesquare.extensions.deleteEncryptedSharedPreferences
import com.selvalia.timesquare.extensions.encryptedSharedPreferences
import com.selvalia.timesquare.extensions.isDebug
import com.selvalia.timesquare.models.AppStatus
import com.selvalia.timesquare.models.realm.Migration
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.notifications.NotificationUtils
import com.selvalia.timesquare.utils.AudioPlayer
import com.selvalia.timesquare.utils.DesignManager
import com.selvalia.timesquare.utils.GlobalContext
import com.selvalia.timesquare.utils.RealmUtils
import io.realm.Realm
import io.realm.RealmConfiguration
import nl.selvalia.selvalia_extensions.setLogExtensionsShouldLog
import nl.selvalia.selvalia_extensions.startActivityIfFound
import nl.selvalia.selvalia_extensions.webIntent
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import retrofit2.Call

class TSApplication : Application(), LifecycleObserver {

    /**
     * initApp is public, so this flag turns every call after the first into a no-op.
     */
    private var appInitDone = false
    /**
     * When null, onMoveToForeground notifies nobody and no update dialog can be shown.
     */
    var mainActivity: MainActivity? = null
    var isUpdateAvailable = false
    var dialog: AlertDialog? = null
    /**
     * The latest update-check request, kept so the next check can cancel it.
     */
    var call: Call<*>? = null
    private var dialogMessage = ""
    private var dialogForceUpdate = false
    private var makingEncryptedSharedPrefAttempts = 0

    var appFromBackground = false

    override fun onCreate() {
        super.onCreate()
        initApp()
    }

    fun initApp() {
        if (!appInitDone) {
            appInitDone = true

            // Extension logging
            setLogExtensionsShouldLog(isDebug)

            GlobalContext.context = this
            NotificationUtils.createNotificationChannels(this)

            AudioPlayer.initialize(this)

            // Crash reports are collected only in non-debug builds.
            Firebase.crashlytics.setCrashlyticsCollectionEnabled(!isDebug)

            RealmUtils.initRealm(this)
            // Realm files written with an older schema version are upgraded through Migration when
            // opened, so any model change needs this number raised and a matching migration step.
            Realm.setDefaultConfiguration(RealmConfiguration.Builder().name("default_v2.realm").schemaVersion(21).migration(Migration()).build())

            RequestManager.initialize(this)
            Picasso.setSingletonInstance(Picasso.Builder(this).build())
            DesignManager.initialize(this)
            BranchHelper.initApplication(this)

            Mapbox.getInstance(this, "YOUR_MAPBOX_ACCESS_TOKEN")

            // From here ProcessLifecycleOwner calls the ON_START and ON_STOP handlers below for
            // the whole process, not for each activity.
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
            recoverEncryptedSharedPreferencesIfNeeded()
        }
    }

    // Check for app updates
    fun getAppStatus(callback: (AppStatus?) -> Unit) {
        // No new check starts while a dialog is showing, so a visible update dialog is never
        // replaced or stacked.
        if (dialog == null || !dialog!!.isShowing) {
            doAsync {
                call?.cancel()
                dialog?.dismiss()
                // Success and failure both reach the callback on the UI thread; failure passes
                // null, which onMoveToForeground ignores.
                call = RequestManager.instance.checkForAppUpdate({ appStatus ->
                    uiThread {
                        callback(appStatus)
                    }
                }, {
                    uiThread {
                        callback(null)
                    }
                })
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        mainActivity?.onAppDidBecomeActive()
        appFromBackground = false

        getAppStatus { appStatus ->
            if (appStatus != null) {
                isUpdateAvailable = appStatus.isUpdateAvailable
                // A missing message gives a dialog with empty text.
                dialogMessage = appStatus.appUpdateDialogMessage ?: ""
                dialogForceUpdate = appStatus.forceUpdate
                showUpdateDialogIfNeeded()
            }
        }
    }

    // A forced update can't be dismissed, and asks again each time the app comes back.
    private fun showUpdateDialogIfNeeded() {
        // Without an activity nothing is shown, though isUpdateAvailable stays set.
        val activity = mainActivity ?: return
        if (isUpdateAvailable && !activity.isFinishing) {
            dialog = AlertDialog.Builder(activity).apply {
                setMessage(dialogMessage)
                // A forced update cannot be cancelled with back or an outside tap and gets no
                // "later" button, so only the update button is offered.
                setCancelable(!dialogForceUpdate)
                setPositiveButton(R.string.update) { _, _ ->
                    activity.startActivityIfFound(webIntent("https://play.google.com/store/apps/details?id=${BuildConfig.APPLICATION_ID}"))
                }
                if (!dialogForceUpdate) setNegativeButton(R.string.update_later, null)
            }.show()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        // Cleared again at the next ON_START.
        appFromBackground = true
    }

    // Try and recover if we can't make an encrypted SharedPref.
    private fun recoverEncryptedSharedPreferencesIfNeeded() {

        // try making a shared preference, and keep trying to make one if we can't make one.. for a max of 2 times..
        try {
            // The counter is raised before each try: a first failure (count 1) deletes and
            // retries, and a second failure (count 2) is rethrown. It is never reset, so only one
            // recovery happens per application instance.
            this.makingEncryptedSharedPrefAttempts++
            this.encryptedSharedPreferences()
        }
        catch (e : Exception) {

            if (this.makingEncryptedSharedPrefAttempts > 1) {
                throw e
            }
            // Deleting the stored preferences lets the retry create them from scratch, at the cost
            // of the values they held.
            this.deleteEncryptedSharedPreferences()        // delete the shared pref so we can recover
            this.recoverEncryptedSharedPreferencesIfNeeded()
        }
    }




}

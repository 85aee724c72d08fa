// Stand-in for Firebase Crashlytics (it can't start without a google-services project configuration
// and Google's servers): keeps the collection switch the app sets.
package com.google.firebase.crashlytics.ktx

import com.google.firebase.ktx.Firebase

class FirebaseCrashlytics internal constructor() {
  var isCrashlyticsCollectionEnabled = true
    private set

  fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
    isCrashlyticsCollectionEnabled = enabled
  }
}

private val crashlyticsInstance = FirebaseCrashlytics()

val Firebase.crashlytics: FirebaseCrashlytics get() = crashlyticsInstance

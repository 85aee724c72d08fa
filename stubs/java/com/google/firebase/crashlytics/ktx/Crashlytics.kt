// Stand-in for Firebase Crashlytics (it can't start without a google-services project configuration
// and Google's servers): takes the collection switch the app sets; nothing is collected here.
package com.google.firebase.crashlytics.ktx

import com.google.firebase.ktx.Firebase

class FirebaseCrashlytics internal constructor() {
  fun setCrashlyticsCollectionEnabled(enabled: Boolean) {}
}

private val crashlyticsInstance = FirebaseCrashlytics()

val Firebase.crashlytics: FirebaseCrashlytics get() = crashlyticsInstance

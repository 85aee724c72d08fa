// Stand-in for Firebase Cloud Messaging (its token comes from Google's servers): hands out one
// random registration token per process, as a finished Task like the SDK's.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
  private val registrationToken = UUID.randomUUID().toString()

  val token: Task<String> get() = Tasks.forResult(registrationToken)

  companion object {
    private val instance = FirebaseMessaging()

    fun getInstance() = instance
  }
}

// Stand-in for the Branch SDK (its link service can't be had): a session resolves the link given to
// withData from the link's own query parameters, on the main thread as the SDK does.
package io.branch.referral

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class BranchError(val message: String, val errorCode: Int) {
  companion object {
    const val ERR_BRANCH_ALREADY_INITIALIZED = -118
  }
}

class Branch private constructor() {

  fun interface BranchReferralInitListener {
    fun onInitFinished(referringParams: JSONObject?, error: BranchError?)
  }

  /** The params of the last session that resolved. */
  var latestReferringParams: JSONObject? = null
    private set
  private var sessionStarted = false

  /** A link is resolved once per intent; the intent is marked, as the SDK does, so a later session of it has no link. */
  class InitSessionBuilder internal constructor(private val branch: Branch, private val activity: Activity) {
    private var callback: BranchReferralInitListener? = null
    private var data: Uri? = null

    fun withCallback(callback: BranchReferralInitListener) = apply { this.callback = callback }
    fun withData(data: Uri?) = apply { this.data = data }

    fun init() = start(reInit = false)
    fun reInit() = start(reInit = true)

    private fun start(reInit: Boolean) {
      val callback = callback
      Handler(Looper.getMainLooper()).post {
        if (branch.sessionStarted && !reInit) {
          callback?.onInitFinished(null, BranchError("Session already initialized", BranchError.ERR_BRANCH_ALREADY_INITIALIZED))
        } else {
          branch.sessionStarted = true
          val link = data?.takeUnless { activity.intent.getBooleanExtra("branch_used", false) }
          val params = JSONObject().put("+clicked_branch_link", link != null)
          link?.queryParameterNames?.forEach { params.put(it, link.getQueryParameter(it)) }
          if (link != null) activity.intent.putExtra("branch_used", true)
          branch.latestReferringParams = params
          callback?.onInitFinished(params, null)
        }
      }
    }
  }

  companion object {
    private var instance: Branch? = null

    fun getAutoInstance(context: Context): Branch = instance ?: Branch().also { instance = it }

    fun getInstance(): Branch = checkNotNull(instance) { "Branch.getAutoInstance was not called" }

    fun expectDelayedSessionInitialization(expectDelayed: Boolean) {}

    fun sessionBuilder(activity: Activity) = InitSessionBuilder(getInstance(), activity)
  }
}

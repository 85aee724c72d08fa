/*
 * Wraps the Branch deep-link SDK so the rest of the app deals only with ReferringParams and a
 * small BranchError wrapper. initApplication creates the SDK's auto instance and turns on delayed
 * session initialization. initSession builds a session for an activity, with the intent's data,
 * and turns the SDK callback's JSON and error into those wrapper types. The shared isInited flag,
 * set in the first callback, makes later calls restart the session instead of starting it.
 */
package com.selvalia.timesquare

import android.app.Activity
import android.content.Context
import android.content.Intent
import io.branch.referral.Branch
import nl.selvalia.selvalia_extensions.boolean
import nl.selvalia.selvalia_extensions.boolean_
import nl.selvalia.selvalia_extensions.long_
import nl.selvalia.selvalia_extensions.string
import org.json.JSONException
import org.json.JSONObject

class BranchHelper {
    /**
     * Reads every field once, at construction; missing keys give false, "" and -1, so an empty
     * JSON object yields an empty type and all three isType checks return false.
     */
    class ReferringParams(jsonObject: JSONObject) {

        private val REFPARAM_TYPE = "type"
        private val REFPARAM_TYPE_FESTIVAL = "festival"
        private val REFPARAM_TYPE_VENUE = "venue"
        private val REFPARAM_TYPE_ARTIST = "artist"
        private val REFPARAM_ID = "id"

        val clickedBranchLink = jsonObject.boolean_(REFPARAM_CLICKED_BRANCH_LINK, false)
        val type = jsonObject.string(REFPARAM_TYPE, "")
        val id = jsonObject.long_(REFPARAM_ID, -1)

        /**
         * Exact, case-sensitive match, so "Festival" returns false.
         */
        fun isTypeFestival(): Boolean {
            return type.contentEquals(REFPARAM_TYPE_FESTIVAL)
        }

        fun isTypeVenue(): Boolean {
            return type.contentEquals(REFPARAM_TYPE_VENUE)
        }

        fun isTypeArtist(): Boolean {
            return type.contentEquals(REFPARAM_TYPE_ARTIST)
        }

        companion object {
            /**
             * Kept in the companion so initSession can test the raw JSON for this key before any
             * ReferringParams exists.
             */
            const val REFPARAM_CLICKED_BRANCH_LINK = "+clicked_branch_link"
        }
    }

    /**
     * Exposes only the message and numeric code of the SDK error.
     */
    class BranchError(private val branchError: io.branch.referral.BranchError) {

        fun getMessage(): String {
            return branchError.message
        }

        fun getErrorCode(): Int {
            return branchError.errorCode
        }
    }

    companion object {

        /**
         * Becomes true only when a session callback runs, not when init is called, so a second
         * initSession before the first callback still calls init.
         */
        var isInited = false

        fun initApplication(context: Context) {
            Branch.getAutoInstance(context)
            Branch.expectDelayedSessionInitialization(true)
        }

        fun initSession(activity: Activity, intent: Intent, sessionInitDone: (ReferringParams?, BranchHelper.BranchError?) -> Unit) {
            val builder = Branch.sessionBuilder(activity).withCallback(fun(initialParams: JSONObject?, e: io.branch.referral.BranchError?) {
                isInited = true

                var referringParams: JSONObject? = initialParams

                // Without params on this error, fall back to the latest params or the data passed in the intent
                if (e != null && e.errorCode == io.branch.referral.BranchError.ERR_BRANCH_ALREADY_INITIALIZED && initialParams == null) {

                    referringParams = Branch.getInstance().latestReferringParams

                    // The intent's branch_data replaces the latest params only if they hold the
                    // clicked flag set to false; if the extra is not valid JSON, the latest params
                    // are kept.
                    if (   referringParams != null
                        && referringParams.has(ReferringParams.REFPARAM_CLICKED_BRANCH_LINK)
                        && !referringParams.boolean(ReferringParams.REFPARAM_CLICKED_BRANCH_LINK)
                        && intent.hasExtra("branch_data")) {

                        try {
                            val branchArgs = intent.getStringExtra("branch_data")
                            if (branchArgs != null) {
                                referringParams = JSONObject(branchArgs)
                            }
                        } catch (ignored: JSONException) {
                        }

                    }
                }

                // Either argument may be null on its own; an error that still came with params
                // delivers both.
                sessionInitDone(if (referringParams != null) ReferringParams(referringParams) else null, if (e != null) BranchError(e) else null)
            }).withData(intent.data)

            // After any callback has run, the session is restarted with reInit, so a new intent's
            // data is read again.
            if (isInited) {
                builder.reInit()
            } else {
                builder.init()
            }
        }
    }
}

/*
 * Recognises social link type strings and maps each one to an icon drawable. Every check is an
 * exact, case-sensitive string equality against one of the constants. isLegitType and
 * getImageForType test the same set of types, and both take the same opt-in flag for the
 * timesquare type, which defaults to false. Adding a type therefore means adding a constant, a
 * predicate, and a branch in both methods. If only one method is updated, they stop agreeing about
 * which types exist.
 */
package com.selvalia.timesquare.utils

import android.content.Context
import android.graphics.drawable.Drawable

import com.selvalia.timesquare.R

import nl.selvalia.selvalia_extensions.drawable

object SocialLinkUtils {

    /**
     * The stored type values. A type must match one of these exactly, so "YouTube" or " youtube"
     * is not recognised.
     */
    const val typeWebsite = "website"
    const val typeYoutube = "youtube"
    const val typeYoutubeMusic = "youtubemusic"
    const val typeSoundCloud = "soundcloud"
    const val typeDeezer = "deezer"
    const val typeAppleMusic = "applemusic"
    const val typeFacebook = "facebook"
    const val typeSpotify = "spotify"
    const val typeInstagram = "instagram"
    const val typeTwitter = "twitter"
    const val typeSnapchat = "snapchat"
    const val typeTiktok = "tiktok"
    const val typeVimeo = "vimeo"
    const val typeLinkedin = "linkedin"
    const val typeBluesky = "bluesky"
    const val typeThreads = "threads"
    const val typeBandcamp = "bandcamp"
    /**
     * This type is accepted by isLegitType and getImageForType only when their
     * timeSquareLinkEnabled flag is true.
     */
    const val typeTimesquare = "timesquare"

    /**
     * Returns true for the seventeen types that are always on, and for timesquare only when the
     * flag is set. For example, isLegitType("timesquare") is false, while
     * isLegitType("timesquare", true) is true. An empty or unknown string gives false.
     */
    fun isLegitType(type: String, timeSquareLinkEnabled: Boolean = false): Boolean {

        // The chain stops at the first match. Because the predicates compare against distinct
        // constants, at most one of them can be true.
        return isTypeWebsite(type) ||
                isTypeYoutube(type) ||
                isTypeYoutubeMusic(type) ||
                isTypeSoundCloud(type) ||
                isTypeDeezer(type) ||
                isTypeAppleMusic(type) ||
                isTypeFacebook(type) ||
                isTypeSpotify(type) ||
                isTypeInstagram(type) ||
                isTypeTwitter(type) ||
                isTypeSnapchat(type) ||
                isTypeTikTok(type) ||
                isTypeVimeo(type) ||
                isTypeLinkedIn(type) ||
                isTypeBluesky(type) ||
                isTypeThreads(type) ||
                isTypeBandcamp(type) ||
                (timeSquareLinkEnabled && isTypeTimeSquare(type))
    }

    /**
     * Returns the icon for the first branch that matches. It returns null for unknown types, for
     * the empty string, and for timesquare when the flag is false. Each type gets its own
     * R.drawable resource.
     */
    fun getImageForType(context: Context, type: String, timeSquareLinkEnabled: Boolean = false): Drawable? {
        return when {
            isTypeWebsite(type) -> drawable(context, R.drawable.ic_social_website)
            isTypeYoutube(type) -> drawable(context, R.drawable.ic_social_youtube)
            isTypeYoutubeMusic(type) -> drawable(context, R.drawable.ic_social_youtubemusic)
            isTypeSoundCloud(type) -> drawable(context, R.drawable.ic_social_soundcloud)
            isTypeDeezer(type) -> drawable(context, R.drawable.ic_social_deezer)
            isTypeAppleMusic(type) -> drawable(context, R.drawable.ic_social_applemusic)
            isTypeFacebook(type) -> drawable(context, R.drawable.ic_social_facebook)
            isTypeSpotify(type) -> drawable(context, R.drawable.ic_social_spotify)
            isTypeInstagram(type) -> drawable(context, R.drawable.ic_social_instagram)
            isTypeTwitter(type) -> drawable(context, R.drawable.ic_social_twitter)
            isTypeSnapchat(type) -> drawable(context, R.drawable.ic_social_snapchat)
            isTypeTikTok(type) -> drawable(context, R.drawable.ic_social_tiktok)
            isTypeVimeo(type) -> drawable(context, R.drawable.ic_social_vimeo)
            isTypeLinkedIn(type) -> drawable(context, R.drawable.ic_social_linkedin)
            isTypeBluesky(type) -> drawable(context, R.drawable.ic_social_bluesky)
            isTypeThreads(type) -> drawable(context, R.drawable.ic_social_threads)
            isTypeBandcamp(type) -> drawable(context, R.drawable.ic_social_bandcamp)
            (timeSquareLinkEnabled && isTypeTimeSquare(type)) -> drawable(context, R.drawable.ic_social_timesquare)
            else -> null
        }
    }

    /**
     * In Kotlin, == on String compares content rather than identity, so a type string read from
     * any source matches when its characters are equal.
     */
    fun isTypeWebsite(type: String): Boolean = type == typeWebsite

    fun isTypeYoutube(type: String): Boolean = type == typeYoutube

    fun isTypeYoutubeMusic(type: String): Boolean = type == typeYoutubeMusic

    fun isTypeSoundCloud(type: String): Boolean = type == typeSoundCloud

    fun isTypeDeezer(type: String): Boolean = type == typeDeezer

    fun isTypeAppleMusic(type: String): Boolean = type == typeAppleMusic

    fun isTypeFacebook(type: String): Boolean = type == typeFacebook

    fun isTypeSpotify(type: String): Boolean = type == typeSpotify

    fun isTypeInstagram(type: String): Boolean = type == typeInstagram

    fun isTypeTwitter(type: String): Boolean = type == typeTwitter

    fun isTypeSnapchat(type: String): Boolean = type == typeSnapchat

    fun isTypeTikTok(type: String): Boolean = type == typeTiktok

    fun isTypeVimeo(type: String): Boolean = type == typeVimeo

    fun isTypeLinkedIn(type: String): Boolean = type == typeLinkedin

    fun isTypeBluesky(type: String): Boolean = type == typeBluesky

    fun isTypeThreads(type: String): Boolean = type == typeThreads

    fun isTypeBandcamp(type: String): Boolean = type == typeBandcamp

    /**
     * This predicate ignores timeSquareLinkEnabled. Code that calls it directly must apply that
     * gate itself.
     */
    fun isTypeTimeSquare(type: String): Boolean = type == typeTimesquare
}

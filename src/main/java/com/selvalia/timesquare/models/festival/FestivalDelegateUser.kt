/*
 * Holds one festival delegate's profile, built from a JSON object by the companion parser, and
 * derives from it whether a new chat may be started and which social links to show. Each non-blank
 * profile URL becomes a typed SocialLink, listed in a fixed order.
 */
package com.selvalia.timesquare.models.festival

import com.selvalia.timesquare.extensions.parseToItems
import com.selvalia.timesquare.utils.json.JSONParsable
import nl.selvalia.selvalia_extensions.arrayNull
import nl.selvalia.selvalia_extensions.boolean_
import nl.selvalia.selvalia_extensions.long
import nl.selvalia.selvalia_extensions.string
import org.json.JSONObject

class FestivalDelegateUser(
        val id: Long,
        val isMe: Boolean,
        val hasChat: Boolean,
        val name: String,
        val firstName: String,
        val prefix: String,
        val lastName: String,
        val subtitle: String,
        val imageUrl: String,
        val function: String,
        val company: String,
        val description: String,
        val email: String,
        val websiteUrl: String,
        val linkedinUrl: String,
        val instagramUrl: String,
        val facebookUrl: String,
        val xUrl: String,
        val tiktokUrl: String,
        val blueskyUrl: String,
        val threadsUrl: String,
        val bandcampUrl: String,
        val spotifyUrl: String,
        val categories: List<FestivalDelegateCategory>) {

    companion object: JSONParsable<FestivalDelegateUser> {
        /**
         * The last name comes from the surname key, and every text field except name passes an
         * empty-string fallback. The later fields are passed by name because their order differs
         * from the constructor's. A missing categories array yields an empty list rather than
         * null.
         */
        override fun fromJSON(jsonObject: JSONObject) = FestivalDelegateUser(
                jsonObject.long("id"),
                jsonObject.boolean_("isMe", false),
                jsonObject.boolean_("hasChat", false),
                jsonObject.string("name"),
                jsonObject.string("firstName", ""),
                jsonObject.string("prefix", ""),
                jsonObject.string("surname", ""),
                jsonObject.string("subtitle", ""),
                jsonObject.string("imageUrl", ""),
                jsonObject.string("function", ""),
                jsonObject.string("company", ""),
                jsonObject.string("description", ""),
                jsonObject.string("email", ""),
                jsonObject.string("websiteUrl", ""),
                jsonObject.string("linkedinUrl", ""),
                jsonObject.string("instagramUrl", ""),
                jsonObject.string("facebookUrl", ""),
                jsonObject.string("xUrl", ""),
                jsonObject.string("tiktokUrl", ""),
                spotifyUrl = jsonObject.string("spotifyUrl", ""),
                blueskyUrl = jsonObject.string("blueskyUrl", ""),
                threadsUrl = jsonObject.string("threadsUrl", ""),
                bandcampUrl = jsonObject.string("bandcampUrl", ""),
                categories = (jsonObject.arrayNull("categories")?.parseToItems(FestivalDelegateCategory) ?: emptyList())
        )
    }

    /**
     * True only for another user with whom no chat exists yet: isMe false and hasChat false give
     * true, and either flag being true gives false.
     */
    val canStartNewChatWith: Boolean
        get() = !isMe && !hasChat

    /**
     * Rebuilt on each read. listOfNotNull drops the null that fromUrl returns for a blank URL, so
     * only filled fields appear, in this order, and the X URL is tagged twitter.
     */
    val socialLinkArray: List<SocialLink>
        get() = listOfNotNull(
            SocialLink.fromUrl(websiteUrl, "website"),
            SocialLink.fromUrl(linkedinUrl, "linkedin"),
            SocialLink.fromUrl(instagramUrl, "instagram"),
            SocialLink.fromUrl(facebookUrl, "facebook"),
            SocialLink.fromUrl(xUrl, "twitter"),
            SocialLink.fromUrl(tiktokUrl, "tiktok"),
            SocialLink.fromUrl(spotifyUrl, "spotify"),
            SocialLink.fromUrl(blueskyUrl, "bluesky"),
            SocialLink.fromUrl(threadsUrl, "threads"),
            SocialLink.fromUrl(bandcampUrl, "bandcamp")
        )

    class SocialLink(
        val url: String,
        val type: String
    ) {
        companion object {
            /**
             * Returns null for an empty or whitespace-only URL so that callers can filter with
             * listOfNotNull; otherwise it keeps the URL and type tag as given.
             */
            fun fromUrl(url: String, type: String): SocialLink? {
                if (url.isBlank()) return null
                return SocialLink(url, type)
            }
        }
    }
}

/*
 * Holds one festival info screen stored in Realm and fills it from a JSON object, walking a tree
 * of nested children into one flat list. The screenType string chooses which kind of screen an
 * entry is: the companion checks a raw string against nine known values, and the instance methods
 * apply those checks to this entry's own type. parse fills every field, falls back to the stored
 * sort order when the JSON lacks one, and rejects recommendation or sponsor screens that have no
 * items. It then adds valid entries to the caller's list before it parses their children.
 */
package com.selvalia.timesquare.models.realm.festival

import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.AppRecommendation
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import nl.selvalia.selvalia_extensions.arrayNull
import nl.selvalia.selvalia_extensions.double_
import nl.selvalia.selvalia_extensions.long
import nl.selvalia.selvalia_extensions.long_
import nl.selvalia.selvalia_extensions.string
import org.json.JSONException
import org.json.JSONObject

open class FestivalInfo : RealmObject() {

    companion object {

        const val typeRecommendationsKey = "recommendations"

        fun typeIsText(screenType: String) = screenType == "text"
        fun typeIsTextImage(screenType: String) = screenType == "textImage"
        fun typeIsFullscreen(screenType: String) = screenType == "fullScreen"
        fun typeIsLocation(screenType: String) = screenType == "location"
        fun typeIsMap(screenType: String) = screenType == "map"
        fun typeIsRecommendations(screenType: String) = screenType == typeRecommendationsKey
        fun typeIsSponsorGrid(screenType: String) = screenType == "sponsorGrid"
        fun typeIsDelegates(screenType: String) = screenType == "delegates"
        fun typeIsList(screenType: String) = screenType == "textList"

        /**
         * Matches are exact and case-sensitive, so "Text" or an empty string gives false.
         */
        fun hasValidScreenType(screenType: String) =
            typeIsText(screenType) ||
            typeIsTextImage(screenType) ||
            typeIsFullscreen(screenType) ||
            typeIsMap(screenType) ||
            typeIsLocation(screenType) ||
            typeIsRecommendations(screenType) ||
            typeIsSponsorGrid(screenType) ||
            typeIsDelegates(screenType) ||
            typeIsList(screenType)
    }

    @PrimaryKey
    var id: Long = 0
    var parentId: Long = 0
    var festivalId: Long = 0

    var title = ""
    var text = ""
    var imageUrl = ""
    var videoUrl = ""
    var screenType = ""

    var lat = 0.0
    var lng = 0.0
    var locationTitle = ""


    // this array is parsed to a `MutableList<AppRecommendation>` by the 'appRecommendations' property
    var recommendationsJson = "[]"
    var sponsorsJson = "[]"

    var sortOrder: Long = 0

    /**
     * Computed from recommendationsJson on every read; there is no backing field.
     */
    val appRecommendations : MutableList<AppRecommendation> get() = AppRecommendation.getFromJsonArrayString(recommendationsJson)

    /**
     * An error in this node's own fields reaches the caller, but a failing child is only logged
     * and skipped, so its siblings still parse. Parents go into addedObjects before their
     * children, which gives a depth-first, pre-order list.
     */
    @Throws(JSONException::class)
    fun parse(jsonObject: JSONObject, festivalId: Long, addedObjects: MutableList<FestivalInfo>) {
        this.id = jsonObject.long("id")
        this.parentId = jsonObject.long_("parentId", 0L)

        this.title = jsonObject.string("title", "")
        this.text = jsonObject.string("text", "")
        this.imageUrl = jsonObject.string("imageUrl", "")
        this.videoUrl = jsonObject.string("videoUrl", "")
        this.screenType = jsonObject.string("screenType", "")

        this.lat = jsonObject.double_("lat", 0.0)
        this.lng = jsonObject.double_("lng", 0.0)
        this.locationTitle = jsonObject.string("locationTitle", "")

        val recommendationsArray = jsonObject.arrayNull("recommendations")
        // A missing or null array is stored as "[]", so the JSON columns always hold an array
        // string.
        this.recommendationsJson = recommendationsArray?.toString() ?: "[]"

        val sponsorsArray = jsonObject.arrayNull("sponsors")
        this.sponsorsJson = sponsorsArray?.toString() ?: "[]"

        this.festivalId = festivalId
        // If sortOrder is absent, the value already stored in Realm for the same id is kept. For
        // example, item 7 stored with sortOrder 3 keeps 3, and an item not yet stored gets 0.
        try { this.sortOrder = jsonObject.long("sortOrder") }
        catch (e: JSONException) {
            // keep the sort order already stored for this item
            val realm = defaultRealm()

            val storedInfo = realm.where(FestivalInfo::class.java)
                .equalTo("id", this.id)
                .findFirst()

            realm.close()

            this.sortOrder = storedInfo?.sortOrder ?: 0
        }

        // These checks run after every field is set. A throw here means neither this node nor any
        // of its children is added to addedObjects.
        if (typeIsRecommendations(screenType) && (recommendationsArray == null || recommendationsArray.length() == 0)) {
            throw JSONException("Recommendations must be filled if type is recommendations")
        }

        if (typeIsSponsorGrid(screenType) && (sponsorsArray == null || sponsorsArray.length() == 0)) {
            throw JSONException("Sponsors must be filled if type is sponsorGrid")
        }

        // An entry with an unknown screen type is left out, but its children are still parsed and
        // may be added.
        if (hasValidScreenType(screenType)) addedObjects.add(this)

        val children = jsonObject.arrayNull("children")

        if (children != null) {
            for (i in 0 until children.length()) {
                // Entries in the array that are not objects give null here and are skipped.
                children.optJSONObject(i)?.let { item ->
                    try { FestivalInfo().parse(item, festivalId, addedObjects) }
                    catch (e: JSONException) { e.printStackTrace() }
                }
            }
        }
    }

    /**
     * Each of these applies the companion check of the same name to this entry's screenType.
     */
    fun typeIsText() = typeIsText(screenType)
    fun typeIsTextImage() = typeIsTextImage(screenType)
    fun typeIsFullscreen() = typeIsFullscreen(screenType)
    fun typeIsLocation() = typeIsLocation(screenType)
    fun typeIsMap() = typeIsMap(screenType)
    fun typeIsRecommendations() = typeIsRecommendations(screenType)
    fun typeIsSponsorGrid() = typeIsSponsorGrid(screenType)
    fun typeIsDelegates() = typeIsDelegates(screenType)
    fun typeIsList() = typeIsList(screenType)

    /**
     * Only delegates screens report a login icon.
     */
    fun hasLoginIcon() = typeIsDelegates()
    fun hasValidScreenType() = hasValidScreenType(screenType)
}

package com.selvalia.timesquare.utils

import android.graphics.Color
import android.graphics.Typeface
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.text.font.FontFamily
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.models.realm.festival.Festival
import org.json.JSONObject

/**
 * The colours and fonts of one festival's pages, from the festival's stored design; what it lacks
 * keeps the app's own. Screens register as IDesignable to be told when the design changes.
 */
class FestivalDesignManager(val festivalId: Long, design: String = storedDesign(festivalId)) {

    constructor(festival: Festival) : this(festival.id, festival.design)

    interface IDesignable {
        fun updateDesign()
    }

    private val updateListeners = mutableSetOf<IDesignable>()

    fun addUpdateListener(listener: IDesignable) {
        updateListeners.add(listener)
    }

    fun removeUpdateListener(listener: IDesignable) {
        updateListeners.remove(listener)
    }

    private var design = JSONObject(design.ifEmpty { "{}" })

    /** Takes the festival's new design and tells the listeners. */
    fun updateDesign(design: String) {
        this.design = JSONObject(design.ifEmpty { "{}" })
        updateListeners.toList().forEach { it.updateDesign() }
    }

    /** A "#RRGGBB" colour of the design, or the app's own. */
    private fun color(key: String, appColor: Int) = design.optString(key).ifEmpty { null }?.let(Color::parseColor) ?: appColor

    val backgroundColor get() = color("backgroundColor", Color.rgb(27, 27, 47))
    private val titleColor get() = color("titleColor", Color.WHITE)
    private val bodyColor get() = color("bodyColor", Color.rgb(224, 224, 224))
    private val accentColor get() = color("accentColor", Color.rgb(255, 193, 7))

    /** Body fonts by Typeface style, as setHtmlText takes them. */
    private val bodyFontFamily get() = hashMapOf(Typeface.NORMAL to Typeface.DEFAULT, Typeface.BOLD to Typeface.DEFAULT_BOLD)

    val newsDetailPageTitleColor get() = titleColor
    val newsDetailPageTitleFont: Typeface = Typeface.DEFAULT_BOLD
    val newsDetailPageBodyColor get() = bodyColor
    val newsDetailPageBodyHyperlinkColor get() = accentColor
    val newsDetailPageBodyFontFamily get() = bodyFontFamily

    val infoDetailPageTitleColor get() = titleColor
    val infoDetailPageTitleFont: Typeface = Typeface.DEFAULT_BOLD
    val infoDetailPageBodyColor get() = bodyColor
    val infoDetailPageBodyHyperlinkColor get() = accentColor
    val infoDetailPageBodyFontFamily get() = bodyFontFamily
    val infoDetailPageLocationTitleColor get() = titleColor
    val infoDetailPageLocationTitleFont: Typeface = Typeface.DEFAULT_BOLD
    val infoDetailPageLocationSubtitleColor get() = bodyColor
    val infoDetailPageLocationSubtitleFont: Typeface = Typeface.DEFAULT
    val infoDetailPageLocationButtonBackgroundColor get() = accentColor
    val infoDetailPageLocationButtonIconAndTextColor get() = backgroundColor
    val infoDetailPageButtonLocationFont: Typeface = Typeface.DEFAULT_BOLD

    val infoPageListItemTitleColor get() = titleColor
    val infoPageListItemTitleFont: Typeface = Typeface.DEFAULT_BOLD

    val composeDynamicDesign get() = DynamicDesign(ComposeColor(backgroundColor), ComposeColor(bodyColor), FontFamily.Default, ComposeColor(accentColor))
}

/** The design stored with the festival, "" when there is none. */
private fun storedDesign(festivalId: Long): String {
    val realm = defaultRealm()
    val design = realm.where(Festival::class.java).equalTo("id", festivalId).findFirst()?.design ?: ""
    realm.close()
    return design
}

/**
 * The design Compose views read through localDynamicDesign; the defaults are the app's own design.
 */
data class DynamicDesign(
    val backgroundColor: ComposeColor = ComposeColor(0xFF1B1B2F),
    val detailPageBodyColor: ComposeColor = ComposeColor(0xFFE0E0E0),
    val detailPageBodyFontFamilyNormal: FontFamily = FontFamily.Default,
    val accentColor: ComposeColor = ComposeColor(0xFFFFC107),
)

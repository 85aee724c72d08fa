package com.selvalia.timesquare.utils

import android.graphics.Color
import android.graphics.Typeface
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.text.font.FontFamily
import com.selvalia.timesquare.models.realm.festival.Festival

/**
 * The colours and fonts of one festival's pages. Screens register as IDesignable to be told when
 * the design changes.
 */
class FestivalDesignManager(val festivalId: Long) {

    constructor(festival: Festival) : this(festival.id)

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

    val backgroundColor = Color.rgb(27, 27, 47)
    private val titleColor = Color.WHITE
    private val bodyColor = Color.rgb(224, 224, 224)
    private val accentColor = Color.rgb(255, 193, 7)

    /** Body fonts by Typeface style, as setHtmlText takes them. */
    private val bodyFontFamily get() = hashMapOf(Typeface.NORMAL to Typeface.DEFAULT, Typeface.BOLD to Typeface.DEFAULT_BOLD)

    val newsDetailPageTitleColor = titleColor
    val newsDetailPageTitleFont: Typeface = Typeface.DEFAULT_BOLD
    val newsDetailPageBodyColor = bodyColor
    val newsDetailPageBodyHyperlinkColor = accentColor
    val newsDetailPageBodyFontFamily get() = bodyFontFamily

    val infoDetailPageTitleColor = titleColor
    val infoDetailPageTitleFont: Typeface = Typeface.DEFAULT_BOLD
    val infoDetailPageBodyColor = bodyColor
    val infoDetailPageBodyHyperlinkColor = accentColor
    val infoDetailPageBodyFontFamily get() = bodyFontFamily
    val infoDetailPageLocationTitleColor = titleColor
    val infoDetailPageLocationTitleFont: Typeface = Typeface.DEFAULT_BOLD
    val infoDetailPageLocationSubtitleColor = bodyColor
    val infoDetailPageLocationSubtitleFont: Typeface = Typeface.DEFAULT
    val infoDetailPageLocationButtonBackgroundColor = accentColor
    val infoDetailPageLocationButtonIconAndTextColor = backgroundColor
    val infoDetailPageButtonLocationFont: Typeface = Typeface.DEFAULT_BOLD

    val infoPageListItemTitleColor = titleColor
    val infoPageListItemTitleFont: Typeface = Typeface.DEFAULT_BOLD

    val composeDynamicDesign = DynamicDesign(ComposeColor(backgroundColor), ComposeColor(bodyColor), FontFamily.Default)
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

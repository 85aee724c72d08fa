package com.selvalia.timesquare.extensions

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.MetricAffectingSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.squareup.picasso.RequestCreator
import nl.galdelor.viewnavigation.Navigator
import nl.selvalia.selvalia_extensions.startActivityIfFound
import nl.selvalia.selvalia_extensions.webIntent
import org.jetbrains.anko.dip

/** The view's layout params when they carry margins, else null. */
val View.lparamsMargin: ViewGroup.MarginLayoutParams?
    get() = layoutParams as? ViewGroup.MarginLayoutParams

/**
 * Sets the size and lets init change the margins. Params the view already has are kept and changed,
 * so the parent's own layout params type survives.
 */
fun <T : View> T.lparamsMargin(width: Int, height: Int, init: ViewGroup.MarginLayoutParams.() -> Unit = {}): T {
    val params = lparamsMargin ?: ViewGroup.MarginLayoutParams(width, height)
    params.width = width
    params.height = height
    params.init()
    layoutParams = params
    return this
}

/**
 * Shows the HTML with clickable links, opened by the navigator's activity. The fonts are keyed by
 * Typeface style: NORMAL is the text's own font, BOLD, ITALIC and BOLD_ITALIC replace those styles.
 */
fun TextView.setHtmlText(htmlText: String, navigator: Navigator, hyperLinkFonts: HashMap<Int, Typeface>?) {
    val spanned = SpannableStringBuilder(HtmlCompat.fromHtml(htmlText, HtmlCompat.FROM_HTML_MODE_COMPACT))

    spanned.getSpans(0, spanned.length, URLSpan::class.java).forEach { span ->
        spanned.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                navigator.activity.startActivityIfFound(webIntent(span.url))
            }
        }, spanned.getSpanStart(span), spanned.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanned.removeSpan(span)
    }

    hyperLinkFonts?.let { fonts ->
        fonts[Typeface.NORMAL]?.let { typeface = it }
        spanned.getSpans(0, spanned.length, StyleSpan::class.java).forEach { span ->
            fonts[span.style]?.let { font ->
                spanned.setSpan(FontSpan(font), spanned.getSpanStart(span), spanned.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    text = spanned
    movementMethod = LinkMovementMethod.getInstance()
}

private class FontSpan(private val font: Typeface) : MetricAffectingSpan() {
    override fun updateDrawState(paint: TextPaint) = updateMeasureState(paint)

    override fun updateMeasureState(paint: TextPaint) {
        paint.typeface = font
    }
}

/** A row of a plain list: the title in white, tappable. */
fun ViewGroup.addListRow(title: String, onClick: () -> Unit) {
    addView(TextView(context).apply {
        text = title
        textSize = 18f
        setTextColor(Color.WHITE)
        setPadding(context.dip(16), context.dip(14), context.dip(16), context.dip(14))
        setOnClickListener { onClick() }
    })
}

fun RequestCreator.fitCenterCrop(): RequestCreator = fit().centerCrop()

/** Shows the drawable while loading, when there is no image and when loading fails. */
fun RequestCreator.fallback(drawableId: Int): RequestCreator = placeholder(drawableId).error(drawableId)

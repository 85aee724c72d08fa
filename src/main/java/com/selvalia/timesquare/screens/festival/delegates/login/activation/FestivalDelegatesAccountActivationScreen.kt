package com.selvalia.timesquare.screens.festival.delegates.login.activation

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.FestivalBackgroundView
import com.selvalia.timesquare.extensions.encryptedSharedPreferences
import com.selvalia.timesquare.extensions.setDelegatesAccessToken
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.networking.requests.ItemRequest
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.base.ToolbarScreenView
import com.selvalia.timesquare.screens.festival.delegates.delegatesAuthorization
import com.selvalia.timesquare.screens.festival.delegates.tabbar.FestivalDelegatesTabBarScreen
import nl.selvalia.selvalia_extensions.drawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

class FestivalDelegatesAccountActivationScreenView(context: Context) : FrameLayout(context), ToolbarScreenView {

    override val toolbar = Toolbar(context).apply { setTitleTextColor(Color.WHITE) }
    val backgroundImageView = FestivalBackgroundView(context)
    val codeEditText = EditText(context).apply {
        setHint(R.string.delegates_activation_code)
        setTextColor(Color.WHITE)
        setHintTextColor(Color.LTGRAY)
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
    }
    val activateButton = Button(context).apply { setText(R.string.delegates_activation_activate) }
    val errorTextView = TextView(context).apply {
        setText(R.string.delegates_activation_error)
        setTextColor(Color.rgb(255, 138, 128))
        visibility = View.GONE
    }

    init {
        val padding = context.dip(16)
        addView(backgroundImageView, LayoutParams(matchParent, matchParent))
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, context.dip(72), padding, padding)
            addView(TextView(context).apply {
                setText(R.string.delegates_activation_message)
                setTextColor(Color.WHITE)
            })
            addView(codeEditText)
            addView(errorTextView)
            addView(activateButton)
        }, LayoutParams(matchParent, matchParent))
        addView(toolbar, LayoutParams(matchParent, context.dip(56)))
    }
}

/**
 * The delegate enters the access code the festival sent. The server checks it as the delegate's
 * token; a valid one is stored for the festival and the delegates replace this screen.
 */
class FestivalDelegatesAccountActivationScreen(private val festival: Festival) : BaseScreen<FestivalDelegatesAccountActivationScreenView>() {

    private var request: ItemRequest? = null

    override fun createView() = FestivalDelegatesAccountActivationScreenView(context)

    override fun viewCreated() {
        super.viewCreated()

        setupToolbar(true, context.getString(R.string.delegates_activation_title))
        view.toolbar.navigationIcon = context.drawable(R.drawable.ic_back)
        view.backgroundImageView.festival = festival
        view.activateButton.setOnClickListener { activate() }
    }

    private fun activate() {
        val code = view.codeEditText.text.toString().trim()
        if (code.isEmpty()) return

        view.errorTextView.visibility = View.GONE
        view.activateButton.isEnabled = false
        request = ItemRequest(
            responseCall = { api.getDelegatesUser(delegatesAuthorization(code), festival.id, "me") },
            responseListener = {
                context.encryptedSharedPreferences().setDelegatesAccessToken(festival, code)
                navigator.replaceCurrentScreen(FestivalDelegatesTabBarScreen(festival))
            },
            responseError = {
                view.activateButton.isEnabled = true
                view.errorTextView.visibility = View.VISIBLE
            }
        )
    }

    override fun onDestroy() {
        request?.cancelRequest()
        super.onDestroy()
    }
}

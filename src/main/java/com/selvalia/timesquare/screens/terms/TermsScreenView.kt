/*
 * Renders a terms-acceptance screen as a Compose view: a logo, a message, a checkbox whose label
 * holds a tappable link, and a continue button that stays disabled until the box is ticked. The
 * acceptance flag is Compose state, so ticking the box recomposes the button's enabled state.
 * Callers handle what happens next by assigning the two click lambdas. A loader overlay is shown
 * according to the held request's isLoading value.
 */
package com.selvalia.timesquare.screens.terms

import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.LifecycleOwner
import com.selvalia.timesquare.R
import com.selvalia.timesquare.networking.requests.Request
import com.selvalia.timesquare.screens.base.BaseComposeScreenView
import com.selvalia.timesquare.screens.base.localDynamicDesign
import com.selvalia.timesquare.widgets.AnimatedLoaderOverlay
import com.selvalia.timesquare.widgets.VerticalSpacer
import com.selvalia.timesquare.widgets.ZMButton
import com.selvalia.timesquare.widgets.ZMClickableText
import com.selvalia.timesquare.widgets.ZMLabeledCheckBox
import nl.selvalia.selvalia_extensions.string

@SuppressLint("ViewConstructor")
class TermsScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
) : BaseComposeScreenView(
    context,
    lifecycleOwner
) {
    var isTermsAccepted by mutableStateOf(false)
    /**
     * Derived from the acceptance flag alone, so for now it always equals isTermsAccepted. Reading
     * it in View makes the button's enabled state follow the checkbox.
     */
    val isFormValid by derivedStateOf { isTermsAccepted }

    /**
     * Both handlers default to no-ops, so taps do nothing until a caller assigns them. They are
     * plain properties, not state, but the click lambdas below read them at tap time, so a handler
     * assigned after composition still takes effect.
     */
    var onTermsClicked = {}
    var onContinueClicked = {}

    /**
     * This view owns the request, and the overlay at the end of View reads its loading flag.
     */
    val request = Request()

    @Composable
    override fun View() {
        val dynamicDesign = localDynamicDesign.current

        // Provides the body color as the default content color, so children without an explicit
        // color, such as the continue button's label, use it.
        CompositionLocalProvider(LocalContentColor provides dynamicDesign.detailPageBodyColor) {
            // verticalScroll comes before padding and the system-bar insets, so that spacing
            // scrolls along with the content instead of staying fixed around it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(localDynamicDesign.current.backgroundColor)
                    .verticalScroll(rememberScrollState()) // Make content scrollable
                    .padding(48.dp)
                    // Ensure content doesn't get hidden behind system bars
                    .statusBarsPadding()
                    .navigationBarsPadding(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Image(
                    painter = painterResource(R.drawable.splash_logo),
                    contentDescription = null,
                    modifier = Modifier.size(200.dp),
                )
                Text(
                    text = stringResource(R.string.terms_message),
                    color = localDynamicDesign.current.detailPageBodyColor,
                    fontSize = 16.sp,
                    fontFamily = localDynamicDesign.current.detailPageBodyFontFamilyNormal,
                    textAlign = TextAlign.Center
                )
                VerticalSpacer(30.dp)
                ZMLabeledCheckBox(
                    checked = isTermsAccepted,
                    onCheckedChange = { isTermsAccepted = it },
                ) {
                    // The link text is both filled into the label's format string and passed as
                    // clickableText, so only that substring of the label responds to taps.
                    val link = remember {
                        context.string(R.string.terms_checkbox_label_link)
                    }
                    ZMClickableText(
                        text = stringResource(
                            id = R.string.terms_checkbox_label,
                            link
                        ),
                        clickableText = link,
                        onClick = { onTermsClicked.invoke() }
                    )
                }
                VerticalSpacer(30.dp)
                // The button stays disabled while isFormValid is false, so onContinueClicked can
                // only fire after the terms are accepted.
                ZMButton(
                    onClick = { onContinueClicked() },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = isFormValid
                ) {
                    Text(text = stringResource(R.string.terms_continue))
                }
            }

            // Declared after the Column inside the same provider, so it is drawn after the form
            // content.
            AnimatedLoaderOverlay(isLoading = request.isLoading)
        }
    }
}

/*
 * Draws the delegates list in Compose from two state-backed properties set by the screen: the
 * delegates and the loading flag. Assigning either one recomposes the list. Row taps and the back
 * button go out through callbacks the screen assigns, so both do nothing until it does. Social
 * icons open their links through a web intent, and only when some activity handles it.
 */
package com.selvalia.timesquare.screens.festival.delegates.tabbar

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.LifecycleOwner
import com.selvalia.timesquare.R
import com.selvalia.timesquare.models.festival.FestivalDelegateUser
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.screens.base.BaseFestivalComposeScreenView
import com.selvalia.timesquare.utils.SocialLinkUtils
import com.selvalia.timesquare.widgets.FestivalBackground
import com.selvalia.timesquare.widgets.FestivalTopAppBar
import com.selvalia.timesquare.widgets.NavigationBackButton
import com.selvalia.timesquare.widgets.lazyListLoadingIndicator
import nl.selvalia.selvalia_extensions.startActivityIfFound
import nl.selvalia.selvalia_extensions.webIntent

class FestivalDelegatesTabBarScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    val festival: Festival,
) : BaseFestivalComposeScreenView(context, lifecycleOwner, festival) {

    /**
     * Kept in Compose state, so setting it from the screen's request callback redraws the rows.
     */
    var delegates: List<FestivalDelegateUser> by mutableStateOf(emptyList())
    var isLoading by mutableStateOf(false)

    /**
     * These do nothing by default; the screen assigns them in viewCreated.
     */
    var onBackButtonClicked: () -> Unit = {}
    var onDelegateClicked: (FestivalDelegateUser) -> Unit = {}

    @Composable
    override fun Content() {
        FestivalBackground(festival)

        Column {
            FestivalTopAppBar(
                title = { Text(text = stringResource(R.string.delegates_title)) },
                navigation = { NavigationBackButton(onClick = { onBackButtonClicked() }) }
            )
            LazyColumn {
                // Rows are keyed by delegate id, so Compose keeps each row tied to its delegate
                // when the list is replaced. Ids must be unique, because a lazy list throws on
                // duplicate keys.
                items(delegates, key = { it.id }) { DelegateRow(it) }
                // The loading indicator is the last item, below the rows, and fades in and out
                // with isLoading instead of replacing the list.
                item { AnimatedVisibility(visible = isLoading, content = lazyListLoadingIndicator) }
            }
        }
    }

    /** Name, subtitle and social links; only the own entry can be tapped, to edit it. */
    @Composable
    private fun DelegateRow(delegate: FestivalDelegateUser) {
        val context = LocalContext.current
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = delegate.isMe) { onDelegateClicked(delegate) }
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The own entry shows its name through the delegates_me string, with the name passed
            // as its format argument.
            Text(text = if (delegate.isMe) stringResource(R.string.delegates_me, delegate.name) else delegate.name, fontWeight = FontWeight.Bold)
            // A blank subtitle leaves the line out entirely, so no empty line takes up spacing.
            if (delegate.subtitle.isNotBlank()) Text(text = delegate.subtitle)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A link whose type has no icon is skipped, so it can't be opened from here. The
                // type also serves as the icon's description. Each icon is converted to a bitmap
                // on every recomposition.
                delegate.socialLinkArray.forEach { link ->
                    SocialLinkUtils.getImageForType(context, link.type)?.let { icon ->
                        Image(
                            bitmap = icon.toBitmap().asImageBitmap(),
                            contentDescription = link.type,
                            modifier = Modifier.size(24.dp).clickable { context.startActivityIfFound(webIntent(link.url)) },
                        )
                    }
                }
            }
        }
    }
}

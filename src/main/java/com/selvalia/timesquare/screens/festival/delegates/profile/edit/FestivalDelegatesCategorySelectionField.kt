/*
 * Fetches the festival's delegate categories and shows a check box for each one. It keeps no
 * selection of its own: each tap reports a new list to onSelectionChanged, and the caller must
 * pass that list back as selection for the boxes to change.
 */
package com.selvalia.timesquare.screens.festival.delegates.profile.edit

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.selvalia.timesquare.extensions.parseToItems
import com.selvalia.timesquare.models.festival.FestivalDelegateCategory
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.networking.requests.ItemRequest
import com.selvalia.timesquare.screens.festival.delegates.delegatesAuthorization
import com.selvalia.timesquare.widgets.ZMLabeledCheckBox
import nl.selvalia.selvalia_extensions.arrayNull

/**
 * The festival's delegate categories, each with a check box; the selection is matched by id.
 */
@Composable
fun FestivalDelegatesCategorySelectionField(
    festival: Festival,
    selection: List<FestivalDelegateCategory>,
    onSelectionChanged: (List<FestivalDelegateCategory>) -> Unit,
) {
    // Stays empty until the answer arrives, so no boxes show before then, and none after a failed
    // request.
    var categories by remember { mutableStateOf(emptyList<FestivalDelegateCategory>()) }

    // Keyed on the festival id: a new id cancels the running request and fetches again, and
    // leaving the composition also cancels it.
    DisposableEffect(festival.id) {
        // A missing categories array gives an empty list.
        val request = ItemRequest(
            responseCall = { api.getDelegatesCategories(delegatesAuthorization(festival), festival.id) },
            responseListener = { json -> categories = json.arrayNull("categories")?.parseToItems(FestivalDelegateCategory) ?: emptyList() },
            responseError = {}
        )
        onDispose { request.cancelRequest() }
    }

    Column {
        // Boxes match by id, not by object, so categories taken from the delegate's profile tick
        // the fetched ones. Example: with selection [1], ticking 2 reports [1, 2], then unticking
        // 1 reports [2].
        categories.forEach { category ->
            ZMLabeledCheckBox(
                checked = selection.any { it.id == category.id },
                onCheckedChange = { checked ->
                    onSelectionChanged(if (checked) selection + category else selection.filter { it.id != category.id })
                },
            ) {
                Text(text = category.name)
            }
        }
    }
}

/*
 * Builds the app bar of the requests screen. Its single plus action asks the caller, through
 * openSheet, to show the sheet for choosing a request type.
 */
package kz.mirevel.bureau.screens.requests

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.stringResource
import kz.mirevel.bureau.R

/**
 * The title, and the action that opens the sheet for choosing what kind of request to create.
 */
@Composable
fun RequestsTopBar(openSheet: (SheetAction) -> Unit) {
    // The bar takes the theme's background colour, so it blends with the screen instead of using
    // the default bar colour.
    TopAppBar(
        title = { Text(text = stringResource(R.string.my_requests)) },
        actions = {
            IconButton(onClick = { openSheet(SheetAction.ShowCreateRequestType) }) {
                // The vector icon is drawn through a remembered painter, and its description is
                // read out for accessibility.
                Icon(
                    painter = rememberVectorPainter(Icons.Default.Add),
                    contentDescription = stringResource(R.string.new_request)
                )
            }
        },
        backgroundColor = MaterialTheme.colors.background
    )
}

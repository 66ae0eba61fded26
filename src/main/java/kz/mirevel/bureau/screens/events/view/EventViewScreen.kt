/*
 * Read-only detail screen for one pass history event, with a back arrow that returns through
 * navController.
 */
package kz.mirevel.bureau.screens.events.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.network.model.AllPassEvent
import kz.mirevel.bureau.ext.backIcon
import kz.mirevel.bureau.ui.DescriptionView
import kz.mirevel.bureau.utils.DateUtils

/**
 * Shows one pass history entry; the whole event arrives as the navigation argument, so nothing is
 * loaded here.
 */
@Composable
fun EventViewScreen(
    event: AllPassEvent,
    navController: NavController,
) {
    // The title is a fixed string, and the back icon comes from navController.backIcon().
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.event_details)) },
                navigationIcon = navController.backIcon(),
                backgroundColor = MaterialTheme.colors.background
            )
        }
    ) { paddingValues ->
        Column(
            Modifier
                .padding(paddingValues)
                .fillMaxWidth()
        ) {
            // Each DescriptionView shows a label followed by its value.
            DescriptionView(stringResource(R.string.event), event.name)
            // The date is formatted by DateUtils.dateTimeFormat on each recomposition, so what it
            // shows depends on that shared formatter.
            DescriptionView(stringResource(R.string.date), DateUtils.dateTimeFormat.format(event.date))
        }
    }
}

/*
 * Shows a paged list of Argus events and opens a detail screen when one is tapped.
 * ArgusEventsScreen gets its view model from Koin, collects the view model's events flow as lazy
 * paging items, and passes them to EventsList with a callback that navigates. EventsList draws
 * each item as a tappable block showing the plate number, creation time and checkpoint, followed
 * by a divider.
 */
package kz.mirevel.bureau.screens.argus_events

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.ramcosta.composedestinations.navigation.navigate
import kz.mirevel.bureau.core.network.model.ApiArgusEvent
import kz.mirevel.bureau.destinations.ArgusEventViewScreenDestination
import kz.mirevel.bureau.ext.myClickable
import kz.mirevel.bureau.ui.components.InterceptorLazyList
import kz.mirevel.bureau.ui.theme.primaryText
import kz.mirevel.bureau.ui.theme.secondaryText
import kz.mirevel.bureau.utils.DateUtils
import org.koin.androidx.compose.koinViewModel

@Composable
fun ArgusEventsScreen(
    navController: NavController
) {
    val viewModel = koinViewModel<ArgusEventsViewModel>()
    // The paging flow becomes items that the list reads lazily, and the UI recomposes as pages
    // load.
    val eventsList = viewModel.events.collectAsLazyPagingItems()

    Scaffold(topBar = { TopAppBar(title = { Text(text = "Argus events") }) }) { _ ->
        Column {
            EventsList(eventsList) {
                // Only the event id goes to the detail destination, not the whole event.
                navController.navigate(ArgusEventViewScreenDestination.invoke(eventId = it.id))
            }
        }
    }
}

@Composable
private fun EventsList(events: LazyPagingItems<ApiArgusEvent>, onOpen: (item: ApiArgusEvent) -> Unit) {
    Column(Modifier.fillMaxSize()) {
        // The trailing lambda runs once for each row, and its item arrives as nullable `it`.
        InterceptorLazyList(events, {}) {
            // The click modifier comes before padding, so the 16dp padding lies inside the
            // tappable area.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .myClickable { onOpen(it!!) }
                    .padding(16.dp)
            ) {
                // Weight 1f lets the plate number take the free width and pushes the timestamp to
                // the row's end.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                    // Each row's item arrives nullable; the `!!` here unwraps it, and the smart
                    // cast lets `it.createdAt` in this row use it directly.
                    Text(
                        text = it!!.extra.plateNumber,
                        modifier = Modifier
                            .padding(vertical = 4.dp)
                            .weight(1f),
                        color = primaryText,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )

                    // The shared DateUtils formatter sets how the time is shown.
                    Text(
                        text = DateUtils.dateTimeFormat.format(it.createdAt),
                        color = secondaryText,
                        fontSize = 12.sp
                    )
                }

                Text(
                    text = it!!.checkpoint,
                    color = secondaryText,
                    fontSize = 12.sp
                )
            }

            // The divider is inset 16dp on each side to line up with the row padding.
            Divider(modifier = Modifier.padding(horizontal = 16.dp))
        }
    }
}
